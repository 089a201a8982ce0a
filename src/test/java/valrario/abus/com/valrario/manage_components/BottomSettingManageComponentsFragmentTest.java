/*
 * Robolectric tests for the Components page of the settings screen. Each test first pairs
 * sub-devices through its own JswP2PGateway connection, then unlocks the settings with the admin
 * code and opens Components. From there it drives the pages by clicking rows found by their shown
 * title. Every lookup walks only the view tree of the newest page in BottomSettingMainFragment's
 * pageList, and each step that opens or closes a page waits until that top page changes. Results
 * are checked against DeviceListCache.subDeviceList, the gateway's counters, admin.armFlags and
 * the rows shown once the list is fetched again.
 */
package valrario.abus.com.valrario.manage_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.device.JswSubDeviceIpCamV2;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnGatewayListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import standin.CameraStandIn;
import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.bottom_settings.BottomSettingMainFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class BottomSettingManageComponentsFragmentTest {

	/**
	 * The camera's ID, access code and admin code. CAM_ADMIN is the code the second client logs in
	 * with, while the app's "0000" must be refused.
	 */
	static final String CAM = "CAMD-654321-STUVW", CAM_CODE = "2468", CAM_ADMIN = "9753";
	private final AppTestSupport app = new AppTestSupport();
	/**
	 * Built from the same app, so its unlock and until act on the activity that app drives.
	 */
	private final AdminSettings admin = new AdminSettings(app);

	public BottomSettingManageComponentsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, passed or failed, and makes a new instance per test,
		// so each test has its own app.
		app.close();
	}

	@Test
	public void componentsAreGroupedMainPanelFirstAndASwipeDeletesOneAfterAnAddPageIsCancelled() throws Exception {
		// Front door is paired before Lamp, yet the list must show the main panel, then Lamp, then
		// Front door.
		toComponents(dev(JswSubDeviceModelEnum.DOOR_SENSOR, "Front door"), dev(JswSubDeviceModelEnum.POWER_SWITCH, "Lamp"));
		List<String> shown = texts(top());
		// indexOf takes the first match in the depth-first order texts collects; on failure the
		// message is the whole shown list.
		assertTrue(shown.toString(), shown.indexOf(app.activity.getString(R.string.mainPanel)) < shown.indexOf("Lamp")
				&& shown.indexOf("Lamp") < shown.indexOf("Front door"));

		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getRightButton()); // "+", a sensor, Cancel, back
		// The add page lists sensor kinds; the PIR row must be there before it is tapped.
		admin.until(() -> row(app.activity.getString(R.string.pir)) != null);
		app.click(row(app.activity.getString(R.string.pir)));
		String cancel = app.activity.getString(R.string.cancel);
		// The Cancel button is a CusRelativeLayout whose middle text, not its title, reads Cancel,
		// so it is matched by getTvMiddle.
		admin.until(() -> find(top(), c -> c.isShown() && cancel.contentEquals(c.getTvMiddle().getText())) != null);
		app.click(find(top(), c -> c.isShown() && cancel.contentEquals(c.getTvMiddle().getText())));
		// Cancelling returns to the sensor list, and its left action-bar button then leads back to
		// Components.
		admin.until(() -> row(app.activity.getString(R.string.pir)) != null);
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> row("Front door") != null && row("Front door").getWidth() > 0); // laid out again

		// The first swipe's dialog is cancelled, so the row stays and a second swipe must bring
		// the delete question up again.
		swipe(row("Front door"));
		app.click(app.dialog().findViewById(android.R.id.button1)); // cancel
		swipe(row("Front door"));
		assertTrue(app.texts().contains(app.activity.getString(R.string.deleteSubDeviceDialog)));
		app.click(app.dialog().findViewById(android.R.id.button2)); // confirm
		// Front door must be gone while Lamp stays, so only the swiped row was removed.
		admin.until(() -> row("Front door") == null && row("Lamp") != null);
		assertEquals(1, DeviceListCache.subDeviceList.size()); // the list as the gateway sends it now
	}

	@Test
	public void aSensorGetsANewNameCutTo15AndARoomPickedByIcon() throws Exception {
		toComponents(dev(JswSubDeviceModelEnum.DOOR_SENSOR, "Front door"));
		open("Front door");
		assertTrue(row("Hallway").isShown()); // the room the sensor is in
		// The 23-character name goes into the page's first shown edit field; the check below
		// expects its first 15 characters, "Back door of th".
		name("Back door of the garage");
		// The room row opens a picker whose cards are found by their tvName label.
		open("Hallway");
		admin.until(() -> roomCard("Kitchen") != null);
		app.click(roomCard("Kitchen"));
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> row("Kitchen") != null);
		save();
		admin.until(() -> row("Back door of th") != null); // fetched again from the gateway
		// The row's right text holds the room it is in.
		assertEquals("Kitchen", row("Back door of th").getTvRight().getText().toString());
	}

	@Test
	public void aMotionSensorKeepsItsTypedNameWhenARoomIsPicked() throws Exception {
		toComponents(dev(JswSubDeviceModelEnum.MOTION_SENSOR, "Hall PIR"));
		open("Hall PIR");
		// Typed before the room is picked; the name must survive the page being rebuilt.
		name("Garage PIR");
		open("Hallway");
		admin.until(() -> roomCard("Kitchen") != null);
		app.click(roomCard("Kitchen")); // the page is built again with the room
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> row("Kitchen") != null);
		save();
		admin.until(() -> row("Garage PIR") != null); // fetched again from the gateway
		assertEquals("Kitchen", row("Garage PIR").getTvRight().getText().toString());
	}

	@Test
	public void thePowerSwitchKeepsItsAutoOffTime() throws Exception {
		toComponents(dev(JswSubDeviceModelEnum.POWER_SWITCH, "Lamp"));
		open("Lamp");
		String none = app.activity.getString(R.string.none), ten = "10 " + app.activity.getString(R.string.min);
		// A newly paired switch starts with no auto-off time.
		admin.until(() -> checked(none));
		app.click(row(ten));
		save();
		open("Lamp"); // read back from the gateway
		admin.until(() -> checked(ten) && !checked(none));
	}

	@Test
	public void sirenAndVibrationOptionsReachTheGateway() throws Exception {
		toComponents(dev(JswSubDeviceModelEnum.SIREN_OUTDOOR, "Siren"), dev(JswSubDeviceModelEnum.VIBRATION, "Window"));
		open("Siren");
		// A checked LED row shows that the siren page has loaded its current options before any of
		// them change.
		admin.until(() -> checked(app.activity.getString(R.string.LED)));
		String[] siren = { app.activity.getString(R.string.Sounder), "60 " + app.activity.getString(R.string.sec),
				app.activity.getString(R.string.high) };
		// Clicks Sounder, 60 sec and high in turn; all three must read back as checked once saved
		// and reopened.
		for (String option : siren) {
			app.click(row(option));
		}
		save();
		open("Siren");
		admin.until(() -> checked(siren[0]) && checked(siren[1]) && checked(siren[2]));
		// Back to Components before the next device is opened.
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> row("Window") != null);

		open("Window");
		String[] vibration = { app.activity.getString(R.string.new_sensor_vibration_sensitivity_alignment_horizental),
				app.activity.getString(R.string.new_sensor_vibration_sensitivity_low),
				app.activity.getString(R.string.new_sensor_vibration_sensitivity_mode_24h) };
		for (String option : vibration) {
			app.click(row(option));
		}
		save();
		// the record as the gateway returns it: horizontal low sensitivity (21), 24 h mode (1)
		admin.until(() -> device("Window") != null && device("Window").getExt1() == 21 && device("Window").getExt2() == 1);
		open("Window");
		assertTrue(checked(vibration[0]) && checked(vibration[1]) && checked(vibration[2]));
	}

	@Test
	public void aVibrationSensorSwitchedFrom24hToTriggerModeLeavesThe24hTable() throws Exception {
		toComponents(SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.VIBRATION, "Window", "7", 0, 3, 1, false,
				false, false, false, true)); // high sensitivity, 24 h mode, in the 24 h alarm table
		// The serial id is the key that admin.armFlags reads the gateway's tables by once saved.
		int id = device("Window").getSerialId();
		open("Window");
		app.click(row(app.activity.getString(R.string.new_sensor_vibration_sensitivity_mode_trigger)));
		save();
		// the gateway's tables have it in the arm table (1) and no longer in the 24 h table (16)
		admin.until(() -> device("Window").getExt2() == 0 && app.gateway.count(22) > 0 && admin.armFlags(id) == 1);
	}

	@Test
	public void aCameraIsRenamedAndItsAdvancedSettingsNeedTheCamerasFreeAdminLogin() throws Exception {
		// The camera is registered before pairing, and the test waits until sub-device 0 reports
		// connected before opening its advanced settings.
		app.devices.register(CAM, new CameraStandIn(CAM, CAM_CODE, CAM_ADMIN, "WAPP-EI2R", 0x808080));
		app.devices.pointAt(CAM);
		toComponents(SubDeviceFactory.createSubDeviceIpCam("Porch", "7", 0, CAM, CAM_CODE, false, false, false, false, false));
		open("Porch");
		admin.until(() -> DeviceMaster.gatewayMaster.getGateway().getSubDevice(0).isConnected());
		// While no other client holds the admin login, a wrong code gives the wrong-password
		// toast.
		advanced("0000");
		String wrong = app.activity.getString(R.string.wrong_admin_pwd);
		admin.until(() -> wrong.equals(app.toast()));

		List<Object> otherPhone = new CopyOnWriteArrayList<>(); // logs in to the camera as admin first
		JswSubDeviceIpCamV2 other = (JswSubDeviceIpCamV2) SubDeviceFactory.createSubDeviceIpCam("Porch", "7", 0, CAM,
				CAM_CODE, false, false, false, false, false);
		// The proxy records each callback's first argument, or the method's name if it has none,
		// so the waits can look for IpCamCmdEnum values.
		other.addListener((OnCameraListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnCameraListener.class }, (p, m, a) -> otherPhone.add(a == null ? m.getName() : a[0])));
		other.connect();
		admin.until(() -> otherPhone.contains(IpCamCmdEnum.FETCH_DEVICEINFO)); // its session is up
		other.checkAdminPassword(CAM_ADMIN);
		admin.until(() -> otherPhone.contains(IpCamCmdEnum.CHECK_ADMIN_PASSWORD));
		// The right code is now answered with the locked-by-others toast, since the other client
		// logged in first.
		advanced(CAM_ADMIN);
		String locked = app.activity.getString(R.string.admin_locked_by_others);
		admin.until(() -> locked.equals(app.toast()));

		// Renaming still goes through while advanced settings are locked.
		name("Garden camera");
		save();
		admin.until(() -> row("Garden camera") != null); // fetched again from the gateway
	}

	/** The advanced settings row, then the admin code in its dialog. */
	private void advanced(String code) {
		app.click(row(app.activity.getString(R.string.acvanced_settings)));
		app.type(R.id.edtAdminPassword, code);
		app.click(app.view(R.id.btnOK));
	}

	private static IJswSubDevice dev(JswSubDeviceModelEnum model, String name) {
		return SubDeviceFactory.createSubDevice(model, name, "7", 0, false, false, false, false, false); // in the hallway
	}

	/** Pairs the components, then: main screen, settings, admin code, Components. */
	private void toComponents(IJswSubDevice... components) throws Exception {
		pair(components);
		admin.unlock();
		app.click(row(app.activity.getString(R.string.components)));
		// At least one component must be passed, or components[0] throws; its row showing means
		// the list has come from the gateway.
		admin.until(() -> row(components[0].getName()) != null);
	}

	/**
	 * Pairs the components one at a time. Each pairSubDevice waits up to 20 s for an onCmdSuccess
	 * before the next is sent, so the gateway receives them in the order given.
	 */
	private void pair(IJswSubDevice... components) throws Exception {
		// Both semaphores start with no permits: authed gets one on OnAuthSuccess, added gets one
		// per onCmdSuccess.
		Semaphore authed = new Semaphore(0), added = new Semaphore(0);
		JswP2PGateway gw = new JswP2PGateway(AppTestSupport.DID, "", AppTestSupport.CODE);
		gw.setListener(listener(OnGatewayListener.class, name -> {
			if (name.equals("onCmdSuccess")) added.release();
		}));
		gw.connect(listener(OnDeviceConnectListener.class, name -> {
			if (name.equals("OnAuthSuccess")) authed.release();
		}));
		assertTrue(authed.tryAcquire(20, TimeUnit.SECONDS));
		for (IJswSubDevice d : components) {
			gw.pairSubDevice(d, VendorEnum.DEFAULT);
			assertTrue(added.tryAcquire(20, TimeUnit.SECONDS));
		}
		gw.disconnect();
	}

	/**
	 * Makes a proxy of a listener interface that hands each callback's method name to calls and
	 * returns null. Object's own methods are answered here instead, with equals by identity,
	 * hashCode 0 and toString "listener", so calls never sees them.
	 */
	private static <T> T listener(Class<T> type, java.util.function.Consumer<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
			}
			calls.accept(m.getName());
			return null;
		}));
	}

	/**
	 * Linear search by exact name, giving the first match or null, so the callers check for null
	 * before reading fields.
	 */
	private IJswSubDevice device(String name) {
		for (IJswSubDevice d : DeviceListCache.subDeviceList) {
			if (d.getName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	/** Taps a row and waits for the page it opens. */
	private void open(String title) throws Exception {
		// The page is held before the tap, so the wait can tell that a new page with children has
		// replaced it on top.
		View page = top();
		app.tap(row(title));
		admin.until(() -> top() != page && ((ViewGroup) top()).getChildCount() > 0);
	}

	private void name(String text) {
		// Uses the first CusRelativeLayout on the top page whose edit text is shown; a page
		// without one throws NullPointerException.
		find(top(), c -> c.getEditText().isShown()).getEditText().setText(text);
	}

	private void save() throws Exception {
		View page = top();
		// The action bar's right text saves; the save is done once a different page is on top.
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getTvRight());
		admin.until(() -> top() != page);
	}

	/** Whether the row's checkmark shows. */
	private boolean checked(String title) {
		CusRelativeLayout r = row(title);
		// False when no shown row has this title.
		return r != null && r.getRightButton().isShown();
	}

	/**
	 * Returns the parent of the first tvName label with this text, which is the card that takes
	 * the click.
	 */
	private View roomCard(String name) {
		for (View v : all(top())) {
			if (v instanceof TextView && v.getId() == R.id.tvName && name.contentEquals(((TextView) v).getText())) {
				return (View) v.getParent();
			}
		}
		return null;
	}

	/**
	 * Sends a down at x = 1, a move 50 ms later to half the row's width and an up at 100 ms, a
	 * drag to the right; on a 1080-wide row the finger ends at 540. A row not laid out has width
	 * 0, and then the finger would not move.
	 */
	private void swipe(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, row.getWidth() / 2f, 1, 0));
		app.idle();
	}

	/** The settings page on top. */
	private View top() {
		// Newest page is the last of pageList; null when no BottomSettingMainFragment is attached,
		// and an empty pageList throws.
		for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottomSettingMainFragment) {
				List<FrameLayout> pages = ((BottomSettingMainFragment) f).pageList;
				return pages.get(pages.size() - 1);
			}
		}
		return null;
	}

	private CusRelativeLayout row(String title) {
		// contentEquals compares the shown CharSequence with the title without turning it into a
		// String.
		return find(top(), c -> c.isShown() && title.contentEquals(c.getTvTitle().getText()));
	}

	private static CusRelativeLayout find(View page, Predicate<CusRelativeLayout> p) {
		for (View v : all(page)) {
			if (v instanceof CusRelativeLayout && p.test((CusRelativeLayout) v)) {
				return (CusRelativeLayout) v;
			}
		}
		return null;
	}

	private static List<String> texts(View page) {
		List<String> out = new ArrayList<>();
		for (View v : all(page)) {
			if (v instanceof TextView && v.isShown()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/**
	 * Depth-first, each parent before its children, so find and texts see views in tree order; a
	 * null view gives an empty list.
	 */
	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		if (v != null) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
