/*
 * Builds an IF/THEN scenario through the admin scenario pages. It checks the link message the
 * gateway receives (type 18) and the state of the scenario row afterwards. thenLamp carries the
 * whole flow in order: open Scenarios, open the IF row by its text, press THEN +, toggle the lamp,
 * save the THEN page and then the setting page, and wait for the scenario list. A second run
 * unticks the lamp again and leaves the scenario with no action.
 */
package valrario.abus.com.valrario.bottom_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static valrario.abus.com.valrario.AdminSettings.u16;
import static valrario.abus.com.valrario.AdminSettings.u32;

import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class BottomSettingScenariosFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public BottomSettingScenariosFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void scenarioIsSetUpEnabledAndRemoved() throws Exception {
		int door = app.gateway.addDevice(5, "Front door", "0", 1, 0);
		int lamp = app.gateway.addDevice(3, "Lamp", "0", 2, 0);
		admin.unlock();
		// The IF row text is the device name, a space and a newline, then the closed-state string;
		// it must match exactly, since rows are found by their title.
		String ifClosed = "Front door \n" + app.activity.getString(R.string.Feature2_MAG_Closed);
		thenLamp(ifClosed); // IF the door closes THEN the lamp
		byte[] link = app.gateway.lastSent(18);
		// In the link message the door's id is at offset 0, the value 1 at 8, and the lamp's id at
		// 12.
		assertEquals(door, u32(link, 0));
		assertEquals(1, u32(link, 8));
		assertEquals(lamp, u32(link, 12));

		// its switch, saved
		BottomSettingScenariosFragment list = admin.top(BottomSettingScenariosFragment.class);
		admin.until(() -> admin.row(ifClosed) != null && admin.row(ifClosed).getSwitchRight().isShown());
		Switch enable = admin.row(ifClosed).getSwitchRight();
		// The switch's prior state is read so the check holds either way: unchecked before gives 1
		// at offset 4 of the type 20 message, and checked gives 0.
		boolean was = enable.isChecked();
		app.click(enable);
		admin.save(list);
		admin.until(() -> app.gateway.count(20) == 1);
		assertEquals(was ? 0 : 1, u16(app.gateway.lastSent(20), 4));

		// no action left: removed
		admin.top(BottomSettingPreferenceFragment.class);
		thenLamp(ifClosed);
		// With the lamp unticked, offset 8 reads 0 and the row's switch is no longer shown.
		assertEquals(0, u32(app.gateway.lastSent(18), 8));
		admin.until(() -> admin.row(ifClosed) != null);
		assertFalse(admin.row(ifClosed).getSwitchRight().isShown());
	}

	@Test
	public void theSunriseRowOpensNothingWithoutSunTimes() throws Exception {
		app.gateway.addSunScenario(1); // the panel's own; no location set: no sun times
		admin.unlock();
		admin.open(R.string.scenarios, BottomSettingScenariosFragment.class);
		String sunrise = app.activity.getString(R.string.Feature3_Sunrise);
		admin.until(() -> admin.row(sunrise) != null);
		app.click(admin.row(sunrise));
		// The sleep and the always-true until give the app time to act on the click; no type 21
		// message may follow, and the scenarios list must still be on top.
		Thread.sleep(300);
		admin.until(() -> true);
		assertEquals(0, app.gateway.count(21));
		admin.top(BottomSettingScenariosFragment.class);
	}

	/** Scenarios, the IF row, THEN "+", the lamp ticked (or unticked), saved on both pages. */
	private void thenLamp(String ifRow) throws Exception {
		admin.open(R.string.scenarios, BottomSettingScenariosFragment.class);
		BottomSettingScenariosSettingFragment setting = admin.open(ifRow, BottomSettingScenariosSettingFragment.class);
		app.click(AdminSettings.shown(setting.getView(), R.id.btnRight)); // THEN +
		BottomSettingScenariosSettingThenFragment then = admin.top(BottomSettingScenariosSettingThenFragment.class);
		app.click(admin.row("Lamp"));
		admin.save(then);
		admin.save(admin.top(BottomSettingScenariosSettingFragment.class));
		admin.top(BottomSettingScenariosFragment.class);
	}
}
