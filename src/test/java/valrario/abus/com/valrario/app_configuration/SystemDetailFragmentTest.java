package valrario.abus.com.valrario.app_configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebServicesStandIn;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.fcm.MainHelper;
import valrario.abus.com.valrario.fcm.PushServerRegistrationTest;
import valrario.abus.com.valrario.fcm.ShadowFirebaseInstanceId;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;

@RunWith(RobolectricTestRunner.class)
public class SystemDetailFragmentTest {

	private static final String DID = "ABCD-123456-EFGHI";
	private final WebServicesStandIn services = new WebServicesStandIn(0);

	public SystemDetailFragmentTest() throws Exception {
		services.pointAt();
		// The token is static, so tearDown sets it back to null for later tests.
		ShadowFirebaseInstanceId.token = "fcm-token-1";
	}

	@After
	public void tearDown() {
		ShadowFirebaseInstanceId.token = null;
		services.close();
	}

	@Test
	public void removingAStoredSystemUnregistersItFromThePushServer() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PushServerRegistrationTest.store(activity, DID, "My Home", 1L);
		new MainHelper(activity).regGCM(services.baseUrl(), SystemBundleHandler.getInstance().getSystemLists(activity));
		PushServerRegistrationTest.waitUntil(() -> services.push.mapping("fcm-token-1").containsKey(DID));

		activity.getMaster().getFragmentMaster().replaceFragment(new AppConfigurationFragment(), true);
		// Runs the fragment transaction so the system list exists before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only one system is stored, so the first row is that system.
		View row = ((ViewGroup) activity.findViewById(R.id.systemListView)).getChildAt(0);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The removal runs on the page that the row click opened.
		activity.findViewById(R.id.layoutRemoveDev).performClick();

		// Removal unregisters: the token's mapping becomes empty.
		PushServerRegistrationTest.waitUntil(() -> services.push.mapping("fcm-token-1").isEmpty());
		assertTrue(services.push.received().get(services.push.received().size() - 1).startsWith("cmd=unreg_mapping"));
		assertTrue(SystemBundleHandler.getInstance().getSystemLists(activity).isEmpty());
	}

	@Test
	public void savingAnotherSystemKeepsTheAutoLoginOfTheFirst() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PushServerRegistrationTest.store(activity, DID, "My Home", 1L);
		PushServerRegistrationTest.store(activity, "ABCD-654321-JKLMN", "Office", 1L);
		SharedPreferences userSet = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
		// commit writes at once, so the preference is in place before the page reads it.
		userSet.edit().putString("auto_login_system", DID).commit();

		activity.getMaster().getFragmentMaster().replaceFragment(new AppConfigurationFragment(), true);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup rows = activity.findViewById(R.id.systemListView);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The row is picked by its t10 text, not by position, so the list's order does not
			// matter.
			if ("Office".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.t10)).getText())) {
				rows.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		View details = ((SystemDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
		// Office's switch is off because auto-login points at the first system.
		assertFalse(((Switch) details.findViewById(R.id.switchRight)).isChecked());
		details.findViewById(R.id.tvRight).performClick(); // save
		shadowOf(Looper.getMainLooper()).idle();
		// Saving Office with the switch off leaves auto-login on the first system's ID.
		assertEquals(DID, userSet.getString("auto_login_system", ""));
	}
}
