/*
 * Exercises the hotkey settings pages against the gateway harness. Devices are added on
 * app.gateway, the admin pages are opened and saved through AdminSettings, and the tests then
 * inspect the last byte message of a given type that the gateway received. The panic and camera
 * pages are checked by the flags each device ends up with. The numbered hotkey pages are checked
 * by fields at fixed offsets of message type 111 and by the rows the hotkey list shows afterwards.
 * toHotkeys unlocks the admin rows first, since the Hotkey row is opened from them.
 */
package valrario.abus.com.valrario.bottom_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static valrario.abus.com.valrario.AdminSettings.u16;
import static valrario.abus.com.valrario.AdminSettings.u32;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class BottomSettingHotkeyFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public BottomSettingHotkeyFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void panicHotkeyTargetsAreSaved() throws Exception {
		int siren = app.gateway.addDevice(2, "Garden siren", "0", 0, 0);
		int lamp = app.gateway.addDevice(3, "Lamp", "0", 0, 0);
		toHotkeys();
		BottomSettingHotkeyPanicFragment panic = admin.open(R.string.panic, BottomSettingHotkeyPanicFragment.class);
		app.click(admin.row("Garden siren"));
		app.click(admin.row("Lamp"));
		app.click(admin.row("Lamp")); // ticked off again
		admin.save(panic);
		// The flags are only read once a type 22 message has reached the gateway after the save.
		admin.until(() -> app.gateway.lastSent(22) != null);
		// Only the siren keeps the value 4; the lamp, ticked twice, ends at 0.
		assertEquals(4, admin.armFlags(siren));
		assertEquals(0, admin.armFlags(lamp));
	}

	@Test
	public void recordHotkeyCamerasAreSaved() throws Exception {
		int cam = app.gateway.addDevice(13, "Porch", "0", 0, 0);
		toHotkeys();
		BottomSettingHotkeyCameraFragment page = admin.open(R.string.camera, BottomSettingHotkeyCameraFragment.class);
		app.click(admin.row("Porch"));
		admin.save(page);
		admin.until(() -> app.gateway.lastSent(22) != null);
		// The camera page leaves the value 8 on the ticked camera, unlike the panic page's 4.
		assertEquals(8, admin.armFlags(cam));
	}

	@Test
	public void hotkeyIsCreatedEditedAndDeleted() throws Exception {
		int lamp = app.gateway.addDevice(3, "Lamp", "0", 0, 0);
		toHotkeys();
		// A slot's row is titled with the Hotkey string plus its number, so this addresses slot 3.
		String slot = app.activity.getString(R.string.Hotkey) + " 3";
		BottomSettingHotkeyHotkeyFragment page = admin.open(slot, BottomSettingHotkeyHotkeyFragment.class);
		// The name field is found as the row whose edit text is shown.
		admin.row(c -> c.getEditText().isShown()).getEditText().setText("Night");
		app.click(admin.row("Lamp"));
		admin.save(page);
		admin.until(() -> admin.row("Night") != null);
		byte[] sent = app.gateway.lastSent(111);
		// The saved message carries the slot number 3 as u16 at offset 32, the value 1 at 34, and
		// the lamp's id as u32 at 48.
		assertEquals(3, u16(sent, 32));
		assertEquals(1, u16(sent, 34));
		assertEquals(lamp, u32(sent, 48));

		// edit: the lamp off the list
		admin.top(BottomSettingHotkeyFragment.class);
		// Tapping the renamed card reopens the same slot; its save is recognised by the count of
		// type 111 messages reaching 2, and 34 then reads 0 with the lamp unticked.
		app.tap(admin.row("Night"));
		page = admin.top(BottomSettingHotkeyHotkeyFragment.class);
		app.click(admin.row("Lamp"));
		admin.save(page);
		admin.until(() -> app.gateway.count(111) == 2);
		assertEquals(0, u16(app.gateway.lastSent(111), 34));

		// delete: swiped right, confirmed
		admin.top(BottomSettingHotkeyFragment.class);
		admin.until(() -> admin.row("Night") != null);
		swipe(admin.row("Night"));
		// The swipe opens a confirm dialog and button2 confirms it; the third message has 0xFFFF
		// at offset 34, and the card falls back to its slot name.
		app.click(app.dialog().findViewById(android.R.id.button2));
		admin.until(() -> app.gateway.count(111) == 3);
		assertEquals(0xFFFF, u16(app.gateway.lastSent(111), 34));
		admin.until(() -> admin.row(slot) != null);
		assertNull(admin.row("Night"));
	}

	@Test
	public void anEmptyNameKeepsTheSlotName() throws Exception {
		toHotkeys();
		String slot = app.activity.getString(R.string.Hotkey) + " 5";
		BottomSettingHotkeyHotkeyFragment page = admin.open(slot, BottomSettingHotkeyHotkeyFragment.class);
		admin.row(c -> c.getEditText().isShown()).getEditText().setText("");
		admin.save(page);
		admin.until(() -> app.gateway.lastSent(111) != null);
		// With an empty name the message starts with the slot name's own characters and still
		// carries 5 at offset 32.
		assertEquals(slot, new String(app.gateway.lastSent(111), 0, slot.length()));
		assertEquals(5, u16(app.gateway.lastSent(111), 32));
	}

	private void toHotkeys() throws Exception {
		admin.unlock();
		admin.open(R.string.Hotkey, BottomSettingHotkeyFragment.class);
	}

	private void swipe(View card) {
		// Only down and move are sent, with no up: from x=0 to half the card width plus 20, so a
		// card 300 wide is dragged to 170.
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, card.getWidth() / 2 + 20, 1, 0));
		app.idle();
	}
}
