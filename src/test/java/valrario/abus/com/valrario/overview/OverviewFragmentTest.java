/*
 * Checks the main panel's three switch icons in turn once the arm icon shows. set taps an icon,
 * then waits until the gateway's state, the last toast and the status line all match. The order is
 * arm, part-arm, then disarm, so each step is a real change from the state before.
 */
package valrario.abus.com.valrario.overview;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public OverviewFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void armPartArmAndDisarmFromTheMainPanel() throws Exception {
		app.toMainScreen();
		app.waitUntil(() -> app.view(R.id.iconRight) != null && app.view(R.id.iconRight).isShown());
		set(R.id.iconRight, 1, R.string.system_is_now_armed, R.string.isArmed);
		set(R.id.iconLeft, 2, R.string.system_is_now_partial_armed, R.string.isPartArm);
		set(R.id.iconMid, 0, R.string.system_is_now_disarmed, R.string.isReadyToArm);
	}

	/** Taps the switch's icon; the stand-in gateway ends in that state, the app says so and shows it. */
	private void set(int icon, int gatewayState, int toast, int status) throws Exception {
		app.click(app.view(icon));
		String said = app.activity.getString(toast);
		String shown = app.activity.getString(R.string.valrario) + " " + app.activity.getString(status);
		app.waitUntil(() -> app.gateway.getArmState() == gatewayState && said.equals(app.toast())
				&& app.texts().contains(shown));
	}
}
