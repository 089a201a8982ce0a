/*
 * Covers the terms dialog on first launch and the hidden switch to engineering mode on the PIN
 * screen. toLoginScreen sets the preferences so launch opens on LoginFragment and returns the
 * title, whose colour shows the mode; tapVersion clicks the version text a given number of times.
 * The terms test relaunches to show that the closed dialog does not return.
 */
package valrario.abus.com.valrario.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTermsAndModeTest {

	private final AppTestSupport app = new AppTestSupport();

	public LoginFragmentTermsAndModeTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void theTermsShowUntilTheUserClosesThem() throws Exception {
		app.launch();
		Dialog terms = app.dialog();
		assertTrue(app.texts().contains(app.activity.getString(R.string.gdpr_terms)));
		// Back does not dismiss the terms: the dialog is not cancelable.
		terms.onBackPressed();
		assertTrue("not cancelable", terms.isShowing());
		app.click(terms.findViewById(R.id.gdprLink));
		assertEquals("https://www.vendor.example/terms", shadowOf(app.activity).getNextStartedActivity().getDataString());

		// Closing through this button ends the terms; the relaunch that follows shows no dialog,
		// so the choice is stored.
		app.click(terms.findViewById(R.id.btnGoToSettings));
		assertNull(app.dialog());
		app.launch();
		assertNull(app.dialog());
	}

	@Test
	public void tappingTheVersionSwitchesToEngineeringMode() throws Exception {
		TextView title = toLoginScreen();
		// Eleven taps: the first ten are counted and the eleventh switches, turning the title
		// yellow.
		tapVersion(11); // ten counted taps, the next one switches
		assertEquals(Color.YELLOW, title.getCurrentTextColor());
		assertTrue(app.activity.getMaster().getModeMaster().isEngineering());
	}

	@Test
	public void tapsSpreadOverMoreThanTenSecondsDontCount() throws Exception {
		TextView title = toLoginScreen();
		tapVersion(5);
		// Moving the looper clock 11 s puts the first five taps outside the ten-second window, so
		// the six after them fall short of the switch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		tapVersion(6);
		assertTrue(title.getCurrentTextColor() != Color.YELLOW);
		assertTrue(!app.activity.getMaster().getModeMaster().isEngineering());
	}

	/** Auto-login off and the terms accepted on an earlier run: the app opens on its PIN screen. */
	private TextView toLoginScreen() throws Exception {
		AppPin pin = new AppPin(RuntimeEnvironment.getApplication());
		pin.isFirstApp();
		pin.setAutoLogin(false);
		// commit writes at once, so the launch below reads the key as spelled here.
		RuntimeEnvironment.getApplication().getSharedPreferences("User_Set", 0).edit().putString("isShowUpGDRP", "true").commit();
		app.launch();
		assertTrue(app.screen() instanceof LoginFragment);
		return app.view(R.id.t1);
	}

	private void tapVersion(int times) {
		for (int i = 0; i < times; i++) {
			app.click(app.view(R.id.t2));
		}
	}
}
