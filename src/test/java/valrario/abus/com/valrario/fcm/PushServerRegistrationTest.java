/*
 * Checks that logging in to a gateway registers the FCM token and the authorized systems with the
 * push web service, and that a failed token call sends nothing. store puts system cards into
 * SystemBundleHandler; a P2P server registered in the test answers the gateway login, and the web
 * services record what the push server received. ShadowFirebaseInstanceId.token decides whether
 * the token call succeeds, so tearDown clears it along with the gateway connection and both
 * servers. waitUntil polls a condition while advancing the main looper.
 */
package valrario.abus.com.valrario.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvarel.device.JswP2PDevice;
import com.fenvarel.enums.GeneralResultEnum;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;
import standin.P2PStandInServer;
import standin.WebServicesStandIn;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;

@RunWith(RobolectricTestRunner.class)
public class PushServerRegistrationTest {

	/**
	 * DID is the gateway the test connects to; OFFICE is stored with a non-zero authorization
	 * time, CABIN with zero.
	 */
	private static final String DID = "ABCD-123456-EFGHI", OFFICE = "ABCD-654321-KLMNO", CABIN = "ABCD-111111-PQRST";
	private final WebServicesStandIn services = new WebServicesStandIn(0);
	private P2PStandInServer gateways;
	private boolean authed;

	public PushServerRegistrationTest() throws Exception {
		services.pointAt();
	}

	@After
	public void tearDown() {
		// The token is static, so a value left set would make a later test's token call succeed.
		ShadowFirebaseInstanceId.token = null;
		if (gateways != null) {
			DeviceMaster.gatewayMaster.requestToDisconnect();
			gateways.close();
		}
		services.close();
	}

	/**
	 * Uses the password the gateway was registered with, so a login to DID succeeds; an
	 * authorizationTime of 0 marks a system never logged in to.
	 */
	public static void store(Context context, String did, String name, long authorizationTime) {
		SystemCardBundle system = new SystemCardBundle();
		system.setDeviceDID(did);
		system.setName(name);
		system.setPwd("246810");
		system.setCity("");
		system.setWoeid("");
		system.setLocation("Hall");
		system.setAuthorizationTime(authorizationTime);
		SystemBundleHandler.getInstance().updateSystem(context, system);
	}

	@Test
	public void loginRegistersTheAuthorizedSystemsWithThePushServer() throws Exception {
		ShadowFirebaseInstanceId.token = "fcm-token-1";
		gateways = new P2PStandInServer();
		gateways.register(DID, new GatewayStandIn(DID, "246810", "1357", 240, "GW-R5"));
		gateways.pointAt(DID);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		store(activity, DID, "My Home", 0);
		store(activity, OFFICE, "Office", 1700000000000L);
		store(activity, CABIN, "Cabin", 0); // never logged in to

		// The static master is set directly; the listener only records authentication, and the
		// test waits on the stored GCM flags instead.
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
		SharedPreferences gcm = activity.getSharedPreferences("com.jsw.gcm", Context.MODE_PRIVATE);
		// Registration counts as done once both values are in the com.jsw.gcm preferences: the
		// server flag and the list of system ids sent.
		waitUntil(() -> gcm.getBoolean("registeredOnServer", false) && gcm.getString("didListOnServer", null) != null);
		assertTrue(services.push.isRegistered("fcm-token-1"));
		// DID is mapped although it was stored with time 0, after the login to it; CABIN, never
		// logged in to, is left out.
		assertEquals(new HashSet<>(Arrays.asList(DID, OFFICE)), services.push.mapping("fcm-token-1").keySet());

		// registered and mapped for a day: the next login sends neither again
		DeviceMaster.gatewayMaster.checkGCM();
		// After checkGCM the main looper is drained and background work gets half a second; the
		// push server still holds only the two earlier requests, so neither was resent.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals(services.push.received().toString(), 2, services.push.received().size());
	}

	@Test
	public void failedTokenCallSendsNothing() {
		Context context = RuntimeEnvironment.getApplication();
		store(context, DID, "My Home", 1L);
		// No token is set, so the real FirebaseInstanceId runs without a FirebaseApp and the token
		// call fails.
		new MainHelper(context).regGCM(services.baseUrl(), SystemBundleHandler.getInstance().getSystemLists(context));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(services.push.received().isEmpty());
		// The default true makes this fail if the flag was never written, so it proves that false
		// was stored.
		assertFalse(context.getSharedPreferences("com.jsw.gcm", Context.MODE_PRIVATE).getBoolean("registeredOnServer", true));
	}

	/**
	 * Polls every 20 ms and moves the main looper's clock 100 ms per round so posted and delayed
	 * work runs; fails after 60 s of wall time.
	 */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
