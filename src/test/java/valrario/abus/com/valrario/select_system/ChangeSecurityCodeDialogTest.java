package valrario.abus.com.valrario.select_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.main.MainFragment;

/**
 * Checks the dialog that asks for a new security code when a stored system still has the code
 * "123456". The constructor registers fresh under NEW_DID and points app.devices at it. connect
 * stores the system with that code, launches the app, accepts the terms, taps the system's card
 * and waits for ChangeSecurityCodeDialog. One test saves a valid code and expects the main screen
 * and the new stored password. The other checks the input limits and each refused save.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeSecurityCodeDialogTest {

	/**
	 * Four letters, six digits and five letters, the form Tools.checkDidValid accepts.
	 */
	private static final String NEW_DID = "ABCD-654321-EFGHI";
	private final AppTestSupport app = new AppTestSupport();
	/** A gateway fresh from the factory: its security code is still the default. */
	private final GatewayStandIn fresh = new GatewayStandIn(NEW_DID, "123456", AppTestSupport.ADMIN, 510, "GW-R5");

	public ChangeSecurityCodeDialogTest() throws Exception {
		app.devices.register(NEW_DID, fresh);
		app.devices.pointAt(NEW_DID);
	}

	@After
	public void tearDown() {
		app.close();
		// fresh is built here and not by app, so it is closed separately.
		fresh.close();
	}

	@Test
	public void theDefaultCodeMustBeChangedBeforeTheSystemOpens() throws Exception {
		connect();
		app.type(R.id.newCode, "Home-42");
		app.type(R.id.confirmCode, "Home-42");
		app.click(app.view(R.id.btnSave));
		app.waitUntil(() -> app.screen() instanceof MainFragment);
		assertEquals("Home-42", SystemBundleHandler.getInstance().getSystem(app.activity, NEW_DID).getPwd());
	}

	@Test
	public void theNewCodeFollowsTheRules() throws Exception {
		Dialog dialog = connect();
		// Back must leave the dialog showing, so the code has to be changed before anything else.
		dialog.onBackPressed();
		assertTrue("not cancelable", dialog.isShowing());
		// The single space makes the whole input refused, so the field stays empty instead of
		// keeping the digits.
		app.type(R.id.newCode, "12 345678"); // a space is no code character
		assertEquals("", text(R.id.newCode));
		// Thirteen digits are cut to the first twelve, so the length cap trims the input rather
		// than refusing all of it.
		app.type(R.id.newCode, "1234567890123");
		assertEquals("123456789012", text(R.id.newCode));

		// Three refusals in turn: five characters are too short, the two entries differ, and the
		// default code itself is not accepted.
		save("12345", "12345");
		assertEquals(app.activity.getString(R.string.min_security_code), app.toast());
		save("246810", "246811");
		assertEquals(app.activity.getString(R.string.security_must_be_the_same), app.toast());
		save("123456", "123456");
		assertEquals(app.activity.getString(R.string.security_invalid), app.toast());
		// After the refusals the same dialog is still open and the stored password is still the
		// default one.
		assertSame(dialog, app.dialog());
		assertEquals("123456", SystemBundleHandler.getInstance().getSystem(app.activity, NEW_DID).getPwd());
	}

	/** The new gateway stored with its default code, its card tapped: the app asks for a new code. */
	private Dialog connect() throws Exception {
		app.storeSystem(NEW_DID, "New", "123456");
		app.launch();
		app.acceptTerms();
		app.tap(((ViewGroup) app.view(R.id.gridView)).getChildAt(0));
		// The connection is made asynchronously, so the test waits for the dialog to appear.
		app.waitUntil(() -> app.dialog() instanceof ChangeSecurityCodeDialog);
		return app.dialog();
	}

	private void save(String code, String confirm) {
		app.type(R.id.newCode, code);
		app.type(R.id.confirmCode, confirm);
		app.click(app.view(R.id.btnSave));
	}

	private String text(int id) {
		return app.<EditText>view(id).getText().toString();
	}
}
