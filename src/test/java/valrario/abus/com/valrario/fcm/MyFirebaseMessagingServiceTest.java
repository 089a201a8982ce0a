/*
 * Feeds FCM data messages straight into a service built by Robolectric and reads what it posted
 * through the shadow NotificationManager. receive turns its arguments into one RemoteMessage, and
 * text inflates a notification's custom content view to read its message line. The tests check
 * that the sound picks the channel, and that a push lacking msg, or whose msg is the text "no
 * message", posts nothing.
 */
package valrario.abus.com.valrario.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrario.abus.com.valrario.R;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

	/**
	 * Arguments alternate key and value, so receive("msg", "x", "sound", "y") adds two data
	 * entries; the count must be even.
	 */
	private void receive(String... data) {
		RemoteMessage.Builder message = new RemoteMessage.Builder("1234@fcm.googleapis.com");
		for (int i = 0; i < data.length; i += 2) {
			message.addData(data[i], data[i + 1]);
		}
		service.onMessageReceived(message.build());
	}

	private String text(Notification n) {
		// The message sits in a RemoteViews layout, not in plain title text, so the layout is
		// applied into a throwaway FrameLayout to read the content TextView.
		return ((TextView) n.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.tv_custom_content)).getText().toString();
	}

	@Test
	public void alarmPushIsShownOnTheAlarmChannelWithTheSiren() {
		receive("msg", "Alarm: Front door", "sound", "alarm.mp3");
		receive("msg", "System disarmed", "sound", "bell_pushtone.mp3");

		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(2, shown.size());
		// The order of the two notifications is not relied on: whichever has the Alarm channel id
		// is taken as the alarm one.
		Notification alarm = shown.get(0).getChannelId().equals("Alarm") ? shown.get(0) : shown.get(1);
		Notification common = shown.get(0) == alarm ? shown.get(1) : shown.get(0);
		assertEquals("Alarm: Front door", text(alarm));
		assertEquals("Common", common.getChannelId());
		assertEquals("System disarmed", text(common));
		// The siren and high importance belong to the Alarm channel, not to the notification, so
		// they are read from the channel; its sound URI ends with the raw resource name.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("Alarm").getImportance());
		assertTrue(manager.getNotificationChannel("Alarm").getSound().toString().endsWith("/raw/alarm_siren_1_30sec"));
	}

	@Test
	public void pushWithoutMessageShowsNothing() {
		receive("sound", "alarm.mp3");
		receive("msg", "no message");
		// Neither push yields a notification, so the manager holds none.
		assertEquals(0, shadowOf(manager).size());
	}
}
