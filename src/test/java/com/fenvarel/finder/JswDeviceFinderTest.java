package com.fenvarel.finder;

import static org.junit.Assert.assertEquals;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswDeviceFinder;
import com.fenvarel.ifaces.OnDeviceSearchListener;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class JswDeviceFinderTest {

	@Test
	public void findsTheGatewayByLanSearch() throws Exception {
		GatewayStandIn gw = new GatewayStandIn("ABCD-123456-EFGHI", "246810", "1357", 220, "GW-R5");
		System.setProperty("jsw.finder.broadcast", "127.0.0.1");
		System.setProperty("jsw.finder.gateway.port", "" + gw.answerLanSearch(0));
		BlockingQueue<String> found = new LinkedBlockingQueue<>();
		IJswDeviceFinder finder = FinderFactory.createDeviceFinder(RuntimeEnvironment.getApplication(),
				JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, VendorEnum.DEFAULT);
		finder.setListener(new OnDeviceSearchListener() {
			@Override
			public void OnSearchResult(List<JswDeviceSearchResult> devices) {
				found.add(devices.get(0).getDeviceDid());
			}

			@Override
			public void OnSearchFinish() {
			}

			@Override
			public void OnSearchFailed(String reason) {
			}
		});
		finder.searchForDevices(10000);
		assertEquals("ABCD-123456-EFGHI", found.poll(10, TimeUnit.SECONDS));
		gw.close();
	}
}
