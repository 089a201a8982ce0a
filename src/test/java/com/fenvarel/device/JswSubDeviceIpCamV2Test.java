/*
 * Robolectric tests for JswSubDeviceIpCamV2 against a CameraStandIn on a P2PStandInServer. They
 * cover login with the right and the wrong password, and a camera paired through a GatewayStandIn
 * that streams H.264 frames. Those frames are decoded by a jcodec decoder installed in
 * ShadowMediaCodec. The tests also cover setting and reading back the time zone, listing events in
 * a time range and downloading one clip, and delivering a fetched result to both kinds of
 * listener. Each recorded callback keeps its raw arguments, so tests can take the returned objects
 * out of await's result.
 */
package com.fenvarel.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.fenvarel.enums.VendorEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnLiveViewListener;
import com.fenvarel.info.JswTimezoneInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import standin.CameraStandIn;
import standin.GatewayStandIn;
import standin.P2PStandInServer;

// Robolectric: the camera login goes through AESCodec's JNI library, bound to one class loader (BUILD.md (c))
@RunWith(RobolectricTestRunner.class)
public class JswSubDeviceIpCamV2Test {

	private static final String GW = "ABCD-123456-EFGHI", CAM = "CAMD-654321-STUVW";
	private final Application app = RuntimeEnvironment.getApplication();
	private final P2PStandInServer server;
	private final CameraStandIn camera = new CameraStandIn(CAM, "2468", "1357", "GMAPP3", 0x646464); // luma 100
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
	private JswP2PGateway gateway;
	private JswSubDeviceIpCamV2 cam;

	/**
	 * Runs before each test: only the camera is registered at first, and the camera class gets the
	 * application context before any camera object is made.
	 */
	public JswSubDeviceIpCamV2Test() throws Exception {
		server = new P2PStandInServer();
		server.register(CAM, camera);
		server.pointAt(CAM);
		JswSubDeviceIpCamV2.initContext(app);
	}

	@After
	public void tearDown() {
		// Only some tests create a camera or a gateway, so each is disconnected only when present.
		if (cam != null) {
			cam.disconnect();
		}
		if (gateway != null) {
			gateway.disconnect();
		}
		// Removes the decoder registered in the live-view test so it does not carry over into
		// later tests.
		ShadowMediaCodec.clearCodecs();
		server.close();
	}

