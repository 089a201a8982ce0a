package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedInevitabilityFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public AdvancedInevitabilityFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void inevitabilityAndItsSoundAreSaved() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		AdvancedInevitabilityFragment page = admin.open(R.string.inevitability, AdvancedInevitabilityFragment.class);
		// The rows appear only once the page has loaded, so the test waits until the sound row
		// exists before it reads its switch.
		admin.until(() -> admin.row(R.string.inevitabilitySound) != null);
		Switch sound = admin.row(R.string.inevitabilitySound).getSwitchRight();
		assertFalse(sound.isEnabled()); // only with inevitability on
		// Inevitability is switched on first so that the sound switch, disabled until then, takes
		// the next click.
		app.click(admin.row(R.string.inevitability).getSwitchRight());
		app.click(sound);
		admin.save(page);
		admin.until(() -> app.gateway.count(95) == 1);
		// Both bytes 36 and 37 of the single message 95 read 1 after both switches were turned on.
		assertEquals(1, app.gateway.lastSent(95)[36]);
		assertEquals(1, app.gateway.lastSent(95)[37]);
	}
}
