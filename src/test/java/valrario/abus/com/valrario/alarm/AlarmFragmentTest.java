package valrario.abus.com.valrario.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.main.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public AlarmFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		MainFragment.isAlarmFlag = false; // static: an alarm left up would hold the next test's screens
		app.close();
	}

	@Test
	public void theAlarmScreenHoldsBackOffersHelpAndQuitDisarms() throws Exception {
		int pir = app.gateway.addDevice(4, "Hall", "0", 0, 1);
		// Armed before the main screen opens, so the trigger below counts while armed.
		app.gateway.report(33, 1);
		app.toMainScreen();
		app.gateway.trigger(pir, 1); // motion while armed
		app.gateway.report(31, 0x12); // the siren sounds
		// Waits for the screen itself, the panic and police texts, and "Hall" shown in its list of
		// devices.
		app.waitUntil(() -> shown() && app.texts().contains(app.activity.getString(R.string.panic))
				&& app.texts().contains(app.activity.getString(R.string.telPolice))
				&& shows(AlarmFragment.me.getView().findViewById(R.id.listViewMain), "Hall"));
		// The back press is swallowed: the alarm screen is still shown afterwards.
		app.activity.onBackPressed();
		app.idle();
		assertTrue(shown());
		ViewGroup contacts = AlarmFragment.me.getView().findViewById(R.id.gridViewContacts);
		// The second contact's phone field is the police number, as the dial intent then shows.
		app.tap(contacts.getChildAt(1).findViewById(R.id.tvPhone));
		Intent dial = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.activity.getString(R.string.telPolice), dial.getDataString());
		app.click(AlarmFragment.me.getView().findViewById(R.id.btnQuit));
		app.waitUntil(() -> app.gateway.getArmState() == 0 && !shown());
	}

	@Test
	public void theAlarmScreenStaysAwayInTestModeAndClosesWhenTheGatewayIsDisarmed() throws Exception {
		app.gateway.report(33, 6); // test mode
		app.toMainScreen();
		app.waitUntil(() -> app.texts().contains(app.activity.getString(R.string.test_mode)));
		app.gateway.report(31, 0x12);
		// Gives the siren report a second to arrive and be handled, so assertFalse means the
		// screen stayed away rather than not arriving yet.
		Thread.sleep(1000);
		app.idle();
		assertFalse(shown());
		app.gateway.report(33, 1); // armed at the keypad
		// The tabs are visible again once the main screen has left test mode.
		app.waitUntil(() -> app.view(R.id.scroll).isShown()); // the tabs are back
		app.gateway.report(31, 0x12);
		app.waitUntil(this::shown);
		app.gateway.report(25, 0); // disarmed at the keypad
		// The disarm both hides the screen and clears the static flag.
		app.waitUntil(() -> !shown() && !MainFragment.isAlarmFlag);
	}

	/** Whether this view or one inside it shows the text. */
	private static boolean shows(View v, String text) {
		// Depth-first: a match needs a shown TextView with exactly this text.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private boolean shown() {
		View container = app.activity.findViewById(R.id.fragmentMainSubContainer);
		// me is static, so it is also checked for being resumed and for its container being
		// visible.
		return AlarmFragment.me != null && AlarmFragment.me.isResumed() && container != null && container.isShown();
	}
}