	/** A listener that records each callback as {"name[args]", args}. */
	private <T> T record(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
			}
			// Each entry holds the printed form used for matching and the argument array itself,
			// which is null for callbacks without parameters.
			calls.add(new Object[] { m.getName() + (a == null ? "" : Arrays.asList(a)), a });
			return null;
		}));
	}

	/**
	 * Returns the matching callback's arguments, which may be null, and drops every earlier
	 * non-matching callback; the deadline is 20 s in all.
	 */
	private Object[] await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (Object[] c; (c = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (((String) c[0]).startsWith(prefix)) {
				return (Object[]) c[1];
			}
		}
		throw new AssertionError("no " + prefix);
	}

	private void connect(String password) {
		// The camera is built straight from the factory and connects to the camera itself, with no
		// gateway in between.
		cam = (JswSubDeviceIpCamV2) SubDeviceFactory.createSubDeviceIpCam("Porch", "Garden", 1, CAM, password, false,
				false, false, false, false);
		cam.addListener(record(OnCameraListener.class));
		cam.setListener(record(JswSubDeviceIpCamV2.PairListener.class));
		cam.connect();
	}

	@Test
	public void cameraFromTheGatewayShowsDecodedLiveFrames() throws Exception {
		// A one-element array so the decoder lambda can write the value back to the test.
		int[] luma = { -1 };
		H264Decoder decoder = new H264Decoder(); // the phone's decoder
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 16, (in, out) -> {
			// Each input buffer is decoded as a 320x240 frame.
			Picture p = decoder.decodeFrame(in, Picture.create(320, 240, ColorSpace.YUV420J).getData());
			// jcodec keeps samples as signed bytes shifted down by 128, so adding 128 gives back 0
			// to 255; the first luma sample of the frame is the one checked.
			luma[0] = p.getPlaneData(0)[0] + 128;
		}));
		server.register(GW, new GatewayStandIn(GW, "246810", "1357", 220, "GW-R5"));
		// From here on the server points at the gateway, so the gateway connect below reaches GW.
		server.pointAt(GW);
		gateway = new JswP2PGateway(GW, "", "246810");
		gateway.setListener(record(OnGatewayListener.class));
		gateway.connect(record(OnDeviceConnectListener.class));
		await("OnAuthSuccess");
		gateway.pairSubDevice(SubDeviceFactory.createSubDeviceIpCam("Porch", "Garden", 0, CAM, "2468", false, false,
				false, false, false), VendorEnum.DEFAULT);
		await("onCmdSuccess[ADD_SUBDEVICE]");

		// The camera API for the first paired sub-device, which is the camera just added.
		cam = (JswSubDeviceIpCamV2) gateway.getIpCamApi(gateway.getSubDevice(0));
		cam.addListener(record(OnCameraListener.class));
		cam.setLiveViewListener(record(OnLiveViewListener.class));
		gateway.setIpCamConnect(cam);
		// The prefix has no closing bracket, so it matches while further arguments follow
		// CAM_CONNECT.
		await("onCameraCommandSuccess[CAM_CONNECT");
		cam.startStream(new Surface(new SurfaceTexture(0)));
		await("onFirstVideoFrame");
		// Five frame counts show the stream kept running after the first frame.
		for (int i = 0; i < 5; i++) {
			await("onAddFpsCount");
		}
		assertEquals(100, luma[0], 3); // H.264 is lossy
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The camera was built with 2468, so 1111 is refused.
		connect("1111");
		await("onConnectFail");
		assertFalse(cam.isConnected());
	}

	@Test
	public void timezoneSetIsReadBack() throws Exception {
		connect("2468");
		await("onConnectSuccess");
		cam.setTimeZoneInfo(new JswTimezoneInfo(20, true));
		cam.fetchTimeZoneInfo();
		// The fetched JswTimezoneInfo is the callback's second argument.
		JswTimezoneInfo tz = (JswTimezoneInfo) await("onCameraCommandSuccess[FETCH_TIMEZONE")[1];
		assertEquals(20, tz.getTimeZoneIndex());
		assertTrue(tz.isDaylightSaving());
	}

	@Test
	public void listsTheEventsOfATimeRangeAndDownloadsOne() throws Exception {
		connect("2468");
		await("onConnectSuccess");
		camera.trigger(CameraStandIn.EVENT_MOTION); // before the range
		// More than a second passes, so the first event falls in an earlier whole second than the
		// range start.
		Thread.sleep(1100);
		// Truncating to whole seconds moves the start back by less than 1000 ms, for example from
		// 12345678 to 12345000; the first event happened at least 1100 ms earlier, so it stays
		// outside the range.
		long from = System.currentTimeMillis() / 1000 * 1000;
		camera.trigger(CameraStandIn.EVENT_MOTION);
		cam.getEventList(new Date(from), new Date(from + 60000), record(OnEventListListener.class));
		@SuppressWarnings("unchecked")
		List<JswEventInfo> events = (List<JswEventInfo>) await("onCameraCommandSuccess[FETCH_EVENT_LIST")[1];
		assertEquals(1, events.size());
		assertTrue(events.get(0).getTime().getTime() >= from);

		File target = new File(app.getExternalFilesDir(null), "porch.avi");
		cam.startDownload(app, events.get(0), target.getPath(), record(OnEventDownloadListener.class));
		await("onDownloadFinish");
		byte[] clip = Files.readAllBytes(target.toPath());
		assertTrue(clip.length > 1000);
		// The clip's first byte values are checked against the recording's key frame.
		assertEquals(0x67, clip[4]); // the recording starts with its key frame's SPS
	}

	@Test
	public void theSingleListenerGetsTheFetchedTimezone() throws Exception {
		connect("2468");
		await("onConnectSuccess");
		cam.setListener(record(OnCameraListener.class)); // the settings screen's listener, besides the added one
		cam.setTimeZoneInfo(new JswTimezoneInfo(20, true));
		cam.fetchTimeZoneInfo();
		for (int i = 0; i < 2; i++) { // the single listener is told first, then the added one
			JswTimezoneInfo tz = (JswTimezoneInfo) await("onCameraCommandSuccess[FETCH_TIMEZONE")[1];
			// Both deliveries must carry the time zone; a listener handed null fails here.
			assertNotNull(tz);
			assertEquals(20, tz.getTimeZoneIndex());
		}
	}
}
