package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrario.abus.com.valrario.AdminSettings.u16;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedNotificationsFragmentTest {

	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public AdvancedNotificationsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void emailLanguageAndNotificationsAreSet() throws Exception {
		toNotifications();
		toEmail("anna@example.com");
		String sent = app.activity.getString(R.string.info_email_send_notified_message);
		// Waits until a dialog is up and the "sent" text is on screen, which shows the gateway
		// accepted the e-mail save.
		admin.until(() -> app.dialog() != null && app.texts().contains(sent));
		admin.top(AdvancedNotificationsFragment.class); // the gateway's OK closes the e-mail page
		assertEquals("anna@example.com", new String(app.gateway.lastSent(49), 106, 16, StandardCharsets.US_ASCII));
		app.click(app.dialog().findViewById(android.R.id.button1));

		// The advanced menu has to be on top before the notifications row can be opened again for
		// the language page.
		admin.top(AdvancedSettingsFragment.class);
		admin.open(R.string.notifications, AdvancedNotificationsFragment.class);
		AdvancedNotificationsUseLanguageFragment language = admin.open(R.string.Feature7_Use_Language,
				AdvancedNotificationsUseLanguageFragment.class);
		// Choosing Spanish and saving makes byte 0 of the single message 99 read 8.
		app.click(admin.row(R.string.Feature7_Spanish));
		admin.save(language);
		admin.until(() -> app.gateway.count(99) == 1);
		assertEquals(8, app.gateway.lastSent(99)[0]);

		AdvancedNotificationsFragment page = admin.top(AdvancedNotificationsFragment.class);
		// The notifications rows load after the page opens, so the test waits for the push row
		// before clicking its switch.
		admin.until(() -> admin.row(R.string.use_notification) != null);
		app.click(admin.row(R.string.use_notification).getSwitchRight());
		admin.save(page);
		// The second message 49 comes from the notifications page save, after the first one from
		// the e-mail page.
		admin.until(() -> app.gateway.count(49) == 2);
		assertEquals(1, u16(app.gateway.lastSent(49), 100)); // push notifications on
		// The address saved earlier is sent again together with the switch, rather than being
		// cleared.
		assertEquals("anna@example.com", new String(app.gateway.lastSent(49), 106, 16, StandardCharsets.US_ASCII));
	}

	@Test
	public void anInvalidEmailIsNotSent() throws Exception {
		toNotifications();
		toEmail("anna@");
		String invalid = app.activity.getString(R.string.email_invalid);
		admin.until(() -> invalid.equals(app.toast()));
		assertEquals(0, app.gateway.count(49));
		// The e-mail page is still open after the refusal.
		assertTrue(admin.top(AdvancedNotificationsEmailFragment.class) != null);
	}

	private void toNotifications() throws Exception {
		admin.unlock();
		admin.open(R.string.advancedSystemSettings, AdvancedSettingsFragment.class);
		admin.open(R.string.notifications, AdvancedNotificationsFragment.class);
	}

	/** From the notifications page: the e-mail page, the first address, save. */
	private void toEmail(String address) throws Exception {
		AdvancedNotificationsEmailFragment email = admin.open(R.string.use_email, AdvancedNotificationsEmailFragment.class);
		// Rows are matched by a predicate: the first row whose edit text is shown. The wait covers
		// the page's loading.
		admin.until(() -> admin.row(c -> c.getEditText().isShown()) != null);
		EditText first = admin.row(c -> c.getEditText().isShown()).getEditText();
		first.setText(address);
		admin.save(email);
	}
}
