/*
 * Tests the app configuration page opened from the system list's gear: the listed systems, the app
 * PIN change and its checks, and the manual, news and video links. toConfiguration stores one
 * system, launches, accepts the terms and clears earlier intents. opened() then follows the next
 * VIEW intent to the file the app shared and returns its text. The constructor clears
 * FileProvider's static cache for each test.
 */
package valrario.abus.com.valrario.app_configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.login.AppPin;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationFragmentTest {

	private final AppTestSupport app = new AppTestSupport();

	public AppConfigurationFragmentTest() throws Exception {
		// FileProvider keeps the folders of the first app it served in a static map; each test has a new app folder
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// JUnit builds a new instance for each test, so the clear runs once per test, after the
		// field initializer has built the app support.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void theConfigurationListsTheSystemsAndOpensTheOpenSourceInfo() throws Exception {
		toConfiguration();
		assertTrue(app.texts().contains(AppTestSupport.NAME));
		assertTrue(app.texts().contains(AppTestSupport.DID));
		app.click(app.view(R.id.relativeLayoutOpenSourceInfo));
		assertTrue(opened().contains("Open source information"));
	}

	@Test
	public void theUserChangesTheAppPin() throws Exception {
		toConfiguration();
		app.click(app.view(R.id.bar2));
		// t00 is the current PIN, t10 the new one and t20 its confirmation; the current PIN here
		// is "123456".
		app.type(R.id.t00, "123456");
		app.type(R.id.t10, "2468");
		app.type(R.id.t20, "2468");
		app.click(save());
		// A good save returns to the configuration page.
		assertTrue(app.screen() instanceof AppConfigurationFragment);
		assertEquals("2468", new AppPin(app.activity).getPin());
	}

	@Test
	public void theAppPinChecksRunInOrder() throws Exception {
		toConfiguration();
		app.click(app.view(R.id.bar2));
		app.type(R.id.t00, "654321");
		// Checks come in order: a wrong current PIN is reported first.
		app.click(save());
		assertEquals(app.activity.getString(R.string.currentAppPinIsError), app.toast());
		app.type(R.id.t00, "123456");
		// With the right current PIN, an empty new PIN comes before any mismatch with the
		// confirmation.
		app.type(R.id.t20, "1");
		app.click(save());
		assertEquals(app.activity.getString(R.string.pleaseInputNewAppPin), app.toast());
		app.type(R.id.t10, "13579");
		app.type(R.id.t20, "1357");
		app.click(save());
		// A new PIN and a confirmation that differ are refused last.
		assertEquals(app.activity.getString(R.string.newAppPinIsNotMatch), app.toast());
		assertTrue(app.screen() instanceof ChangeAppPinFragment);
		// After all three refusals the stored PIN is unchanged and the PIN page is still open.
		assertEquals("123456", new AppPin(app.activity).getPin());
	}

	@Test
	public void theManualOpensInTheChosenLanguage() throws Exception {
		toConfiguration();
		app.click(app.view(R.id.relativeLayoutManual));
		app.click(app.view(R.id.deutschManual));
		assertTrue(opened().contains("Valrario manual - German"));
		app.click(app.view(R.id.englishVideoLink));
		assertEquals("www.youtube.com", shadowOf(app.activity).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void someLanguagesHaveNoNewsOrVideoOfTheirOwn() throws Exception {
		toConfiguration();
		app.click(app.view(R.id.relativeLayoutManual));
		app.click(app.view(R.id.danskNeuheiten));
		// The Danish news link opens the English file.
		assertTrue(opened().contains("Neuheiten) - English"));
		app.click(app.view(R.id.nederlandsVideoLink));
		app.click(app.view(R.id.svenskaVideoLink));
		// The Dutch and Swedish video links start nothing.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
	}

	/** The system list's gear: the app configuration, with one stored system. */
	private void toConfiguration() throws Exception {
		// Stored before launch, so the system list and the configuration show it from the start.
		app.storeSystem(AppTestSupport.DID, AppTestSupport.NAME, AppTestSupport.CODE);
		app.launch();
		app.acceptTerms();
		app.click(app.view(R.id.btnActionbarRight));
		assertTrue(app.screen() instanceof AppConfigurationFragment);
		// Cleared so that only intents started by the test's own clicks are read afterwards.
		shadowOf(app.activity).clearNextStartedActivities();
	}

	private View save() {
		return app.<View>view(R.id.actionBar).findViewById(R.id.tvRight);
	}

	/** The file another app was asked to show (the app's file provider shares its cache folder "shared"). */
	private String opened() throws Exception {
		Intent view = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only the URI up to its last slash must match the provider's "shared" path; the file name
		// is not checked.
		assertEquals("content://valrario.abus.com.valrario.fileprovider/shared/", view.getDataString()
				.substring(0, view.getDataString().lastIndexOf('/') + 1));
		File file = new File(app.activity.getCacheDir(), "shared/" + view.getData().getLastPathSegment());
		// ISO-8859-1 maps each byte to one character, so any file decodes and a search for ASCII
		// text still works.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}
}
