/*
 * Robolectric test showing that a new JswDeviceFinder finds the gateway by LAN search after an
 * earlier finder's 10 s search is over. System properties send the broadcast to loopback and to
 * the port where the GatewayStandIn answers searches. The main looper's clock is advanced by hand
 * to end the first search and to let the second finder's repeated probes run. Meanwhile the test
 * also sleeps in real time so replies that arrive on other threads can land.
 */
package com.fenvarel.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswDeviceFinder;
import com.fenvarel.ifaces.OnDeviceSearchListener;

import java.time.Duration;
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
	public void findsTheGatewayByLanSearchAgainOnceTheFirstSearchEnded() throws Exception {
		GatewayStandIn gw = new GatewayStandIn("ABCD-123456-EFGHI", "246810", "1357", 220, "GW-R5");
		System.setProperty("jsw.finder.broadcast", "127.0.0.1");
		// The port that answerLanSearch returns is where the finder's probes go.
		System.setProperty("jsw.finder.gateway.port", "" + gw.answerLanSearch(0));
		assertEquals("ABCD-123456-EFGHI", search().poll(10, TimeUnit.SECONDS));
		// Runs every main-looper task due within the first finder's 10 s window, so its search has
		// ended before the second finder starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the first search's 10 s are over
		BlockingQueue<String> again = search(); // a new page's finder
		// Each round moves the looper clock on by 1 s and waits 1 s in real time; 9 rounds span
		// three probe intervals, and the loop stops early once the DID arrives.
		for (int s = 0; s < 9 && again.isEmpty(); s++) { // its probe goes out again every 3 s
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(1000);
		}
		assertEquals("ABCD-123456-EFGHI", again.poll(1, TimeUnit.SECONDS));
		gw.close();
	}

	/** A new finder, as each search page makes one, searching for gateways. */
	private BlockingQueue<String> search() {
		BlockingQueue<String> found = new LinkedBlockingQueue<>();
		IJswDeviceFinder finder = FinderFactory.createDeviceFinder(RuntimeEnvironment.getApplication(),
				JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, VendorEnum.DEFAULT);
		finder.setListener(new OnDeviceSearchListener() {
			@Override
			public void OnSearchResult(List<JswDeviceSearchResult> devices) {
				// Only the first result's DID is queued, so a search that finds several devices
				// yields one entry per result callback.
				found.add(devices.get(0).getDeviceDid());
			}

			@Override
			public void OnSearchFinish() {
			}

			@Override
			public void OnSearchFailed(String reason) {
			}
		});
		// The search lasts 10000 ms.
		finder.searchForDevices(10000);
		return found;
	}
}
