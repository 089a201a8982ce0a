/*
 * Opens the About page through the unlocked admin settings and checks the versions it shows. It
 * then uses the page's hidden clear and reset buttons and counts what the gateway received.
 */
package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedAboutTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public AdvancedAboutTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void aboutShowsTheVersionsAndSixTapsOnTheFirmwareOpenClearAndReset() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		View about = admin.open(R.string.about, AdvancedAbout.class).getView();
		// The page fills in asynchronously, so the test waits for both values before reading the
		// rest.
		admin.until(() -> app.texts().contains("510") && app.texts().contains(AppTestSupport.DID));
		assertTrue(app.texts().contains("1.0.0.0")); // the MCU version

		View fw = about.findViewById(R.id.tvInfoFW);
		// Five taps on the firmware line leave the reset button hidden; the sixth tap reveals it.
		for (int i = 0; i < 5; i++) {
			app.click(fw);
		}
		assertFalse(about.findViewById(R.id.btnReset).isShown());
		app.click(fw);
		app.click(about.findViewById(R.id.btnClearEvents));
		// Clearing the events must reach the gateway exactly once.
		admin.until(() -> app.gateway.count(17) == 1);

		app.click(about.findViewById(R.id.btnReset));
		// A reset leaves the system and returns to the list of systems.
		admin.until(() -> app.screen() instanceof SelectSystemFragment);
		assertEquals(1, app.gateway.count(51));
	}
}
