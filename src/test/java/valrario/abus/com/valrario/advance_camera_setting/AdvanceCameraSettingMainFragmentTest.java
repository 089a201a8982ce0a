package valrario.abus.com.valrario.advance_camera_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.VendorEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.manage_components.ComponentCameraFragment;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

/**
 * The camera's advanced settings (jobs 56-65): reached from the camera's component page with the camera's admin code,
 * each page changes a setting that the camera stand-in keeps and the menu reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvanceCameraSettingMainFragmentTest {

	static final String CAM = "CAMD-654321-STUVW", CAM_CODE = "2468", CAM_ADMIN = "9753";
	private final AppTestSupport app = new AppTestSupport();

	public AdvanceCameraSettingMainFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void menuShowsTheRowsOfTheModelWithTheCamerasValues() throws Exception {
		toMenu("WAPP-EI2R");
		for (int row : new int[] { R.string.txtTimeStamp, R.string.cameara_screen_orientation,
				R.string.cameara_sensor_setup_settings, R.string.cameara_siren_arm_settings_siren_volume,
				R.string.camera_advanced_setting_item_title_motion_mask }) {
			assertNotNull(s(row), card(s(row)));
		}
		assertNull(card(s(R.string.cameara_melody_settings_OutdoorBellEnable))); // no doorbell on this model
		assertNull(card(s(R.string.txtUpdateFW))); // its firmware is the newest
		assertEquals("StandIn-LAN", value(R.string.cameara_wifi));
		assertEquals("1.0.3.7", value(R.string.cameara_device_information));
		assertEquals("GMT+00:00", value(R.string.camera_timezone));
		assertEquals(s(R.string.camera_disable), value(R.string.cameara_sdcard_overwrite));
	}

	@Test
	public void passwordsAreCheckedThenChangedOnTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		open(R.string.camera_password);
		List<EditText> f = fields();
		f.get(0).setText(CAM_ADMIN);
		keys(f.get(1), "new&Admin2345678901"); // '&' is no code character; 16 at most
		assertEquals("newAdmin23456789", f.get(1).getText().toString());
		keys(f.get(2), "newAdmin2345678");
		save();
		assertEquals(s(R.string.pwd_inconsist), app.toast());
		keys(f.get(2), "9");
		save();
		settled();

		open(R.string.camera_device_security_code);
		f = fields();
		f.get(0).setText(CAM_CODE);
		f.get(1).setText("1357");
		f.get(2).setText("1357");
		save();
		await(() -> "1357".equals(DeviceMaster.gatewayMaster.getGateway().getSubDevice(0).getCamPassword()));

		// back on the camera's page, the old admin code is refused and the new one opens the menu
		go(top().getView().findViewById(R.id.btnActionbarLeft));
		advanced("9753");
		await(() -> s(R.string.wrong_admin_pwd).equals(app.toast()));
		advanced("newAdmin23456789");
		settled();
	}

	@Test
	public void timeSettingsReachTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		open(R.string.camera_timezone);
		go(card("GMT+05:30"));
		save();
		settled();
		assertEquals("GMT+05:30", value(R.string.camera_timezone));
		open(R.string.camera_daylightsaving);
		go(card(s(R.string.camera_enable)));
		save();
		settled();
		assertEquals(s(R.string.camera_enable), value(R.string.camera_daylightsaving));
		assertEquals("GMT+05:30", value(R.string.camera_timezone));

		open(R.string.txtTimeStamp); // the camera shows no time stamp yet: a tap shows it, a colour is picked
		View page = timeStampFetched();
		assertFalse(page.findViewById(R.id.TimeStampLayout).isShown());
		go(page.findViewById(R.id.TimeStampRootLayout));
		go(page.findViewById(R.id.TimeStampButton2));
		save();
		open(R.string.txtTimeStamp);
		page = timeStampFetched();
		assertTrue(page.findViewById(R.id.TimeStampLayout).isShown());
		assertEquals(app.activity.getColor(R.color.timestamp_color2),
				((ColorDrawable) page.findViewById(R.id.TimeStampTextView).getBackground()).getColor());
	}

	/** The time stamp page once the camera's setting arrived (it writes the camera's date format). */
	private View timeStampFetched() throws Exception {
		TextView format = top().getView().findViewById(R.id.TimeStampTextView);
		await(() -> format.getText().length() > 0 && app.dialog() == null);
		return top().getView();
	}

	@Test
	public void videoSettingsReachTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		pick(R.string.cameara_video_quality, "Medium");
		pick(R.string.cameara_environment_mode, "Outdoor");
		pick(R.string.cameara_low_light_enhancement, "+1");
		pick(R.string.cameara_screen_orientation, "Mirror");
		assertEquals("Medium", value(R.string.cameara_video_quality));
		assertEquals("Outdoor", value(R.string.cameara_environment_mode));
		assertEquals("+1", value(R.string.cameara_low_light_enhancement));
		assertEquals("Mirror", value(R.string.cameara_screen_orientation));
	}

	@Test
	public void motionDetectionAndItsMaskReachTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		pick(R.string.cameara_detect_mode, "Human detection");
		assertEquals("Human detection", value(R.string.cameara_detect_mode));

		open(R.string.camera_advanced_setting_item_title_motion_mask); // the camera masks nothing yet
		View page = top().getView();
		save();
		AlertDialog warning = (AlertDialog) app.dialog();
		assertEquals(s(R.string.camera_advanced_setting_motion_mask_disabled_tips), text(warning));
		go(warning.getButton(DialogInterface.BUTTON_POSITIVE)); // cancel: nothing is sent
		assertTrue(page.isShown());
		go(page.findViewById(R.id.motionMaskButtonLeft));
		save();
		settled();

		reenter(); // the menu fetches everything from the camera again
		open(R.string.camera_advanced_setting_item_title_motion_mask);
		GridView grid = top().getView().findViewById(R.id.motionMaskGradView);
		assertEquals(15, all(grid, CheckBox.class).stream().filter(CheckBox::isChecked).count());
	}

	@Test
	public void motionMaskRightPresetReachesTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		open(R.string.camera_advanced_setting_item_title_motion_mask);
		go(top().getView().findViewById(R.id.motionMaskButtonRight));
		save();
		settled();

		reenter();
		open(R.string.camera_advanced_setting_item_title_motion_mask);
		GridView grid = top().getView().findViewById(R.id.motionMaskGradView);
		assertEquals(15, all(grid, CheckBox.class).stream().filter(CheckBox::isChecked).count());
	}

	@Test
	public void cameraJoinsThePickedWifi() throws Exception {
		toMenu("WAPP-EI2R");
		open(R.string.cameara_wifi);
		await(() -> card("StandIn-Guest") != null);
		go(card("StandIn-Guest"));
		save();
		app.type(R.id.edtAdminPassword, "guest-pass");
		go(app.view(R.id.btnOK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // two tips while the camera moves over
		await(() -> top() instanceof AdvanceCameraSettingMainFragment);
		reenter();
		assertEquals("StandIn-Guest", value(R.string.cameara_wifi));
	}

	@Test
	public void sdCardIsFormattedAndSetToOverwrite() throws Exception {
		CameraStandIn camera = new CameraStandIn(CAM, CAM_CODE, CAM_ADMIN, "WAPP-EI2R", 0x808080);
		camera.trigger(CameraStandIn.EVENT_MOTION); // a recording takes space
		toMenu(camera);
		pick(R.string.cameara_sdcard_overwrite, s(R.string.camera_enable));
		assertEquals(s(R.string.camera_enable), value(R.string.cameara_sdcard_overwrite));

		Ex_IOCTRLDeviceInfoResp info = CameraSettingHandler.getInstance().getCamApi().getDevInfo();
		assertNotEquals(info.getTotal(), info.getFree());
		go(card(s(R.string.cameara_sdcard_format)));
		go(((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // "confirm"
		// the screen is left; the camera reports its whole card free again
		await(() -> top() instanceof ComponentCameraFragment
				&& CameraSettingHandler.getInstance().getCamApi().getDevInfo().getFree() == info.getTotal());
	}

	@Test
	public void doorbellAndRelaySettingsReachTheCamera() throws Exception {
		toMenu("RVDP-DSI");
		assertNull(card(s(R.string.cameara_siren_arm_settings_siren_volume))); // no siren on this model
		pick(R.string.cameara_melody_settings_OutdoorBellEnable, s(R.string.camera_enable));
		pick(R.string.cameara_melody_settings_NextTrack, "Track 4");
		pick(R.string.cameara_melody_settings_NextVolume, "Volume 3");
		pick(R.string.cameara_melody_settings_doorbell_speaker_volume, "Low");
		pick(R.string.cameara_melody_settings_door_unlock_delay, "3 seconds");
		pick(R.string.cameara_melody_settings_doorbell_external_doorbell, "5 seconds");
		reenter();
		assertEquals(s(R.string.camera_enable), value(R.string.cameara_melody_settings_OutdoorBellEnable));
		assertEquals("Track 4", value(R.string.cameara_melody_settings_NextTrack));
		assertEquals("Volume 3", value(R.string.cameara_melody_settings_NextVolume));
		assertEquals("Low", value(R.string.cameara_melody_settings_doorbell_speaker_volume));
		assertEquals("3 seconds", value(R.string.cameara_melody_settings_door_unlock_delay));
		assertEquals("5 seconds", value(R.string.cameara_melody_settings_doorbell_external_doorbell));
	}

	@Test
	public void sirenSettingsReachTheCamera() throws Exception {
		toMenu("WAPP-EI2R");
		pick(R.string.cameara_siren_arm_settings_siren_volume, "High");
		pick(R.string.cameara_siren_arm_settings_siren_duration, "30 seconds");
		reenter();
		assertEquals("High", value(R.string.cameara_siren_arm_settings_siren_volume));
		assertEquals("30 seconds", value(R.string.cameara_siren_arm_settings_siren_duration));
	}

	@Test
	public void deviceInfoIsShownAndANewerFirmwareInstalled() throws Exception {
		CameraStandIn camera = new CameraStandIn(CAM, CAM_CODE, CAM_ADMIN, "WAPP-EI2R", 0x808080);
		camera.offerFirmware(new byte[] { 0, 4, 0, 1 });
		toMenu(camera);
		open(R.string.cameara_device_information);
		assertNotNull(find(top().getView(), c -> "WAPP-EI2R".contentEquals(c.getTvRight().getText())));
		assertEquals("1.0.3.7", value(R.string.cameara_version));
		go(top().getView().findViewById(R.id.btnActionbarLeft));

		assertEquals("1.0.4.0", value(R.string.txtUpdateFW));
		go(card(s(R.string.txtUpdateFW)));
		go(((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		await(() -> top() instanceof ComponentCameraFragment);
		advanced(CAM_ADMIN);
		settled();
		assertEquals("1.0.4.0", value(R.string.cameara_device_information));
		assertNull(card(s(R.string.txtUpdateFW)));
	}

	@Test
	public void rfSensorIsAddedEditedAndDeleted() throws Exception {
		toMenu("WAPP-EI2R");
		open(R.string.cameara_sensor_setup_settings);
		go(top().getView().findViewById(R.id.btnActionbarRight));
		go(card(s(R.string.tag)));
		save(); // no name: nothing is paired
		assertEquals(s(R.string.input_device_name), app.toast());
		fields().get(0).setText("Keys");
		save();
		await(() -> top() instanceof AdvanceCameraSettingSensorSetupFragment && card("Keys") != null);

		go(card("Keys"));
		fields().get(0).setText("Car keys");
		save();
		await(() -> top() instanceof AdvanceCameraSettingSensorSetupFragment && card("Car keys") != null);
		assertNull(card("Keys"));

		go(card("Car keys"));
		go(find(top().getView(), c -> s(R.string.delete).contentEquals(c.getTvMiddle().getText())));
		await(() -> top() instanceof AdvanceCameraSettingSensorSetupFragment && card("Car keys") == null);
	}

	// ------------------------------------------------------------------ the user's steps

	private void toMenu(String model) throws Exception {
		toMenu(new CameraStandIn(CAM, CAM_CODE, CAM_ADMIN, model, 0x808080));
	}

	/** The camera paired to the gateway; in the settings: admin code, components, the camera, its advanced settings. */
	private void toMenu(CameraStandIn camera) throws Exception {
		app.devices.register(CAM, camera);
		app.devices.pointAt(CAM);
		app.toMainScreen();
		DeviceMaster.gatewayMaster.getGateway().pairSubDevice(SubDeviceFactory.createSubDeviceIpCam("Porch", "Garden", 0,
				CAM, CAM_CODE, false, false, false, false, false), VendorEnum.DEFAULT);
		await(() -> DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount() == 1);
		View root = app.activity.getWindow().getDecorView();
		go(app.view(R.id.btnBottomSettings));
		find(root, c -> c.getPasswdText().isShown()).getPasswdText().setText(AppTestSupport.ADMIN);
		go(find(root, c -> c.getCusID() == 101));
		await(() -> card(s(R.string.components)) != null);
		go(card(s(R.string.components)));
		await(() -> card("Porch") != null);
		app.tap(card("Porch"));
		await(() -> top() instanceof ComponentCameraFragment
				&& DeviceMaster.gatewayMaster.getGateway().getSubDevice(0).isConnected());
		advanced(CAM_ADMIN);
		settled();
	}

	/**
	 * On the camera's component page: "Advanced settings" and the camera's admin code. Like a user, it first lets the
	 * camera answer the logouts of the pages just closed (the app tells login and logout answers apart by order only).
	 */
	private void advanced(String adminCode) throws Exception {
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
		go(card(s(R.string.acvanced_settings)));
		app.type(R.id.edtAdminPassword, adminCode);
		go(app.view(R.id.btnOK));
	}

	/** Leaves the menu and comes back: the menu fetches the camera's settings anew. */
	private void reenter() throws Exception {
		long end = System.currentTimeMillis() + 500; // the camera's answers to the last save reach the open menu first
		await(() -> System.currentTimeMillis() > end);
		go(top().getView().findViewById(R.id.btnActionbarLeft));
		advanced(CAM_ADMIN);
		settled();
	}

	/** The menu shown with the camera's settings fetched. */
	private void settled() throws Exception {
		await(() -> top() instanceof AdvanceCameraSettingMainFragment && app.dialog() == null);
	}

	private void open(int row) {
		go(card(s(row)));
	}

	/** A menu row, an item of its page, save. */
	private void pick(int row, String item) throws Exception {
		open(row);
		go(card(item));
		save();
		settled();
	}

	private void save() {
		go(top().getView().findViewById(R.id.tvRight));
	}

	private void go(View v) {
		app.click(v);
		slide();
	}

	private void await(BooleanSupplier done) throws Exception {
		app.waitUntil(() -> {
			slide();
			return done.getAsBoolean();
		});
	}

	/** Robolectric draws no frames, so the settings pages' slides would never end: they are run to their end. */
	private void slide() {
		for (View v : all(app.activity.getWindow().getDecorView(), View.class)) {
			Animation a = v.getAnimation();
			if (a != null && !a.hasEnded()) {
				a.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 60000, new Transformation());
			}
		}
		app.idle();
	}

	/** Types key by key, as the keyboard does (each key passes the field's filters). */
	private static void keys(EditText e, String text) {
		for (char c : text.toCharArray()) {
			e.append(String.valueOf(c));
		}
	}

	// ------------------------------------------------------------------ what the user sees

	private String s(int id) {
		return app.activity.getString(id);
	}

	/** The value a row of the top page shows on its right. */
	private String value(int row) {
		return card(s(row)).getTvRight().getText().toString();
	}

	/** The row of the top page with this title, or null. */
	private CusRelativeLayout card(String title) {
		return top() == null ? null : find(top().getView(), c -> title.contentEquals(c.getTvTitle().getText()));
	}

	/** The text fields shown on the top page. */
	private List<EditText> fields() {
		List<EditText> out = all(top().getView(), EditText.class);
		out.removeIf(e -> !e.isShown());
		return out;
	}

	private static String text(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** The settings page on top: the last one opened that is still shown. */
	private UnitViewFragment top() {
		List<UnitViewFragment> pages = new ArrayList<>();
		pages(app.activity.getSupportFragmentManager(), pages);
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	private static void pages(FragmentManager fm, List<UnitViewFragment> out) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof UnitViewFragment && f.getView() != null && f.getView().isShown()) {
				out.add((UnitViewFragment) f);
			}
			if (f.isAdded()) {
				pages(f.getChildFragmentManager(), out);
			}
		}
	}

	private static <T> List<T> all(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) v).getChildAt(i), type));
		}
		return out;
	}

	private static CusRelativeLayout find(View v, Predicate<CusRelativeLayout> p) {
		return all(v, CusRelativeLayout.class).stream().filter(c -> c.isShown() && p.test(c)).findFirst().orElse(null);
	}
}
