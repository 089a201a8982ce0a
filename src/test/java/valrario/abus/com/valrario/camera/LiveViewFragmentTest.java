/*
 * Opens a camera's live view and drives its controls, from intercom and recording to door lock,
 * channel picker and hub switching. The constructor installs a Robolectric MediaCodec decoder for
 * video/avc that decodes each input with jcodec and stores the first luma sample plus 128 in luma.
 * It also installs an audio source that fills every buffer after 40 ms; tearDown clears both. open
 * waits until the progress bar is gone and luma is no longer -1, so the tests start only after a
 * first frame was decoded. camera and live hold the current CameraStandIn and the live fragment's
 * view.
 */
package valrario.abus.com.valrario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;

@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	/**
	 * -1 means no frame has been decoded yet; a one-element array lets the codec lambda write it.
	 */
	private final int[] luma = { -1 };
	private CameraStandIn camera;
	private View live;

	public LiveViewFragmentTest() throws Exception {
		H264Decoder decoder = new H264Decoder(); // the phone's decoder
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 16, (in, out) -> {
			// Adding 128 turns the decoder's signed sample into the 0..255 range, so the grey
			// picture reads back as 100.
			luma[0] = decoder.decodeFrame(in, Picture.create(320, 240, ColorSpace.YUV420J).getData()).getPlaneData(0)[0]
					+ 128;
		}));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // the phone's microphone
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				// Each read sleeps 40 ms and reports all n bytes, pacing the microphone data the
				// app sends.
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
		// Luma of 100 within 3 shows that the camera's grey frame went through the decoder.
		assertEquals(100, luma[0], 3);
	}

	@Test
	public void talkAndRecordFromTheBottomBar() throws Exception {
		open("GMAPP3");
		View mic = live.findViewById(R.id.imgMic);
		// Holding the mic down shows imgIntercom, and releasing it hides imgIntercom again.
		touch(mic, MotionEvent.ACTION_DOWN, 0);
		assertTrue(live.findViewById(R.id.imgIntercom).isShown());
		app.waitUntil(() -> camera.heard() > 0); // the camera's speaker plays the phone's voice
		touch(mic, MotionEvent.ACTION_UP, 0);
		assertFalse(live.findViewById(R.id.imgIntercom).isShown());

		// The first tap starts recording, shown by imgRecordNow; the second tap is answered with
		// the tips_sdcard_recording toast.
		app.tap(live.findViewById(R.id.imgRecord));
		app.waitUntil(() -> live.findViewById(R.id.imgRecordNow).isShown()); // the camera records
		app.tap(live.findViewById(R.id.imgRecord));
		assertEquals(app.activity.getString(R.string.tips_sdcard_recording), app.toast());
	}

	@Test
	public void swipeTurnsAPanTiltCamera() throws Exception {
		open("GMPT");
		View display = live.findViewById(R.id.displayView);
		// Down at x=300 and up at x=50 make a right-to-left swipe of 250 pixels across the
		// display.
		touch(display, MotionEvent.ACTION_DOWN, 300);
		touch(display, MotionEvent.ACTION_UP, 50);
		app.waitUntil(() -> live.findViewById(R.id.imgBtnPtRight).isShown()); // the camera's answer: turned right
	}

	@Test
	public void lightGoesOffOnAuto() throws Exception {
		open("WAPP-LS");
		View level = live.findViewById(R.id.wpvLightingLevel);
		// Each click steps the light status to 1, then 2, then back to 0, and each value must
		// reach the camera before the next click.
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
		// An empty code is refused at once without waiting, while the code 1111 needs the camera's
		// answer, hence the waitUntil.
		assertEquals(wrong, app.toast());
		ShadowToast.reset();
		unlock("1111"); // the camera says no
		app.waitUntil(() -> wrong.equals(app.toast()));
	}

	@Test
	public void instantAlarmSoundsAndStops() throws Exception {
		open("WAPP-LS");
		app.tap(live.findViewById(R.id.imgInstantAlarm));
		app.waitUntil(() -> app.activity.getString(R.string.txtInstantAlarm).equals(app.toast()));
		app.tap(live.findViewById(R.id.imgInstantAlarm));
		app.waitUntil(() -> app.activity.getString(R.string.txtReleaseAlarm).equals(app.toast()));
	}

	@Test
	public void pickerOfAMultiCameraModelSwitchesTheChannel() throws Exception {
		open("DWH5");
		Spinner picker = live.findViewById(R.id.spinSelectCam);
		assertTrue(picker.isShown());
		picker.setSelection(1); // "Camera 2"
		app.idle();
		// The change counts once the gateway's api reports camera index 1.
		app.waitUntil(() -> api().getCamIndex() == 1);
	}

	@Test
	public void cameraHubSwitchesBetweenItsCameras() throws Exception {
		CameraStandIn hub = CameraFragmentTest.camera(app, "SMH-T1R");
		// Two cameras on the hub give the switch button a second camera to move to.
		hub.pairToHub("Gate", "SAPP-TAS", 80);
		hub.pairToHub("Door", "RVDP-TAS", 30);
		open(hub);
		ImageView change = live.findViewById(R.id.btnCameraSwitch);
		app.waitUntil(() -> change.isShown() && change.isEnabled()); // the hub's list came
		app.click(change);
		// One click shows the second-camera drawable and moves the api to index 1.
		assertEquals(R.drawable.btn_selor_video_switch_2, shadowOf(change.getDrawable()).getCreatedFromResId());
		assertEquals(1, api().getCamIndex());
	}

	@Test
	public void cameraHubWithoutCamerasSaysSoAndLeaves() throws Exception {
		// show rather than open: with no paired camera no frame arrives, so the wait in open would
		// never end.
		show(CameraFragmentTest.camera(app, "SMH-T1R"));
		String none = app.activity.getString(R.string.tip_no_paired_camera_found);
		app.waitUntil(() -> app.texts().contains(none));
		// The negative button must take the app out of the live view.
		app.click(((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		app.waitUntil(() -> !(app.screen() instanceof LiveViewFragment));
	}

	private static IJswSubDeviceIpCamApi api() {
		JswP2PGateway gw = DeviceMaster.gatewayMaster.getGateway();
		// Each test pairs one device, so sub-device 0 is the camera or hub under test.
		return gw.getIpCamApi(gw.getSubDevice(0));
	}

	/** The camera's card tapped, its picture on the screen. */
	private void open(String model) throws Exception {
		open(CameraFragmentTest.camera(app, model));
	}

	private void open(CameraStandIn standIn) throws Exception {
		show(standIn);
		app.waitUntil(() -> !live.findViewById(R.id.progressBar).isShown() && luma[0] >= 0);
	}

	private void show(CameraStandIn standIn) throws Exception {
		camera = CameraFragmentTest.toCameras(app, standIn);
		View play = app.view(R.id.imgPlay);
		// A hub's card shows no play button, so its display view is clicked instead.
		app.click(play.isShown() ? play : app.view(R.id.displayView));
		live = app.screen().getView();
		// Robolectric draws no TextureView: the view is handed its surface as the renderer would
		JswTouchedTextureView display = live.findViewById(R.id.displayView);
		display.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
	}

	private void unlock(String code) throws Exception {
		// imgDoorLock opens the password dialog; the code goes into dialogFieldPassword and OK
		// sends it.
		app.tap(live.findViewById(R.id.imgDoorLock));
		app.type(R.id.dialogFieldPassword, code);
		app.click(app.view(R.id.dialogButtonOK));
	}

	private void touch(View v, int action, int x) {
		long t = SystemClock.uptimeMillis();
		// Down and event share one time and y is always 100, so only x and the action vary; idle
		// lets the view react.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
		app.idle();
	}

	@Test
	public void the360PlayerTakesATouchAndA16BitPicture() {
		// Built on its own, without a camera or the app; it passes if the touch is consumed and an
		// RGB_565 bitmap is taken without throwing.
		SphericalVideoPlayer player = new SphericalVideoPlayer(RuntimeEnvironment.getApplication(), null, 0);
		assertTrue(player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		player.initVideoBuffers(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)); // two bytes a pixel
	}
}
