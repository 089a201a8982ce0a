/*
 * Turns the "msg" field of incoming FCM data messages into a custom-layout notification that opens
 * MainActivity. showMeaasgeOnNotificationBar first calls buildNotificationContent, which replaces
 * the static mBuilder and builds the layout. Below API 26 it then posts that legacy notification
 * with a sound from setRingtone; from API 26 it builds a separate notification on an "Alarm" or
 * "Common" channel picked from the "sound" field. Static notifyId cycles through 101..150, so up
 * to 50 notifications stay distinct before ids are reused. Static mLastTime clears the defaults of
 * notifications arriving within 2 seconds of the last one that kept them. New tokens go to
 * sendRegistrationToServer, which does nothing.
 */
package valrario.abus.com.valrario.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvarel.camera.p2pcamera.model.ModelHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    private String cancelAudioNotification = "94";
    private String enterAudioNotification = "44";
    private ModelHelper mModelHelper = null;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static NotificationCompat.Builder mBuilder;
    static int notifyId = 101;
    private static long mLastTime;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The application context is used for notifications rather than the service itself.
        Context activity = getApplicationContext();
        // Data payloads are shown as a custom notification; notification payloads are only logged.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The message's data keys become extras in this bundle, which is later read for "msg"
            // and "sound".
            Bundle  bundle = remoteMessage.toIntent().getExtras();
            Log.v("hsc","message="+ bundle);

            showMeaasgeOnNotificationBar( activity, bundle);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Intentionally empty.
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * True when the timestamp is at least 60,000 ms from now in either direction. For example,
     * 61,000 ms old gives true, 30,000 ms old gives false, and because of abs a time 60 s in the
     * future also gives true.
     */
    private boolean isAudioNotificationExpired( long audioCreateTimeMs){
        return (Math.abs(System.currentTimeMillis() - audioCreateTimeMs) >= 60000);
    }


    /**
     * True only if a process named exactly the package name has foreground importance; a null
     * process list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void showMeaasgeOnNotificationBar(Context context, Bundle data) {
        String message = data.getString("msg", "no message");

        // A missing "msg" and a literal "no message" are both treated as no content and produce no
        // notification.
        if (message.equals("no message")) {
            return;
        }

        // Must run before mBuilder is used below, because this call creates the static builder; on
        // the first message it would otherwise still be null.
        RemoteViews contentView = buildNotificationContent(context, message);
        Bundle extras = new Bundle();

        Intent intent = null;

        intent = new Intent(context, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        // Using notifyId as the request code keeps this PendingIntent separate from those of
        // earlier notifications with other ids.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = mBuilder.build();

        // The custom layout is set on the built notification directly, in addition to the
        // builder's content.
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Only legacy notifications carry their own sound; from API 26 the channel chosen below
        // decides it.
        if (Build.VERSION.SDK_INT < 26) setRingtone(data, notification);

        // Suppress sound/vibration for notifications arriving in quick succession
        long currentTimeMs = System.currentTimeMillis();
        // mLastTime starts at 0, so the first message keeps its defaults. For example, with the
        // last sounded message at 10,000 ms and a new one at 11,500 ms, the gap of 1,500 is under
        // 2,000, so defaults are cleared and mLastTime stays 10,000. A message at 12,100 then
        // keeps its defaults. This defaults field only reaches the legacy notification posted
        // below API 26.
        if (Math.abs(currentTimeMs - mLastTime) < 2000) {
            notification.defaults = 0;
        } else {
            mLastTime = currentTimeMs;
        }

        // From API 26 the notification must name a channel, so a fresh Notification.Builder is
        // used instead of the NotificationCompat one.
        if(Build.VERSION.SDK_INT>=26){

            String channelId;
            contentView = new RemoteViews(context.getPackageName(), R.layout.view_custom);
            String appName = context.getString(R.string.app_name);
            contentView.setImageViewResource(R.id.custom_icon, R.drawable.app_icon);

            contentView.setTextViewText(R.id.tv_custom_title, appName);
            contentView.setTextViewText(R.id.tv_custom_content, message);

            Time t = new Time(Time.getCurrentTimezone());
            t.setToNow();// 取得系統時間。
            String date = t.format("%Y/%m/%d %H:%M");
            contentView.setTextViewText(R.id.tv_custom_time, date);

            // Messages whose "sound" is "alarm.mp3" go to a high-importance "Alarm" channel with
            // the bundled siren; all others go to "Common". Re-creating a channel that already
            // exists does not change its sound or importance.
            if (data.getString("sound", "no sound").equals("alarm.mp3")) {
                channelId = "Alarm";
                NotificationChannel notificationchannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                notificationchannel.setShowBadge(true);
                notificationchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationchannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(R.raw.alarm_siren_1_30sec)+ "/" + getResources().getResourceTypeName(R.raw.alarm_siren_1_30sec) + "/" + getResources().getResourceEntryName(R.raw.alarm_siren_1_30sec)),
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build() );

                mNotificationMgr.createNotificationChannel(notificationchannel);

            }else{

                channelId = "Common";
                NotificationChannel notificationchannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationchannel.setShowBadge(true);
                notificationchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mNotificationMgr.createNotificationChannel(notificationchannel);
            }

            intent = new Intent(context, MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");

            // Unlike the legacy path, this PendingIntent uses request code 0 with no flags, so all
            // API 26+ notifications share one.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            Notification.Builder builder = new Notification.Builder(this, channelId);

            builder.setContent(contentView);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(appName);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setContentIntent(pendingIntent);

            int smallIcon = R.drawable.icon_push_valrario2;

            builder.setSmallIcon(smallIcon);

            Notification notification2 = builder.build();
            // Copies the auto-cancel and show-lights flags from the legacy notification, which is
            // otherwise not posted on this path.
            notification2.flags = notification.flags;
            // Posts under the current id, then advances it for the next message.
            mNotificationMgr.notify(notifyId++, notification2);
        }
        else {
            contentView.setImageViewResource(R.id.custom_icon, R.drawable.app_icon);

            mNotificationMgr.notify(notifyId++, notification);
        }

        // Wraps after 150. For example, posting with id 150 leaves notifyId at 151, which resets
        // to 101.
        if(notifyId>150) notifyId = 101;
    }


    /**
     * Besides returning the layout, this replaces the static mBuilder with a new builder holding
     * the same layout, ticker, priority and small icon; showMeaasgeOnNotificationBar relies on
     * that side effect.
     */
    private RemoteViews buildNotificationContent(Context context, String content) {

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_custom);

        String appName = context.getString(R.string.app_name);
        contentView.setImageViewResource(R.id.custom_icon, R.drawable.app_icon);

        contentView.setTextViewText(R.id.tv_custom_title, appName);
        contentView.setTextViewText(R.id.tv_custom_content, content);

        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();// 取得系統時間。
        String date = t.format("%Y/%m/%d %H:%M");
        contentView.setTextViewText(R.id.tv_custom_time, date);

        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContent(contentView);
        mBuilder.setWhen(System.currentTimeMillis()); // Set the time that the event occurred.
        mBuilder.setTicker(appName);

        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setOngoing(false);

        int smallIcon = R.drawable.icon_push_valrario2;

        mBuilder.setSmallIcon( smallIcon);

        return contentView;
    }

    /**
     * "alarm.mp3" maps to an android.resource URI for the bundled siren raw resource. Every other
     * value, including a missing "sound" key, turns on all default sound, vibration and lights.
     */
    private void setRingtone(Bundle data, Notification notification) {
        String sound = data.getString("sound", "no sound");

        Log.d(TAG, "sound= " + sound);

        switch (sound) {
            case "alarm.mp3":
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(R.raw.alarm_siren_1_30sec)+ "/" + getResources().getResourceTypeName(R.raw.alarm_siren_1_30sec) + "/" + getResources().getResourceEntryName(R.raw.alarm_siren_1_30sec));
                break;
            case "default":
                notification.defaults |= Notification.DEFAULT_ALL;
                break;
            default: // bell_pushtone.mp3 and no sound
                notification.defaults |= Notification.DEFAULT_ALL;
                break;
        }
    }
}
