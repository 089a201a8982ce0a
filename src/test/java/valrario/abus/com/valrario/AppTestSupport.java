package valrario.abus.com.valrario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;
import standin.P2PStandInServer;
import standin.WebServicesStandIn;
import valrario.abus.com.valrario.intro.IntroFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;

/**
 * The host's part of the app tests and of AppLauncher: the stand-ins on loopback with the app's settings pointed at
 * them, MainActivity started from the launcher intent with the permissions it asks for granted, and a user's hands
 * (taps, typing, Enter) and eyes (screen, texts, toast).
 */
public class AppTestSupport {
	public static final String DID = "ABCD-123456-EFGHI", CODE = "246810", ADMIN = "1357", NAME = "Home";
	public final P2PStandInServer devices = new P2PStandInServer();
	public final GatewayStandIn gateway = new GatewayStandIn(DID, CODE, ADMIN, 510, "GW-R5");
	public final WebServicesStandIn services = new WebServicesStandIn(0);
	public ActivityController<? extends Activity> controller;
	public MainActivity activity;

	public AppTestSupport() throws IOException {
		devices.register(DID, gateway);
		devices.pointAt(DID);
		System.setProperty("jsw.finder.broadcast", "127.0.0.1");
		System.setProperty("jsw.finder.gateway.port", "" + gateway.answerLanSearch(0));
		services.pointAt();
		DeviceMaster.gatewayMaster = null; // static: left by an earlier test of this sandbox
	}

	/** Starts MainActivity from the launcher intent (closing one open), grants what it asks for, runs the intro. */
	public MainActivity launch() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
		activity = (MainActivity) controller.get();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[asked.requestedPermissions.length]);
		}
		waitUntil(() -> screen() != null && !(screen() instanceof IntroFragment));
		return activity;
	}

	/** The first-run terms dialog, if it shows: the user closes it. */
	public void acceptTerms() {
		Dialog d = dialog();
		if (d != null && d.findViewById(R.id.btnGoToSettings) != null) {
			click(d.findViewById(R.id.btnGoToSettings));
		}
	}

	/** A system as the add screen stores it. */
	public void storeSystem(String did, String name, String code) {
		SystemCardBundle s = new SystemCardBundle();
		s.setDeviceDID(did);
		s.setName(name);
		s.setPwd(code);
		s.setCity("");
		s.setWoeid("");
		s.setLocation(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.roomKeys)[0]);
		SystemBundleHandler.getInstance().updateSystem(RuntimeEnvironment.getApplication(), s);
	}

	/** The stand-in gateway stored, the app started, its card tapped: the main screen, the first notice closed. */
	public MainFragment toMainScreen() throws Exception {
		storeSystem(DID, NAME, CODE);
		launch();
		acceptTerms();
		tap(((ViewGroup) view(R.id.gridView)).getChildAt(0));
		waitUntil(() -> screen() instanceof MainFragment && dialog() != null);
		click(dialog().findViewById(android.R.id.button1));
		return (MainFragment) screen();
	}

	public Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The view with this id on the screen (the dialog shown first, then the activity). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		Dialog d = dialog();
		View v = d == null ? null : d.findViewById(id);
		return (T) (v != null ? v : activity.findViewById(id));
	}

	/** The dialog shown on top, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public void click(View v) {
		assertTrue("can't click " + v, v != null && v.isShown());
		v.performClick();
		idle();
	}

	/** A finger down and up on a view that reads touches. */
	public void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	public void type(int id, String text) {
		EditText e = view(id);
		e.requestFocus();
		e.setText(text);
		idle();
	}

	public void enter(int id) {
		View v = view(id);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** The text of the last toast (the app's own toasts carry a TextView). */
	public String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on the top screen (not the pages beside it in a pager): activity, then dialog on top. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		texts(activity.getWindow().getDecorView(), out);
		if (dialog() != null) {
			texts(dialog().getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && at[0] + v.getWidth() > 0
				&& at[0] < v.getRootView().getWidth()) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the stand-ins work (real time) and the main looper run until done, 60 s at most. */
	public void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public void close() {
		if (DeviceMaster.gatewayMaster != null) {
			DeviceMaster.gatewayMaster.requestToDisconnect();
			DeviceMaster.gatewayMaster = null;
		}
		devices.close();
		gateway.close();
		services.close();
	}
}
