package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSecurityFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);
	/**
	 * Set by toSecurity and read by fill, so fill and expect need toSecurity to have run first.
	 */
	private AdvancedSecurityFragment page;

	public AdvancedSecurityFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void securityAndAdminCodesAreChanged() throws Exception {
		toSecurity();
		fill(AppTestSupport.CODE, "864201", "864201", AppTestSupport.ADMIN, "2468", "2468");
		String done = app.activity.getString(R.string.change_security_code_success);
		admin.until(() -> done.equals(app.toast()));
		// Both codes travel in one message 59.
		assertEquals(1, app.gateway.count(59));
		// The stored system for the test ID now holds the new security code, so the app's saved
		// code follows the change.
		assertEquals("864201", SystemBundleHandler.getInstance().getSystem(app.activity, AppTestSupport.DID).getPwd());
	}

	@Test
	public void mismatchesShortAndDefaultCodesAreRefusedAndPartialResultsTold() throws Exception {
		toSecurity();
		expect(R.string.pwd_inconsist, AppTestSupport.CODE, "864201", "864202", "", "", "");
		// An old code given without a new one counts as a mismatch too.
		expect(R.string.pwd_inconsist, AppTestSupport.CODE, "", "", "", "", ""); // old without new
		expect(R.string.pwd_inconsist, "", "", "", AppTestSupport.ADMIN, "2468", "2469");
		// "86420" has five digits and is refused as too short.
		expect(R.string.min_security_code, AppTestSupport.CODE, "86420", "86420", "", "", "");
		// "123456" is refused as an invalid code.
		expect(R.string.security_invalid, AppTestSupport.CODE, "123456", "123456", "", "", "");
		// None of the refused attempts above sent a message 59.
		assertEquals(0, app.gateway.count(59));
		// the gateway takes the security code but not the admin code (wrong old one)
		expect(R.string.security_set, AppTestSupport.CODE, "864201", "864201", "9999", "2468", "2468");
	}

	private void toSecurity() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		page = admin.open(R.string.security_setup, AdvancedSecurityFragment.class);
	}

	private void expect(int toast, String... codes) throws Exception {
		// Clears earlier toasts so the wait below matches only the toast from this save.
		ShadowToast.reset();
		fill(codes);
		String text = app.activity.getString(toast);
		admin.until(() -> text.equals(app.toast()));
	}

	/** Old, new, confirm security code, then old, new, confirm admin code; save. */
	private void fill(String... codes) {
		// The order matches fill's javadoc, and codes must hold at least six entries or the loop
		// runs past its end.
		EditText[] f = { page.etOldSecCode, page.etNewSecCode, page.etConfSecCode, page.etOldPwd, page.etNewPwd, page.etConfPwd };
		for (int i = 0; i < f.length; i++) {
			f[i].setText(codes[i]);
		}
		admin.save(page);
	}
}
