/*
 * Drives PPPP_APIs against a P2PStandInServer: a test registers a handler for a DID, points the
 * server at it, connects, then checks the return codes and byte counts of Read, Write, Check and
 * Close. The handler's writes and reads fix what the app side sees, and in what order.
 */
package com.p2p.pppp_api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import standin.P2PStandInServer;

public class PPPP_APIsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server, which
	 * tearDown closes.
	 */
	private final P2PStandInServer server;

	public PPPP_APIsTest() throws Exception {
		server = new P2PStandInServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void channelsAreSeparateStreamsAndRemoteCloseEndsThem() throws Exception {
		server.register("DEV-1", s -> {
			s.write(1, bytes("one"));
			s.write(0, bytes("zero-"));
			s.write(0, bytes("stream"));
			s.write(2, s.read(0, 4, 2000)); // echo what the app sent on channel 0 back on channel 2
		});
		server.pointAt("DEV-1");
		int h = PPPP_APIs.PPPP_Connect("DEV-1", (byte) 1, 0);
		assertTrue(h >= 0);
		assertEquals(0, PPPP_APIs.PPPP_Check(h, new st_PPPP_Session()));

		byte[] buf = new byte[8];
		// size is the count asked for going in and the count got coming out; 100 is more than the
		// 8-byte buffer holds, so the read stops at 8.
		int[] size = { 100 };
		// two frames on channel 0 read as one stream, never more than the buffer
		assertEquals(0, PPPP_APIs.PPPP_Read(h, (byte) 0, buf, size, 2000));
		assertEquals(8, size[0]);
		assertArrayEquals(bytes("zero-str"), buf);
		// "zero-" and "stream" make 11 bytes and 8 are already read, so asking for 5 gets the last
		// 3 ("eam") and returns -3 once the 50 ms pass.
		size[0] = 5;
		assertEquals(-3, PPPP_APIs.PPPP_Read(h, (byte) 0, buf, size, 50));
		assertEquals(3, size[0]);
		size[0] = 3;
		assertEquals(0, PPPP_APIs.PPPP_Read(h, (byte) 1, buf, size, 2000));
		assertEquals("one", new String(buf, 0, 3, StandardCharsets.US_ASCII));

		assertEquals(4, PPPP_APIs.PPPP_Write(h, (byte) 0, bytes("ping"), 4));
		size[0] = 4;
		assertEquals(0, PPPP_APIs.PPPP_Read(h, (byte) 2, buf, size, 2000));
		assertEquals("ping", new String(buf, 0, 4, StandardCharsets.US_ASCII));

		// the device ended the session
		size[0] = 1;
		assertEquals(-12, PPPP_APIs.PPPP_Read(h, (byte) 0, buf, size, 2000));
		assertEquals(-12, PPPP_APIs.PPPP_Write(h, (byte) 0, buf, 1));
		PPPP_APIs.PPPP_Close(h);
	}

	@Test
	public void closeWakesBlockedReadThenHandleIsInvalid() throws Exception {
		// The handler blocks reading channel 0 for up to 10 s, which keeps the session open while
		// the app's read waits.
		server.register("DEV-2", s -> s.read(0, 1, 10000));
		server.pointAt("DEV-2");
		int h = PPPP_APIs.PPPP_Connect("DEV-2", (byte) 1, 0);
		int[] ret = { 1 };
		Thread reader = new Thread(() -> ret[0] = PPPP_APIs.PPPP_Read(h, (byte) 0, new byte[4], new int[] { 4 }, 10000));
		reader.start();
		// Gives the reader time to block inside PPPP_Read before Close runs.
		Thread.sleep(200);
		PPPP_APIs.PPPP_Close(h);
		reader.join(2000);
		assertEquals(-14, ret[0]);
		assertEquals(-11, PPPP_APIs.PPPP_Read(h, (byte) 0, new byte[4], new int[] { 4 }, 10));
		assertEquals(-11, PPPP_APIs.PPPP_Write(h, (byte) 0, new byte[4], 4));
	}
}
