package valrario.abus.com.valrario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final int[] luma = { -1 };
	private CameraStandIn camera;
	private View live;

	public LiveViewFragmentTest() throws Exception {
		H264Decoder decoder = new H264Decoder(); // the phone's decoder
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 16, (in, out) -> {
			luma[0] = decoder.decodeFrame(in, Picture.create(320, 240, ColorSpace.YUV420J).getData()).getPlaneData(0)[0]
					+ 128;
		}));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // the phone's microphone
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				SystemClock.sleep(40);
				return n;
			}
		});
	}

	@After
	public void tearDown() {
		app.close();
		ShadowMediaCodec.clearCodecs();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void liveViewShowsTheCamerasPicture() throws Exception {
		open("GMAPP3");
		assertTrue(app.texts().contains("Porch"));
		assertEquals(100, luma[0], 3);
	}

	@Test
	public void talkAndRecordFromTheBottomBar() throws Exception {
		open("GMAPP3");
		View mic = live.findViewById(R.id.imgMic);
		touch(mic, MotionEvent.ACTION_DOWN, 0);
		assertTrue(live.findViewById(R.id.imgIntercom).isShown());
		app.waitUntil(() -> camera.heard() > 0); // the camera's speaker plays the phone's voice
		touch(mic, MotionEvent.ACTION_UP, 0);
		assertFalse(live.findViewById(R.id.imgIntercom).isShown());

		app.tap(live.findViewById(R.id.imgRecord));
		app.waitUntil(() -> live.findViewById(R.id.imgRecordNow).isShown()); // the camera records
		app.tap(live.findViewById(R.id.imgRecord));
		assertEquals(app.activity.getString(R.string.tips_sdcard_recording), app.toast());
	}

	@Test
	public void swipeTurnsAPanTiltCamera() throws Exception {
		open("GMPT");
		View display = live.findViewById(R.id.displayView);
		touch(display, MotionEvent.ACTION_DOWN, 300);
		touch(display, MotionEvent.ACTION_UP, 50);
		app.waitUntil(() -> live.findViewById(R.id.imgBtnPtRight).isShown()); // the camera's answer: turned right
	}

	@Test
	public void lightGoesOffOnAuto() throws Exception {
		open("WAPP-LS");
		View level = live.findViewById(R.id.wpvLightingLevel);
		for (int status : new int[] { 1, 2, 0 }) {
			app.click(level);
			app.waitUntil(() -> camera.light()[0] == status);
		}
	}

	@Test
	public void unlockDoorWithTheAdminCode() throws Exception {
		open("RVDP-JS");
		unlock(CameraFragmentTest.CAM_ADMIN);
		app.waitUntil(() -> app.activity.getString(R.string.toast_rvdp_door_lock_action_granted).equals(app.toast()));
	}

	@Test
	public void unlockDoorRefusesAnEmptyOrWrongCode() throws Exception {
		open("RVDP-JS");
		String wrong = app.activity.getString(R.string.toast_msg_camera_login_admin_password_wrong);
		unlock("");
		assertEquals(wrong, app.toast());
		ShadowToast.reset();
		unlock("1111"); // the camera says no
		app.waitUntil(() -> wrong.equals(app.toast()));
	}

	/** The camera's card tapped, its picture on the screen. */
	private void open(String model) throws Exception {
		camera = CameraFragmentTest.toCameras(app, CameraFragmentTest.camera(app, model));
		app.click(app.view(R.id.imgPlay));
		live = app.screen().getView();
		// Robolectric draws no TextureView: the view is handed its surface as the renderer would
		JswTouchedTextureView display = live.findViewById(R.id.displayView);
		display.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		app.waitUntil(() -> !live.findViewById(R.id.progressBar).isShown() && luma[0] >= 0);
	}

	private void unlock(String code) throws Exception {
		app.tap(live.findViewById(R.id.imgDoorLock));
		app.type(R.id.dialogFieldPassword, code);
		app.click(app.view(R.id.dialogButtonOK));
	}

	private void touch(View v, int action, int x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
		app.idle();
	}
}
