package valrario.abus.com.valrario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.CommonUtilities;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public MainFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void theMainScreenShowsTheGatewaysState() throws Exception {
		app.gateway.trigger(13572468, 0xAF); // the main panel's battery is low
		app.toMainScreen();
		assertTrue(CommonUtilities.getInstance().isEmailVerifyNotified()); // the one-time notice was shown and closed
		String panel = app.activity.getString(R.string.mainPanel);
		app.waitUntil(() -> app.texts().contains(panel));
		assertTrue(app.texts().containsAll(Arrays.asList(app.activity.getString(R.string.Feature6_Battery_Low),
				app.activity.getString(R.string.valrario) + " " + app.activity.getString(R.string.isReadyToArm))));
		assertEquals(MainFragment.TopColorEnum.YELLOW, MainFragment.showTopColor);
		// the gateway's factory name was replaced by the stored one, and the gateway gives it back
		assertEquals(AppTestSupport.NAME, DeviceMaster.gatewayMaster.getJswGatewayInfo().getName());
	}
}
