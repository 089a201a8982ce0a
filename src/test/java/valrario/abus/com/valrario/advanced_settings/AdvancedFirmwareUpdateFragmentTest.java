package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrario.abus.com.valrario.AdminSettings.u32;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;
import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedFirmwareUpdateFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);
	/**
	 * Set only by the update test; stays null in the other test, hence the null check in tearDown.
	 */
	private GatewayStandIn older;

	/**
	 * Empty, but it must declare throws Exception because the field initializers above can throw
	 * checked exceptions, and Java allows that only when every constructor declares them.
	 */
	public AdvancedFirmwareUpdateFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
		if (older != null) {
			older.close();
		}
	}

	@Test
	public void anOlderGatewayIsUpdated() throws Exception {
		older = new GatewayStandIn(AppTestSupport.DID, AppTestSupport.CODE, AppTestSupport.ADMIN, 500, "GW-R5");
		// Registered before toFirmware, because the prompt asserted next must already be on the
		// page once it opens.
		app.devices.register(AppTestSupport.DID, older);
		View page = toFirmware();
		assertTrue(app.texts().contains(app.activity.getString(R.string.pleaseUpdateFirmware)));
		app.click(page.findViewById(R.id.layoutButton));
		String done = app.activity.getString(R.string.update_fw_complete);
		admin.until(() -> app.texts().contains(done));
		assertEquals(510, u32(older.lastSent(69), 0)); // the gateway took the whole image as 510
		assertEquals(1, older.count(71));
		// button1 is the dialog's positive button; pressing it should leave the firmware page for
		// the system list.
		app.click(app.dialog().findViewById(android.R.id.button1));
		admin.until(() -> app.screen() instanceof SelectSystemFragment);
	}

	@Test
	public void aGatewayAtTheTargetVersionIsNotUpdated() throws Exception {
		View page = toFirmware();
		assertTrue(app.texts().contains(app.activity.getString(R.string.yourFirmwareIsAlreadyNewest)));
		// isShown is false when the button or any of its parents is not visible, so a button
		// hidden in a hidden layout also passes.
		assertFalse(page.findViewById(R.id.layoutButton).isShown());
	}

	private View toFirmware() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		return admin.open(R.string.firmwareUpdate, AdvancedFirmwareUpdateFragment.class).getView();
	}
}
