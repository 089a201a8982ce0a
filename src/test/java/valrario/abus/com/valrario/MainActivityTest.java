/*
 * Drives the launcher activity under Robolectric through process start, the intro's permission
 * flow, network loss and debug logging, each test working through its own AppTestSupport. The
 * start helper launches the activity and checks the intro is shown. The answer helper replies to
 * the latest permission request as the user would. The network helper swaps the connectivity
 * shadow's state and then broadcasts the change. Waits go through app.waitUntil or app.idle, so
 * queued main-looper work runs before each assertion.
 */
package valrario.abus.com.valrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import valrario.abus.com.valrario.intro.IntroFragment;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The three permissions the intro asks for together; answer checks that each request carries
	 * exactly this many.
	 */
	private static final String[] ASKED = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
	private final AppTestSupport app = new AppTestSupport();

	public MainActivityTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void theProcessStartKeepsTheEmailNoticeFlag() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		// A fresh app must start with the flag unset, otherwise the later true reading would prove
		// nothing.
		assertFalse(CommonUtilities.getInstance().isEmailVerifyNotified());
		CommonUtilities.getInstance().setEmailVerifyNotified("true");
		RuntimeEnvironment.getApplication().onCreate(); // the next process start
		assertTrue(CommonUtilities.getInstance().isEmailVerifyNotified());
	}

	@Test
	public void theIntroWaitsUntilTheUserGrantsThePermissions() throws Exception {
		MainActivity activity = start();
		assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) activity.findViewById(R.id.t2)).getText().toString());
		for (String p : ASKED) {
			// Set for every asked permission, so the denial below counts as one the user may be
			// asked about again; the next test leaves it unset and is sent to the settings
			// instead.
			shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		}
		ShadowActivity.PermissionsRequest first = answer(activity, false);
		// The denial must not raise a new request at once: the last request is still the one just
		// answered.
		assertSame(first, shadowOf(activity).getLastRequestedPermission());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// asked again a second later: the reason first, then the system's question
		assertTrue(app.texts().contains("This app may not work correctly with out the requested permissions."));
		// Accepting the reason dialog raises the system request again, and this time answer grants
		// it.
		app.click(app.dialog().findViewById(android.R.id.button1));
		answer(activity, true);
		app.waitUntil(() -> app.screen() instanceof SelectSystemFragment);
	}

	@Test
	public void deniedForGoodTheUserIsSentToTheAppSettings() throws Exception {
		MainActivity activity = start();
		answer(activity, false);
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// The settings screen is started for a result with this request code, so its result can be
		// handed back to the activity below.
		assertEquals(16061, settings.requestCode);
		// Real time passes, not just looper time, to show that the intro does not move on by
		// itself while the permissions stay denied.
		Thread.sleep(2500);
		app.idle();
		assertTrue(app.screen() instanceof IntroFragment);

		// granted in the settings, back in the app
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
		// Coming back from the settings with the permissions granted must be enough to leave the
		// intro.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		app.waitUntil(() -> app.screen() instanceof SelectSystemFragment);
	}

	@Test
	public void losingTheNetworkReturnsToTheSystemListUntilItIsBack() throws Exception {
		app.toMainScreen();
		long end = System.currentTimeMillis() + 1000; // the main screen's first answers (zones, hotkeys) come in
		app.waitUntil(() -> System.currentTimeMillis() > end);
		network(false);
		String noNetwork = app.activity.getString(R.string.no_network);
		app.waitUntil(() -> app.screen() instanceof SelectSystemFragment && app.dialog() != null);
		assertTrue(app.texts().contains(noNetwork));
		// Every gateway session must be closed while the app is offline.
		app.waitUntil(() -> app.gateway.sessions() == 0);

		network(true);
		app.waitUntil(() -> app.dialog() == null);
	}

	@Test
	public void debugModeRecordsTheLogIntoTheAppsFolder() throws Exception {
		// commit writes synchronously, so the flag is stored before the launch below starts the
		// app.
		RuntimeEnvironment.getApplication().getSharedPreferences("User_Set", Context.MODE_PRIVATE).edit()
				.putString("DebugMode", "true").commit();
		app.launch();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "valrario").isDirectory());
	}

	private MainActivity start() throws Exception {
		// The package's own launch intent starts the activity as the home screen would; setup runs
		// it from creation to visible.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		app.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		app.activity = (MainActivity) app.controller.get();
		assertTrue(app.screen() instanceof IntroFragment);
		return app.activity;
	}

	/** The system's permission question, answered by the user. */
	private ShadowActivity.PermissionsRequest answer(MainActivity activity, boolean grant) {
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(ASKED.length, asked.requestedPermissions.length);
		if (grant) {
			// Granted in the shadow before the callback, so any permission check the activity
			// makes inside it sees the new state.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		}
		int[] results = new int[ASKED.length];
		// 0 and -1 are PackageManager's granted and denied codes, applied alike to every asked
		// permission.
		Arrays.fill(results, grant ? 0 : -1);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		app.idle();
		return asked;
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, state);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null); // null drops every network
		// The same info serves as the active network and as the Wi-Fi entry, so both kinds of
		// lookup agree.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// The shadow setters only change state; this broadcast is what lets the app's connectivity
		// receivers notice.
		app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.idle();
	}
}
