/*
 * Checks how the rate-the-app prompt counts simulated launches of MainActivity. launch resets the
 * dialog shadow, calls showAPPRate and drains the main looper, so it returns the prompt from that
 * one call or null. The thresholds come from the app's integer resources, so the test follows
 * whatever counts they hold.
 */
package valrario.abus.com.valrario.googleplay.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    private MainActivity activity;

    /**
     * One start of the system list with a stored system; returns the prompt if it showed.
     */
    private AlertDialog launch() {
        // Reset first so that a dialog from an earlier call is not taken for this call's.
        ShadowAlertDialog.reset();
        activity.showAPPRate(false);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsAtLaunchTimesAgainAfterRemindIntervalAndNeverAfterRating() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int launches = activity.getResources().getInteger(R.integer.app_rate_launch_times);
        int interval = activity.getResources().getInteger(R.integer.app_rate_interval_times);

        // With a launch count of 5, calls one to four show nothing and the fifth shows the prompt.
        for (int i = 1; i < launches; i++) assertNull(launch());
        AlertDialog prompt = launch();
        assertNotNull(prompt);
        prompt.findViewById(R.id.leftButton).performClick(); // later

        // After "later" the count starts again and needs interval calls before the prompt returns.
        for (int i = 1; i < interval; i++) assertNull(launch());
        prompt = launch();
        assertNotNull(prompt);
        prompt.findViewById(R.id.rightButton).performClick(); // rate now
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // After rating, launches plus interval more calls, enough to pass both thresholds, still
        // show nothing.
        for (int i = 0; i < launches + interval; i++) assertNull(launch());
    }
}
