/*
 * Checks that the Contacts tab dials a number only when the touch is released. It opens the main
 * screen, switches to the tab once it exists, and finds the police number among the app's starting
 * contacts. It then empties any activity starts queued so far, sends a down and an up, and
 * inspects the single dial intent that follows.
 */
package valrario.abus.com.valrario.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.camera.CameraFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public ContactsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void touchingAContactsNumberDialsIt() throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Contacts") != null); // the tabs are built once the gateway reports its mode
		app.click(CameraFragmentTest.withText(app.activity.getWindow().getDecorView(), "Contacts"));
		// ContactsFragment.fragment is a static field, read after the tab click has shown the
		// fragment.
		View grid = ContactsFragment.fragment.getView();
		String police = app.activity.getString(R.string.telPolice); // a contact the app starts with
		View number = CameraFragmentTest.withText(grid, police);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the start's permission request
		long t = SystemClock.uptimeMillis();
		number.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // a touch that turns into a scroll dials nothing
		number.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0)); // dials on release
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer, and its data must be a tel: URI with the police
		// number as shown.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + police, dial.getDataString());
	}
}
