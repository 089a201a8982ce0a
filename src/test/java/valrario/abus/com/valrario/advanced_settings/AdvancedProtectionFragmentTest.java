package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedProtectionFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public AdvancedProtectionFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void armAndPartArmTablesAndTheExitDelayAreSaved() throws Exception {
		// addDevice returns the id that armFlags takes later.
		int door = app.gateway.addDevice(5, "Front door", "0", 1, 0);
		int pir = app.gateway.addDevice(4, "Hall", "0", 0, 0);
		toProtection();
		AdvancedArmFragment arm = admin.open(R.string.arm, AdvancedArmFragment.class);
		app.click(admin.row("Front door"));
		app.click(admin.row(R.string.sec20));
		app.click(admin.row(R.string.acousticalSignal));
		admin.save(arm);
		// One save of the arm page sends two messages, 22 and 65, so the wait covers both before
		// anything is read.
		admin.until(() -> app.gateway.count(22) == 1 && app.gateway.count(65) == 1);
		assertEquals(1, admin.armFlags(door));
		// Hall was not chosen on the arm page, so its flags stay 0.
		assertEquals(0, admin.armFlags(pir));
		byte[] exit = app.gateway.lastSent(65);
		// 20 comes from the sec20 row, and exit[1] reads 1 after the acoustic-signal row was
		// clicked.
		assertEquals(20, exit[0]);
		assertEquals(1, exit[1]);

		admin.top(AdvancedProtectionFragment.class);
		AdvancedPartArmFragment part = admin.open(R.string.partarm, AdvancedPartArmFragment.class);
		app.click(admin.row("Hall"));
		admin.save(part);
		// The part-arm save sends a second message 22. The door keeps 1 from the arm page and the
		// hall gets 2, so saving one page leaves the other page's flags in place.
		admin.until(() -> app.gateway.count(22) == 2);
		assertEquals(1, admin.armFlags(door));
		assertEquals(2, admin.armFlags(pir));
	}

	@Test
	public void entryDelayIsSaved() throws Exception {
		toProtection();
		AdvancedDisArmFragment disarm = admin.open(R.string.Disarm, AdvancedDisArmFragment.class);
		app.click(admin.row(R.string.sec60));
		admin.save(disarm);
		admin.until(() -> app.gateway.count(64) == 1);
		// The sec60 row gives 60 in byte 0 of message 64.
		assertEquals(60, app.gateway.lastSent(64)[0]);
	}

	@Test
	public void twentyFourHourAlarmDevicesAreSaved() throws Exception {
		int smoke = app.gateway.addDevice(9, "Kitchen smoke", "0", 0, 0);
		toProtection();
		Advanced24hAlarmFragment h24 = admin.open(R.string.Feature6_24h_Alarm, Advanced24hAlarmFragment.class);
		app.click(admin.row("Kitchen smoke"));
		admin.save(h24);
		admin.until(() -> app.gateway.count(22) == 1);
		// Only the 24-hour page was saved, so the smoke device's flags read 16.
		assertEquals(16, admin.armFlags(smoke));
	}

	private void toProtection() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		admin.open(R.string.change_protection_level, AdvancedProtectionFragment.class);
	}
}
