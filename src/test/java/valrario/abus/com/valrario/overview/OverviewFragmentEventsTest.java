/*
 * Each test brings the app to its main screen with the arm icons shown, then has the gateway add a
 * device or report an event. It then waits until the expected dialog, toast, status line or
 * gateway counter follows. The status helper builds the status line as the app name plus a state
 * string. waitForText returns the open dialog once it carries a text, and toasted searches every
 * toast shown so far.
 */
package valrario.abus.com.valrario.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.alarm.AlarmFragment;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.rooms.RoomStatusFragment;
import valrario.abus.com.valrario.tools.Tools;

/** The main panel's answers to what the gateway reports: open doors, entry delay, door open, troubles, test mode. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentEventsTest {

	/**
	 * A door added with state UNLOCK shows as open, which leads to the open-door question and the
	 * trouble card below.
	 */
	private static final int DOOR = 5, UNLOCK = 2;
	private final AppTestSupport app = new AppTestSupport();

	public OverviewFragmentEventsTest() throws Exception {
	}

	@After
	public void tearDown() {
		MainFragment.isAlarmFlag = false; // static: an alarm left up would hold the next test's screens
		app.close();
	}

	@Test
	public void armingWithADoorOpenAsksAndArmsAnyway() throws Exception {
		// The door counts for full arming here, so tapping arm must bring up the question.
		app.gateway.addDevice(DOOR, "Front door", "2", UNLOCK, 1);
		toSwitch();
		app.click(app.view(R.id.iconRight));
		Dialog asked = waitForText(R.string.info_inevitability_dialog_message);
		// Not cancelable: back or an outside touch can't dismiss it, only its buttons.
		assertFalse(shadowOf(asked).isCancelable());
		app.click(asked.findViewById(android.R.id.button1)); // Arm anyway
		app.waitUntil(() -> app.gateway.getArmState() == 1 && toasted(app.activity.getString(R.string.system_is_now_armed)));
	}

	@Test
	public void abortingTheOpenDoorQuestionLeavesTheSystemDisarmed() throws Exception {
		app.gateway.addDevice(DOOR, "Front door", "2", UNLOCK, 2); // in the part-arm list only
		toSwitch();
		app.click(app.view(R.id.iconRight)); // arming: the door doesn't count
		app.waitUntil(() -> app.gateway.getArmState() == 1 && toasted(app.activity.getString(R.string.system_is_now_armed))
				&& app.gateway.count(501) == 2); // the app has its answer, and the open-door check that the answer starts is done
		app.click(app.view(R.id.iconMid));
		app.waitUntil(() -> app.gateway.getArmState() == 0 && app.texts().contains(status(R.string.isReadyToArm)));
		app.click(app.view(R.id.iconLeft)); // part-arming: it does
		Dialog asked = waitForText(R.string.info_inevitability_dialog_message);
		app.click(asked.findViewById(android.R.id.button2)); // Abort
		// Abort must reach the gateway as one 503 and close the dialog; the status and arm state
		// must then still read disarmed.
		app.waitUntil(() -> app.gateway.count(503) == 1 && app.dialog() == null);
		assertTrue(app.texts().contains(status(R.string.isReadyToArm)));
		assertEquals(0, app.gateway.getArmState());
	}

	@Test
	public void aTapOnTheKnobLeavesTheSystemDisarmed() throws Exception {
		toSwitch();
		app.waitUntil(() -> app.view(R.id.btnSwitch).isShown() && app.texts().contains(status(R.string.isReadyToArm)));
		assertTrue(app.view(R.id.switchBackground).getWidth() > 0); // laid out: the knob sits in the middle third
		app.tap(app.view(R.id.btnSwitch)); // down and up, never dragged
		app.waitUntil(() -> app.gateway.count(25) + app.gateway.count(24) > 0); // disarm or arm sent
		// Whichever command was sent, the gateway ends disarmed.
		assertEquals(0, app.gateway.getArmState());
		assertTrue(app.texts().contains(status(R.string.isReadyToArm)));
	}

	@Test
	public void disarmingInTheEntryDelayReachesTheGateway() throws Exception {
		app.gateway.report(33, 1); // armed at the keypad
		toSwitch();
		app.waitUntil(() -> app.texts().contains(status(R.string.isArmed)));
		app.gateway.report(28, 4); // someone came in
		// The entry-delay dialog offers Disarm as its positive button.
		Dialog delay = waitForText(R.string.entryDelay);
		app.click(delay.findViewById(android.R.id.button1)); // Disarm
		app.waitUntil(() -> app.gateway.getArmState() == 0 && app.dialog() == null
				&& app.texts().contains(status(R.string.isReadyToArm)));
	}

	@Test
	public void anEntryDelayDuringAnAlarmShowsNoCountdown() throws Exception {
		app.gateway.report(33, 1);
		toSwitch();
		app.gateway.report(31, 0x12); // the siren sounds: the alarm screen comes up
		app.waitUntil(() -> AlarmFragment.me != null && AlarmFragment.me.isResumed());
		app.gateway.report(28, 4);
		// There is no condition to wait on for something that must not appear, so the test sleeps
		// a second and runs pending work before checking.
		Thread.sleep(1000);
		app.idle();
		assertFalse(app.texts().contains(app.activity.getString(R.string.entryDelay)));
	}

	@Test
	public void anOpenedDoorDisarmsTheSystem() throws Exception {
		app.gateway.report(33, 1);
		toSwitch();
		app.waitUntil(() -> app.texts().contains(status(R.string.isArmed)));
		// The app answers by disarming, and its toast is matched as a literal string, not a
		// resource.
		app.gateway.report(29, 1);
		app.waitUntil(() -> app.gateway.getArmState() == 0 && toasted("Door is Opened.")
				&& app.texts().contains(status(R.string.isReadyToArm)));
	}

	@Test
	public void recordAndPanicButtonsReachTheGateway() throws Exception {
		toSwitch();
		app.tap(app.view(R.id.btnRecord));
		// Each record tap must reach the gateway exactly once; panic must then put it in state
		// 0x12 and bring up the alarm screen.
		app.waitUntil(() -> app.gateway.count(80) == 1);
		app.tap(app.view(R.id.btnPanic));
		app.waitUntil(() -> app.gateway.getArmState() == 0x12 && AlarmFragment.me != null && AlarmFragment.me.isResumed());
	}

	@Test
	public void anOpenDoorShowsATroubleCardLeadingToItsRoom() throws Exception {
		app.gateway.addDevice(DOOR, "Front door", "2", UNLOCK, 0);
		toSwitch();
		ViewGroup troubles = app.view(R.id.troubleLayout);
		app.waitUntil(() -> troubles.isShown() && troubles.getChildCount() == 1
				&& app.texts().contains("Front door") && app.texts().contains(app.activity.getString(R.string.Feature2_MAG_Open)));
		// The only card leads to the door's room screen, titled by its location "2".
		app.click(troubles.getChildAt(0));
		app.waitUntil(() -> room() != null && room().isResumed());
		assertTrue(app.texts().contains(Tools.fromRoomString("2")));
	}

	@Test
	public void aClosedDoorTakesItsTroubleCardAway() throws Exception {
		// addDevice returns the id that trigger uses for this device.
		int door = app.gateway.addDevice(DOOR, "Front door", "2", UNLOCK, 0);
		toSwitch();
		ViewGroup troubles = app.view(R.id.troubleLayout);
		app.waitUntil(() -> troubles.isShown() && app.texts().contains("Front door"));
		app.gateway.trigger(door, 1); // closed
		app.waitUntil(() -> !troubles.isShown() && !app.texts().contains("Front door"));
	}

	@Test
	public void anActivePowerSwitchIsTurnedOffFromTheOverview() throws Exception {
		app.gateway.addDevice(3, "Lamp", "0", 1, 0); // on
		toSwitch();
		ViewGroup active = app.view(R.id.listBottom);
		app.waitUntil(() -> active.getChildCount() == 1 && app.texts().contains("Lamp"));
		// The row's right button switches the lamp off; the gateway must count one 43 and the row
		// must leave the active list.
		app.click(active.getChildAt(0).findViewById(R.id.btnRight));
		app.waitUntil(() -> app.gateway.count(43) == 1 && active.getChildCount() == 0 && !app.texts().contains("Lamp"));
	}

	@Test
	public void inTestModeTheSensorsReportsAreListedButLostSignalsAreNot() throws Exception {
		int pir = app.gateway.addDevice(4, "Hall", "0", 0, 0);
		app.gateway.report(33, 6); // test mode, set at the keypad
		app.toMainScreen();
		app.waitUntil(() -> app.texts().contains(app.activity.getString(R.string.test_mode)));
		app.gateway.trigger(pir, 0xA2); // supervision
		app.gateway.trigger(pir, 1); // motion
		ListView list = app.view(R.id.listViewMain);
		app.waitUntil(() -> list.isShown() && app.texts().contains("Hall")
				&& app.texts().contains(app.activity.getString(R.string.status_motion)));
		// Only the motion report is listed; the supervision report adds no entry.
		assertEquals(1, list.getAdapter().getCount());
		// The arm switch is hidden while in test mode.
		assertFalse(app.view(R.id.switchLayout).isShown());
	}

	private RoomStatusFragment room() {
		Fragment f = app.activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainSubContainer);
		// Null until the room screen sits in the sub container, so waits can call it before it
		// exists.
		return f instanceof RoomStatusFragment ? (RoomStatusFragment) f : null;
	}

	private void toSwitch() throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> app.view(R.id.iconRight) != null && app.view(R.id.iconRight).isShown());
	}

	private String status(int res) {
		return app.activity.getString(R.string.valrario) + " " + app.activity.getString(res);
	}

	private Dialog waitForText(int res) throws Exception {
		String text = app.activity.getString(res);
		// Both the dialog and the text must be present, so a dialog from an earlier step doesn't
		// count.
		app.waitUntil(() -> app.dialog() != null && app.texts().contains(text));
		return app.dialog();
	}

	/** Whether the app showed this toast at any time. */
	private boolean toasted(String text) {
		// getShownToasts keeps every toast since the app started, so one already gone still
		// counts; only toasts whose view is a TextView are read.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (t.getView() instanceof TextView && text.equals(((TextView) t.getView()).getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
