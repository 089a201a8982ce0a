package valrario.abus.com.valrario.weather;

import static org.junit.Assert.assertEquals;

import com.fenvarel.device.JswP2PDevice;
import com.fenvarel.enums.GeneralResultEnum;
import com.p2p.pppp_api.JswGatewayCityInfo;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;
import standin.P2PStandInServer;
import standin.WebServicesStandIn;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.fcm.PushServerRegistrationTest;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.MainFragment;

/**
 * Checks that opening MainFragment fills the sun times of GatewayMaster for the gateway's city.
 * The constructor points services and gateways at DID. The test connects
 * DeviceMaster.gatewayMaster, waits for authentication and sets the city's coordinates. It then
 * shows MainFragment and compares getSunInfo with WebServicesStandIn.sunTimes for the same
 * coordinates and UTC day, as HH:mm:ss in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {

	private static final String DID = "ABCD-123456-EFGHI";
	private final WebServicesStandIn services = new WebServicesStandIn(0);
	private final P2PStandInServer gateways = new P2PStandInServer();
	/**
	 * Set by onGatewayAuthSuccess; the test waits on it so the city is set only on an
	 * authenticated gateway.
	 */
	private boolean authed;

	public WeatherUpdaterTest() throws Exception {
		services.pointAt();
		gateways.register(DID, new GatewayStandIn(DID, "246810", "1357", 240, "GW-R5"));
		gateways.pointAt(DID);
	}

	@After
	public void tearDown() {
		// gatewayMaster is static and outlives the test, so it is disconnected before the servers
		// it talks to are closed.
		DeviceMaster.gatewayMaster.requestToDisconnect();
		gateways.close();
		services.close();
	}

	@Test
	public void mainScreenGetsSunriseAndSunsetForTheGatewaysCity() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PushServerRegistrationTest.store(activity, DID, "My Home", 0);
		DeviceMaster.gatewayMaster = new GatewayMaster(activity, DID, "My Home", "246810");
		DeviceMaster.gatewayMaster.connectToGateway(new GatewayMaster.IConnectGatewayListener() {
			public void onConnectGatewaySuccess(JswP2PDevice d) {
			}

			public void onGatewayAuthSuccess(JswP2PDevice d) {
				authed = true;
			}

			public void onConnectGatewayFail(JswP2PDevice d, GeneralResultEnum r) {
			}
		}, 30);
		PushServerRegistrationTest.waitUntil(() -> authed);
		// The latitude and longitude here are the ones passed to sunTimes below, so both sides
		// compute the same place.
		DeviceMaster.gatewayMaster.getGateway().setCityInfo(new JswGatewayCityInfo(52.52, 13.405, "638242", 3600, 0, "Europe/Berlin"));

		activity.getMaster().getFragmentMaster().replaceFragment(MainFragment.getInstance(), true);
		PushServerRegistrationTest.waitUntil(() -> DeviceMaster.gatewayMaster.getSunInfo() != null);

		// sunTimes returns milliseconds. Dividing by 1000 and multiplying back drops the fraction
		// of a second, for example 1234567 becomes 1234000, and the result matches a string with
		// whole seconds.
		long[] sun = WebServicesStandIn.sunTimes(52.52, 13.405, LocalDate.now(ZoneOffset.UTC));
		SimpleDateFormat utc = new SimpleDateFormat("HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(utc.format(sun[0] / 1000 * 1000), DeviceMaster.gatewayMaster.getSunInfo().get("sunrise"));
		assertEquals(utc.format(sun[1] / 1000 * 1000), DeviceMaster.gatewayMaster.getSunInfo().get("sunset"));
	}
}
