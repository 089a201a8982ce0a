/*
 * Walks the first-run path to the settings, turns auto-login off and checks that the next launch
 * asks for the PIN. A wrong PIN leaves the user on LoginFragment with a toast, while 123456, the
 * PIN on first run, opens the system list.
 */
package valrario.abus.com.valrario.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.app_configuration.AppConfigurationFragment;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public LoginFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void withAutoLoginOffTheAppOpensWithItsPin() throws Exception {
		app.launch();
		app.acceptTerms();
		// first run: default PIN, auto-login on, so the system list comes at once; the user turns auto-login off
		assertTrue(app.screen() instanceof SelectSystemFragment);
		app.click(app.view(R.id.btnActionbarRight));
		assertTrue(app.screen() instanceof AppConfigurationFragment);
		// This one switch is the only change; because of it the relaunch opens on LoginFragment.
		app.click(app.view(R.id.switchAutoLogin));

		app.launch();
		assertTrue(app.screen() instanceof LoginFragment);
		app.type(R.id.etAppPin, "654321");
		// Typing alone submits nothing; the enter action on the field starts the check.
		app.enter(R.id.etAppPin);
		assertEquals(app.activity.getString(R.string.wrong_pin), app.toast());
		assertTrue(app.screen() instanceof LoginFragment);

		app.type(R.id.etAppPin, "123456");
		app.enter(R.id.etAppPin);
		assertTrue(app.screen() instanceof SelectSystemFragment);
	}
}
