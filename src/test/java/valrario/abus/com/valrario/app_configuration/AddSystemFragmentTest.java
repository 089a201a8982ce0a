/*
 * Adds a gateway from an empty system list through the three add-system steps: ID, security code
 * and name, each confirmed with the action bar's right text. Pressing Next with no ID stays on the
 * ID step without a toast. At the end the system list shows the name and ID, and the store holds
 * the security code.
 */
package valrario.abus.com.valrario.app_configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;

@RunWith(RobolectricTestRunner.class)
public class AddSystemFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public AddSystemFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void addsAGatewayByItsIdAndSecurityCode() throws Exception {
		app.launch();
		app.acceptTerms();
		app.click(app.view(R.id.btnAdd));
		assertTrue(app.screen() instanceof AddSystemFragment);

		app.click(next()); // no ID: nothing happens
		assertTrue(app.view(R.id.etDid).isShown());
		assertNull(app.toast());
		// Typed with a leading space and lower-case letters; the list and the store are then
		// checked against AppTestSupport.DID.
		app.type(R.id.etDid, " abcd-123456-efghi");
		app.click(next());
		app.type(R.id.t00, AppTestSupport.CODE);
		app.click(next());
		app.type(R.id.etDeviceName, AppTestSupport.NAME);
		app.click(next());

		// The last click is Save, which returns to the system list.
		assertTrue(app.screen() instanceof SelectSystemFragment);
		assertTrue(app.texts().containsAll(Arrays.asList(AppTestSupport.NAME, AppTestSupport.DID)));
		assertEquals(AppTestSupport.CODE,
				SystemBundleHandler.getInstance().getSystem(app.activity, AppTestSupport.DID).getPwd());
	}

	/** The action bar's right text: Next, then Save. */
	private View next() {
		// The same view serves as Next on every step and as Save on the last one.
		return app.<View>view(R.id.actionBar).findViewById(R.id.tvRight);
	}
}
