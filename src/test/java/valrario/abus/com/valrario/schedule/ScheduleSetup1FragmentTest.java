package valrario.abus.com.valrario.schedule;

import static org.junit.Assert.assertEquals;
import static valrario.abus.com.valrario.AdminSettings.u16;
import static valrario.abus.com.valrario.AdminSettings.u32;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;

/**
 * Drives the schedule screens under Robolectric. toNewSchedule adds a lamp to app.gateway, unlocks
 * admin mode and opens the new-schedule form from the lamp's list, and addTuesdaySchedule fills
 * that form in and saves it. The tests then read the bytes the app recorded under 46 on
 * app.gateway with u16 and u32 at fixed offsets: the lamp at 0, the random flag at 6, the day at
 * 8, the start and end minutes at 10 and 12, and on or off at 14. Each test gets its own app,
 * which tearDown closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSetup1FragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);
	/**
	 * Set by toNewSchedule, so a test must run it before comparing offset 0 of a sent record with
	 * this value.
	 */
	private int lamp;

	public ScheduleSetup1FragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void scheduleIsAddedSwitchedOnAndDeleted() throws Exception {
		ScheduleSetup1Fragment list = addTuesdaySchedule();
		byte[] s = app.gateway.lastSent(46);
		assertEquals(lamp, u32(s, 0));
		assertEquals(2, u16(s, 8)); // Tuesday
		// Times travel as minutes since midnight: 07:30 gives 7 * 60 + 30 = 450 and 08:15 gives 8
		// * 60 + 15 = 495.
		assertEquals(450, u16(s, 10));
		assertEquals(495, u16(s, 12));

		app.click(list.getView().findViewById(R.id.btnSwitch));
		// The switch sends a second record under 46, and the send completes asynchronously, so the
		// test waits for the count before reading it.
		admin.until(() -> app.gateway.count(46) == 2);
		// s is the record taken before the switch was tapped, so here it still shows the state the
		// schedule was saved with.
		assertEquals(0, u16(s, 14)); // a new one is off
		assertEquals(1, u16(app.gateway.lastSent(46), 14));

		View card = ((ViewGroup) list.getView().findViewById(R.id.main)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The touch goes down at x = 1 and moves to 20 px past the middle of the card; this swipe
		// is what raises the dialog read below.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, card.getWidth() / 2 + 20, 1, 0));
		// Runs pending UI work so that the dialog raised by the swipe is showing before
		// app.dialog() looks it up.
		app.idle();
		// button2 is the dialog's negative button, and tapping it is what leads to one record
		// under 47 and the 07:30 card leaving the list.
		app.click(app.dialog().findViewById(android.R.id.button2));
		admin.until(() -> app.gateway.count(47) == 1 && !app.texts().contains("07:30"));
	}

	@Test
	public void aScheduleWithNoDayOrEndingBeforeItStartsIsRefused() throws Exception {
		// An end time is set but no day is chosen, so the first save must be refused with the
		// wrong_schedule toast.
		toNewSchedule();
		time(R.string.endTime, 8, 15);
		admin.save(admin.top(ScheduleSetup2Fragment.class)); // no day
		String wrong = app.activity.getString(R.string.wrong_schedule);
		admin.until(() -> wrong.equals(app.toast()));

		// The right action-bar button of the list opens a new form again.
		app.click(((ActionBarNormal) admin.top(ScheduleSetup1Fragment.class).getView().findViewById(R.id.actionBar)).getRightButton());
		admin.top(ScheduleSetup2Fragment.class);
		// This time a day is chosen but the start of 09:00 comes after the end of 08:15, so only
		// the order of the times is wrong.
		time(R.string.startTime, 9, 0);
		time(R.string.endTime, 8, 15);
		app.click(admin.row("Monday"));
		// Clears the earlier toast so that the next wait cannot pass on the message left from the
		// first refusal.
		org.robolectric.shadows.ShadowToast.reset();
		admin.save(admin.top(ScheduleSetup2Fragment.class));
		admin.until(() -> wrong.equals(app.toast()));
		// Neither refused save sent a record.
		assertEquals(0, app.gateway.count(46));
	}

	@Test
	public void editingAScheduleKeepsItsRandomFlag() throws Exception {
		ScheduleSetup1Fragment list = addTuesdaySchedule();
		// Changes byte 6 of the record app.gateway holds, so the schedule comes back with it set
		// when the list fetches its schedules again.
		app.gateway.lastSent(46)[6] = 1; // the gateway's record has random auto-off set

		app.click(((ActionBarNormal) list.getView().findViewById(R.id.actionBar)).getLeftButton());
		admin.top(ScheduleFragment.class);
		list = admin.open("Lamp", ScheduleSetup1Fragment.class); // fetched again
		ViewGroup cards = list.getView().findViewById(R.id.main);
		// Waits for layout because the tap position comes from the card's width; with a width of 0
		// the tap would land at x = 0.
		admin.until(() -> cards.getChildCount() == 1 && cards.getChildAt(0).getWidth() > 0);
		View card = cards.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point with no move make a tap, which opens the card in the
		// edit form instead of swiping it.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, card.getWidth() / 2, 1, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, card.getWidth() / 2, 1, 0));
		admin.save(admin.top(ScheduleSetup2Fragment.class));
		admin.until(() -> app.gateway.count(46) == 2);
		// The end time is still 495 and the byte at 6 is still 1, so the edit sent back the random
		// value it had fetched.
		assertEquals(495, u16(app.gateway.lastSent(46), 12));
		assertEquals(1, u16(app.gateway.lastSent(46), 6));
	}

	/** A Tuesday schedule from 07:30 to 08:15 added to the lamp; its list once it shows the times and day. */
	private ScheduleSetup1Fragment addTuesdaySchedule() throws Exception {
		ScheduleSetup1Fragment list = toNewSchedule();
		time(R.string.startTime, 7, 30);
		time(R.string.endTime, 8, 15);
		app.click(admin.row("Tuesday"));
		admin.save(admin.top(ScheduleSetup2Fragment.class));
		admin.top(ScheduleSetup1Fragment.class);
		// The list shows Tuesday as "TU".
		admin.until(() -> app.texts().contains("07:30") && app.texts().contains("08:15") && app.texts().contains("TU"));
		return list;
	}

	/** Schedules, the lamp, "+". */
	private ScheduleSetup1Fragment toNewSchedule() throws Exception {
		// Keeps the id addDevice returns for the check at offset 0.
		lamp = app.gateway.addDevice(3, "Lamp", "0", 2, 0);
		admin.unlock();
		admin.open(R.string.schedules, ScheduleFragment.class);
		ScheduleSetup1Fragment list = admin.open("Lamp", ScheduleSetup1Fragment.class);
		app.click(((ActionBarNormal) list.getView().findViewById(R.id.actionBar)).getRightButton());
		admin.top(ScheduleSetup2Fragment.class);
		return list;
	}

	/**
	 * Taps the row labelled by the string resource row, sets its TimePickerDialog to h:m and
	 * confirms it; the cast fails if the row opens any other dialog.
	 */
	private void time(int row, int h, int m) {
		app.click(admin.row(row));
		TimePickerDialog d = (TimePickerDialog) app.dialog();
		d.updateTime(h, m);
		app.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}
}
