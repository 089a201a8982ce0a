package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedNetworkFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public AdvancedNetworkFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void aStaticAddressIsSetOnTheGateway() throws Exception {
		List<EditText> f = toNetwork();
		String[] typed = { "192.168.1.50", "255.255.255.0", "192.168.1.1", "8.8.8.8" };
		// Field i gets typed[i]; the fields come in the order fields() found them in the view
		// tree.
		for (int i = 0; i < 4; i++) {
			keys(f.get(i), typed[i]);
		}
		admin.save(admin.top(AdvancedNetworkFragment.class));
		admin.until(() -> app.gateway.count(56) == 1);
		byte[] net = app.gateway.lastSent(56);
		for (int i = 0; i < 4; i++) {
			assertEquals(typed[i], new String(net, 32 * i, typed[i].length(), StandardCharsets.US_ASCII));
		}
		assertEquals(0, net[128]); // DHCP off
	}

	@Test
	public void onlyIpv4DigitsAreTakenAndAnIncompleteAddressFails() throws Exception {
		List<EditText> f = toNetwork();
		keys(f.get(0), "192.168.1.300"); // octets above 255 and letters are not taken
		keys(f.get(1), "255.x255");
		assertEquals("192.168.1.30", f.get(0).getText().toString());
		assertEquals("255.255", f.get(1).getText().toString());
		// The fourth field is left empty in this test.
		keys(f.get(2), "192.168.1.1");
		admin.save(admin.top(AdvancedNetworkFragment.class)); // the gateway refuses a partial mask
		String fail = app.activity.getString(R.string.setting_fail);
		admin.until(() -> fail.equals(app.toast()));
	}

	/** The advanced menu, Network: its four address fields once the gateway's setting is shown. */
	private List<EditText> toNetwork() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		AdvancedNetworkFragment page = admin.open(R.string.Network_Setup, AdvancedNetworkFragment.class);
		admin.until(() -> app.gateway.count(57) == 1);
		List<EditText> fields = new ArrayList<>();
		fields(page.getView(), fields);
		// Per the javadoc the fields are ready only once the gateway's setting is shown, so typing
		// waits for the first one to become enabled.
		admin.until(() -> fields.get(0).isEnabled());
		return fields;
	}

	/**
	 * Depth-first and in pre-order; only shown EditTexts are collected, so hidden fields do not
	 * shift the indices used by the tests.
	 */
	private static void fields(View v, List<EditText> out) {
		if (v instanceof EditText && v.isShown()) {
			out.add((EditText) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			fields(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Types key by key, as the keyboard does (each key passes the field's filter). */
	private void keys(EditText e, String text) {
		// Focus comes first, as with a real keyboard; app.idle afterwards runs the work the typing
		// left pending.
		e.requestFocus();
		for (char c : text.toCharArray()) {
			e.append(String.valueOf(c));
		}
		app.idle();
	}
}
