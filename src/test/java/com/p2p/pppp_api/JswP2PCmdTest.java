/*
 * Robolectric tests of JswP2PCmd sessions against a P2PStandInServer. They check that failed
 * connects map to GeneralResultEnum errors, that a packet larger than the read buffer arrives
 * whole, and that disconnecting from another thread ends a blocked read.
 */
package com.p2p.pppp_api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.P2PStandInServer;

@RunWith(RobolectricTestRunner.class)
public class JswP2PCmdTest {

	private final JswP2PCmd cmd = new JswP2PCmd();
	private final P2PStandInServer server;

	public JswP2PCmdTest() throws Exception {
		server = new P2PStandInServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private GeneralResultEnum connectError(String did) {
		// fail throws an AssertionError, which the catch below does not take, so a connect that
		// succeeds fails the test; the return after it only satisfies the compiler.
		try {
			cmd.connect(did);
			fail("connected to " + did);
			return null;
		} catch (JswGeneralException e) {
			return e.getErrorType();
		}
	}

	@Test
	public void connectMapsOfflineAndInvalidDevice() {
		server.pointAt("OFFLINE-000001"); // the server answers, but nobody serves this device
		assertEquals(GeneralResultEnum.DEVICE_NOT_ONLINE, connectError("OFFLINE-000001"));
		// An empty DID gives NO_SUCH_DEVICE.
		assertEquals(GeneralResultEnum.NO_SUCH_DEVICE, connectError(""));
	}

	@Test
	public void packetLongerThanReadBufferArrivesWholeAndDisconnectWakesReader() throws Exception {
		byte[] payload = new byte[6000]; // above the 5120-byte temp buffer the read result hands out
		for (int i = 0; i < payload.length; i++) {
			// The pattern repeats every 251 bytes, which does not divide 5120, so a chunk copied
			// to the wrong offset would not match.
			payload[i] = (byte) (i % 251);
		}
		server.register("GW-000001", s -> {
			byte[] request = s.read(0, 10, 2000);
			// The reply echoes the request's little-endian command from bytes 2 and 3, here 30.
			s.write(0, new JswGatewayHeader((request[2] & 0xff) | (request[3] & 0xff) << 8, 1, payload.length).getBytes());
			s.write(0, payload);
			// Blocks for up to 10 s so the device keeps the session open while the app reads.
			s.read(0, 1, 10000);
		});
		server.pointAt("GW-000001");
		int h = cmd.connect("GW-000001");
		assertNotNull(cmd.check(h));
		cmd.sendGatewayData(false, h, null, (byte) 0, 30, 0, null, 0);

		JswP2PGatewayReadResult result = new JswP2PGatewayReadResult();
		cmd.readGatewayData(h, null, (byte) 0, result, 2000, false);
		assertEquals(30, result.getHeader().getCommand());
		assertEquals(payload.length, result.getDataSize());
		assertArrayEquals(payload, Arrays.copyOf(result.getDataBuf(), payload.length));

		// After 200 ms another thread disconnects, while the test is blocked in a read that would
		// otherwise wait 5 s.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
			}
			cmd.disconnect(h);
		}).start();
		try {
			cmd.readGatewayData(h, null, (byte) 0, result, 5000, false);
			fail("read returned after disconnect");
		} catch (JswGeneralException e) {
			// The read must end with SESSION_CLOSED_CALLED and not with a timeout.
			assertEquals(GeneralResultEnum.SESSION_CLOSED_CALLED, e.getErrorType());
		}
	}
}
