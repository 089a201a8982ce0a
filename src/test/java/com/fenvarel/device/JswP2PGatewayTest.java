/*
 * Robolectric tests that drive JswP2PGateway against a GatewayStandIn registered on a
 * P2PStandInServer. Each test connects with a security code and then calls gateway methods. The
 * gateway's callbacks are recorded by dynamic-proxy listeners into one queue, and the test blocks
 * in await until the expected callback arrives. Because await throws away every queued callback
 * that does not match, the order of the awaits also asserts the order in which the callbacks came.
 * tearDown disconnects the gateway and then closes the server.
 */
package com.fenvarel.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.info.JswZoneInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;
import standin.P2PStandInServer;

// Robolectric: the session key goes through AESCodec's JNI library, bound to one class loader (BUILD.md (c))
@RunWith(RobolectricTestRunner.class)
public class JswP2PGatewayTest {

	private static final String DID = "ABCD-123456-EFGHI";
	private final P2PStandInServer server;
	private final GatewayStandIn device = new GatewayStandIn(DID, "246810", "1357", 220, "GW-R5");
	/**
	 * Filled by the proxy listeners from whatever thread the gateway calls back on, and drained by
	 * await on the test thread.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	/**
	 * Set by connect, which every test here calls before tearDown uses it.
	 */
	private JswP2PGateway gateway;

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server and its own
	 * device state; the server points at DID before any connect runs.
	 */
	public JswP2PGatewayTest() throws Exception {
		server = new P2PStandInServer();
		server.register(DID, device);
		server.pointAt(DID);
	}

	@After
	public void tearDown() {
		gateway.disconnect();
		server.close();
	}

	/** A listener that records each callback as "name[args]". */
	private <T> T record(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// Object methods are answered here and never recorded, so the proxy can be compared,
			// hashed and printed: equals is identity, hashCode is 0 and toString is "listener".
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
			}
			// Arrays.asList prints the arguments in brackets, so a call of onArmStatusChanged with
			// ARM is stored as "onArmStatusChanged[ARM]"; a method with no parameters gets a null
			// array and is stored as its bare name.
			calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
			return null;
		}));
	}

	private String await(String prefix) throws InterruptedException {
		// A single 30 s deadline covers all the polls; each poll waits only for the time that is
		// left, and once the deadline has passed an empty queue ends the loop.
		long end = System.currentTimeMillis() + 30000;
		for (String c; (c = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			// Callbacks that don't match are dropped for good, so a later await cannot find them.
			if (c.startsWith(prefix)) {
				return c;
			}
		}
		throw new AssertionError("no " + prefix);
	}

	private JswP2PGateway connect(String code) {
		// Each call makes a new gateway with an empty cache and replaces the field; the listener
		// is set before connect so that callbacks from the login are recorded too.
		gateway = new JswP2PGateway(DID, "", code);
		gateway.setListener(record(OnGatewayListener.class));
		gateway.connect(record(OnDeviceConnectListener.class));
		return gateway;
	}

	@Test
	public void armsAfterTheExitDelayAndReadsTheStateBack() throws Exception {
		connect("246810");
		await("OnAuthSuccess");
		gateway.setExitDelay((short) 1, false);
		gateway.setArmType(DeviceArmTypeEnum.ARM);
		// onDelayExit must come first: an onArmStatusChanged that arrived before it would be
		// discarded here, and the next await would then time out.
		await("onDelayExit");
		assertEquals("onArmStatusChanged[ARM]", await("onArmStatusChanged"));
		// A fresh read of the state must report ARM again, not only the change event.
		gateway.fetchArmState();
		assertEquals("onArmStatusChanged[ARM]", await("onArmStatusChanged"));
	}

	@Test
	public void wrongSecurityCodeFailsThePlainLogin() throws Exception {
		device.setEncryptedLogin(false);
		// The device expects 246810, so 123456 fails, and the recorded failure's argument list
		// ends with AUTH_FAIL.
		connect("123456");
		assertTrue(await("OnConnectFail").endsWith("AUTH_FAIL]"));
	}

	@Test
	public void pairedComponentIsInTheFetchedList() throws Exception {
		connect("246810");
		await("OnAuthSuccess");
		gateway.pairSubDevice(SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.DOOR_SENSOR, "Front door", "Hall",
				0, true, false, false, false, false), VendorEnum.DEFAULT);
		await("onCmdSuccess[ADD_SUBDEVICE]");
		// Kept for the lookup after reconnecting.
		int id = gateway.getSubDevice(0).getSerialId();
		// The second connect builds a new gateway with an empty cache, so the list fetched below
		// can only come from what the device stored.
		gateway.disconnect();

		connect("246810");
		await("OnAuthSuccess");
		gateway.fetchSubDeviceList();
		await("onCmdSuccess[FETCH_SUBDEVICE]");
		assertEquals(1, gateway.getSubDeviceListCount());
		assertEquals("Front door", gateway.getSubDeviceById(id).getName());
		// The pairing settings must come back from the device along with the name.
		assertTrue(gateway.getSubDeviceById(id).isInArmList());
	}

	@Test
	public void aZoneListedAgainHoldsItsDeviceOnce() throws Exception {
		connect("246810");
		await("OnAuthSuccess");
		gateway.pairSubDevice(SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.DOOR_SENSOR, "Front door", "Hall",
				0, true, false, false, false, false), VendorEnum.DEFAULT);
		await("onCmdSuccess[ADD_SUBDEVICE]");
		JswZoneInfo zone = gateway.createNewZoneInfo();
		// The paired device goes into the new zone before the zone is sent.
		zone.getDevList().add(gateway.getSubDevice(0));
		gateway.addZoneInfo(zone);
		await("onCmdSuccess[FETCH_ZONE]");
		// renaming the cached zone: the gateway answers with its zone list again
		gateway.getZoneInfo(0).setName("Ground floor");
		gateway.updateZoneInfo(gateway.getZoneInfo(0));
		await("onCmdSuccess[FETCH_ZONE]");
		// The re-sent zone list must replace the cached devices, not add to them, so the count
		// stays 1 and does not become 2.
		assertEquals(1, gateway.getZoneInfo(0).getDevList().size());
	}

	@Test
	public void aLowBatteryReportLeavesAnOpenDoorOpen() throws Exception {
		int id = device.addDevice(0x05, "Back door", "Hall", 2, 0); // status 2: open
		connect("246810");
		await("OnAuthSuccess");
		gateway.fetchSubDeviceList();
		await("onCmdSuccess[FETCH_SUBDEVICE]");
		// The report must set the low-battery flag while isLocked stays false, as the open status
		// listed before left it.
		device.trigger(id, 0xAF);
		await("onDeviceStatusChanged");
		assertTrue(gateway.getSubDeviceById(id).isLowBattery());
		assertFalse(gateway.getSubDeviceById(id).isLocked());
	}

	@Test
	public void aReplyWithNoHandlerAfterTheListCameAddsNoComponent() throws Exception {
		connect("246810");
		await("OnAuthSuccess");
		gateway.fetchSubDeviceList();
		await("onCmdSuccess[FETCH_SUBDEVICE]");
		device.report(22, device.getArmState()); // a plain OK to an arm-table write, as a gateway that echoes it sends
		gateway.fetchArmState();
		// await("") takes every callback in turn until the arm state arrives, failing on any that
		// mentions ADD_SUBDEVICE; with no arm state the loop ends through await's timeout.
		for (String c = await(""); !c.startsWith("onArmStatusChanged"); c = await("")) {
			assertFalse(c, c.contains("ADD_SUBDEVICE"));
		}
	}
}
