package valrario.abus.com.valrario.select_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.main.MainFragment;

/**
 * Checks the system selection screen with a wrong stored code. The first tap on the card must
 * bring the wrong_security_code toast and leave SelectSystemFragment showing. After the code is
 * corrected through the settings screen, a second tap must reach MainFragment, and the stored
 * password must be the corrected one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSystemFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public SelectSystemFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void connectsToTheGatewayOnceItsCodeIsRight() throws Exception {
		// The code stored first is not AppTestSupport.CODE, so the first connection is refused.
		app.storeSystem(AppTestSupport.DID, AppTestSupport.NAME, "135790");
		app.launch();
		app.acceptTerms();
		app.tap(card());
		String wrong = app.activity.getString(R.string.wrong_security_code);
		app.waitUntil(() -> wrong.equals(app.toast()));
		assertTrue(app.screen() instanceof SelectSystemFragment);

		// the user corrects the code: settings, the system's row, its code, save, back
		app.click(app.view(R.id.btnActionbarRight));
		app.click(((ViewGroup) app.view(R.id.systemListView)).getChildAt(0));
		app.type(R.id.tvRight1, AppTestSupport.CODE);
		app.click(app.<View>view(R.id.actionBar).findViewById(R.id.tvRight));
		// Back returns to the selection screen, and idle lets that change finish before the card
		// is looked up again.
		app.activity.onBackPressed();
		app.idle();
		app.tap(card());
		app.waitUntil(() -> app.screen() instanceof MainFragment);
		assertEquals(AppTestSupport.CODE,
				SystemBundleHandler.getInstance().getSystem(app.activity, AppTestSupport.DID).getPwd());
	}

	/**
	 * The first card of the grid, which is the only system stored.
	 */
	private View card() {
		return ((ViewGroup) app.view(R.id.gridView)).getChildAt(0);
	}
}
