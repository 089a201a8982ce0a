/*
 * Robolectric tests of the packet layout that JswP2PCmd writes and reads through a
 * P2PStandInServer on loopback. A camera authentication request is read and split into its stream
 * head, its auth head and its challenge, and the answer is checked to go out unencrypted. A
 * gateway command goes out behind a 10-byte JswGatewayHeader, and a reply wrapped in command 89 is
 * decrypted and unwrapped. The device handler sends a canned reply and hands the bytes it read
 * back through a one-slot queue.
 */
package com.p2p.pppp_api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvarel.camera.p2p.extend.Ex_AuthHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Packet;
import com.syrevio.util.AESUtils;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.P2PStandInServer;

// Packets as JswP2PCmd writes and reads them over the loopback PPPP stand-in; Robolectric because AESCodec is JNI.
@RunWith(RobolectricTestRunner.class)
public class JswP2PCmdFramingTest {

	private final P2PStandInServer server = new P2PStandInServer();
	/**
	 * One slot, as each test's handler puts exactly one array.
	 */
	private final BlockingQueue<byte[]> seen = new ArrayBlockingQueue<>(1);
	private final JswP2PCmd cmd = new JswP2PCmd();

	/**
	 * The server field's initializer can throw a checked exception, so the constructor must
	 * declare it.
	 */
	public JswP2PCmdFramingTest() throws Exception {
	}

	@After
	public void tearDown() {
		server.close();
	}

	// the device sends `reply` on channel 0, then hands the first n bytes the app sends back to the test
	private int connect(String did, byte[] reply, int n) throws Exception {
		// The handler writes the reply on channel 0 first, then waits up to 5 s for n bytes from
		// the app and queues them for the test.
		server.register(did, s -> {
			s.write(0, reply);
			seen.put(s.read(0, n, 5000));
		});
		server.pointAt(did);
		return cmd.connect(did);
	}

	@Test
	public void cameraAuthPacketsCarryLengthAndTypeAndStayClear() throws Exception {
		byte[] challenge = "0123456789abcdef".getBytes();
		byte[] req = new byte[36];
		// The stream head's little-endian length is 32, the 16-byte auth head plus the 16-byte
		// challenge; byte 3 is then overwritten with the stream type.
		System.arraycopy(Packet.intToByteArray_Little(16 + 16), 0, req, 0, 4);
		req[3] = P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType();
		req[4] = P2PCameraAuthTypeEnum.AUTH_TYPE_REQ.getType();
		// The challenge length goes in the auth head, and the challenge itself starts at byte 20,
		// after the 4-byte stream head and the 16-byte auth head.
		req[6] = 16;
		System.arraycopy(challenge, 0, req, 20, 16);
		int h = connect("CAM-1", req, 36);

		JswP2PReadResult read = new JswP2PReadResult();
		cmd.readCamData(h, null, P2PCamChannelEnum.IOCTRL.getType(), read, 2000, true);
		assertEquals(P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType(), read.getpStreamIOHead().getStreamIOType());
		assertEquals(P2PCameraAuthTypeEnum.AUTH_TYPE_REQ.getType(), read.getStAuthHead().getAuthType());
		// The result's data size counts only the challenge, not the heads.
		assertEquals(16, read.getDataSize());
		assertArrayEquals(challenge, Arrays.copyOf(read.getDataBuf(), 16));

		// the answer goes out unencrypted although encryption is on
		byte[] answer = "fedcba9876543210".getBytes();
		cmd.sendIOCtrl(h, new byte[16], P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType(),
				P2PCameraAuthTypeEnum.AUTH_TYPE_RESP.getType(), answer, 16, true);
		byte[] sent = seen.poll(5, TimeUnit.SECONDS);
		AVStreamIOHead head = new AVStreamIOHead();
		head.setData(sent);
		// 32 is the 16-byte auth head plus the 16-byte answer.
		assertEquals(32, head.getDataSize());
		assertEquals(P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType(), head.getStreamIOType());
		Ex_AuthHead auth = new Ex_AuthHead();
		auth.setData(Arrays.copyOfRange(sent, 4, 20));
		assertEquals(P2PCameraAuthTypeEnum.AUTH_TYPE_RESP.getType(), auth.getAuthType());
		assertEquals(16, auth.getDataSize());
		assertArrayEquals(answer, Arrays.copyOfRange(sent, 20, 36));
		cmd.disconnect(h);
	}

	@Test
	public void gatewayHeaderGoesOutAndCommand89ReplyIsUnwrapped() throws Exception {
		byte[] key = "sessionkey123456".getBytes();
		byte[] inner = new byte[13];
		// The inner reply has command 61, count 2 and a 3-byte payload right after its 10-byte
		// header.
		System.arraycopy(new JswGatewayHeader(61, 2, 3).getBytes(), 0, inner, 0, 10);
		inner[10] = 7; inner[11] = 8; inner[12] = 9;
		byte[] enc = AESUtils.encryptAES(inner, key);
		byte[] reply = new byte[10 + enc.length];
		// The encrypted inner reply travels as the payload of a command-89 header with count 1.
		System.arraycopy(new JswGatewayHeader(89, 1, enc.length).getBytes(), 0, reply, 0, 10);
		System.arraycopy(enc, 0, reply, 10, enc.length);
		// 12 bytes are the 10-byte header plus the 2-byte payload sent below.
		int h = connect("GW-1", reply, 12);

		// This sends command 60 with count 1 and a 2-byte payload.
		cmd.sendGatewayData(false, h, key, (byte) 0, 60, 1, new byte[] { 5, 6 }, 2);
		byte[] sent = seen.poll(5, TimeUnit.SECONDS);
		JswGatewayHeader out = new JswGatewayHeader();
		out.setData(sent);
		assertEquals(0x0A, out.getVersion());
		assertEquals(60, out.getCommand());
		assertEquals(2, out.getPayloadLen());
		assertEquals(1, out.getCount());
		// The payload starts right after the 10-byte header.
		assertEquals(5, sent[10]);

		// a reply in command 89 is decrypted with the session key even when decryption is off
		JswP2PGatewayReadResult read = new JswP2PGatewayReadResult();
		cmd.readGatewayData(h, key, (byte) 0, read, 500, false);
		// The result shows the inner header, not the command-89 wrapper.
		assertEquals(61, read.getHeader().getCommand());
		assertEquals(2, read.getHeader().getCount());
		assertEquals(3, read.getHeader().getPayloadLen());
		assertArrayEquals(new byte[] { 7, 8, 9 }, Arrays.copyOf(read.getDataBuf(), 3));
		cmd.disconnect(h);
	}
}
