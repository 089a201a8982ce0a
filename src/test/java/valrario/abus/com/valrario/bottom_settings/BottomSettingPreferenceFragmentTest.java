/*
 * Checks the admin unlock and the log-out of the bottom-settings preference page through the
 * visible UI. Rows are found by a predicate over every shown CusRelativeLayout in the window, so
 * rows that are hidden count as absent. unlock types into the row whose password field is visible
 * and clicks the row with cusID 101. toPreferences waits for the gateway to report its sub-devices
 * before it opens the page, then waits for the log-out row.
 */
package valrario.abus.com.valrario.bottom_settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;

@RunWith(RobolectricTestRunner.class)
public class BottomSettingPreferenceFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public BottomSettingPreferenceFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void theAdminPasswordUnlocksTheAdminRows() throws Exception {
		toPreferences();
		unlock(AppTestSupport.ADMIN);
		// The components row is waited for first; the other admin rows are then expected at once,
		// and the password row must be gone.
		app.waitUntil(() -> row(title(R.string.components)) != null);
		for (int r : new int[] { R.string.Hotkey, R.string.scenarios, R.string.schedules, R.string.advancedSystemSettings }) {
			assertTrue(row(title(r)) != null);
		}
		assertNull(row(c -> c.getPasswdText().isShown()));
	}

	@Test
	public void anEmptyPasswordIsNotSentAndAWrongOneIsRefused() throws Exception {
		toPreferences();
		ShadowToast.reset();
		unlock("");
		// An empty password must produce no toast at all; with no event to wait for, the test
		// sleeps, idles, and then checks that none appeared.
		Thread.sleep(500);
		app.idle();
		assertNull(app.toast());
		unlock("2468");
		String wrong = app.activity.getString(R.string.wrong_admin_pwd);
		app.waitUntil(() -> wrong.equals(app.toast()));
		// After the wrong_admin_pwd toast the admin rows stay hidden and the password field is
		// still shown.
		assertNull(row(title(R.string.components)));
		assertTrue(row(c -> c.getPasswdText().isShown()) != null);
	}

	@Test
	public void logOutReturnsToTheSystemList() throws Exception {
		toPreferences();
		app.click(row(title(R.string.logOut)));
		// the session to the gateway is closed and the app drops it
		app.waitUntil(() -> app.screen() instanceof SelectSystemFragment && DeviceMaster.gatewayMaster.getGateway() == null);
		assertNull(app.activity.getMaster().getFragmentMaster().back()); // history cleared: back leaves the app
	}

	private void toPreferences() throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
		app.click(app.view(R.id.btnBottomSettings));
		app.waitUntil(() -> row(title(R.string.logOut)) != null);
	}

	private void unlock(String password) {
		row(c -> c.getPasswdText().isShown()).getPasswdText().setText(password);
		// The row with cusID 101 is the one clicked to submit the typed password.
		app.click(row(c -> c.getCusID() == 101));
	}

	private Predicate<CusRelativeLayout> title(int text) {
		String s = app.activity.getString(text);
		// The title string is resolved once, when the predicate is built, and is compared with
		// each row's title text.
		return c -> s.contentEquals(c.getTvTitle().getText());
	}

	/** The shown settings row that matches. */
	private CusRelativeLayout row(Predicate<CusRelativeLayout> p) {
		return find(app.activity.getWindow().getDecorView(), p);
	}

	private static CusRelativeLayout find(View v, Predicate<CusRelativeLayout> p) {
		// isShown is false for any view with a hidden ancestor, so a hidden branch is cut off
		// whole and rows of pages not on screen never match.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof CusRelativeLayout && p.test((CusRelativeLayout) v)) {
			return (CusRelativeLayout) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CusRelativeLayout c = find(((ViewGroup) v).getChildAt(i), p);
			if (c != null) {
				return c;
			}
		}
		return null;
	}
}
