/*
 * Routes GCM registration, retry and message intents to subclass callbacks. onHandleWork branches
 * on the intent action. A registration result goes to handleRegistration, which stores or clears
 * the id and resets backoff, or else schedules a randomized retry alarm. A retry alarm re-runs
 * register or unregister through GCMRegistrar, and a received message goes to onMessage or
 * onDeletedMessages. Every handler uses the static mContext, so seContext must be called before
 * any work is handled.
 */
package com.google.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class GCMBaseJobIntentService extends JobIntentService {

    private static final String TAG = "GCMBaseJobIntentService";
    /**
     * Shared by all instances and passed to every GCMRegistrar call; it stays null until seContext
     * runs.
     */
    private static Context mContext;

    private static final Random sRandom = new Random();

    static final String RETRY_ACTION =
            "com.google.android.gcm.intent.RETRY";

    private static final String EXTRA_TOKEN = "token";

    /**
     * Generated anew for each process and placed in every retry alarm. A retry intent without the
     * same value is dropped, so alarms set by an earlier process are ignored.
     */
    private static final String TOKEN = Long.toBinaryString(new SecureRandom().nextLong());

    /**
     * Doubling of the stored backoff stops once it reaches this one-hour value of 3,600,000 ms.
     */
    private static final int MAX_BACKOFF_MS =
            (int) TimeUnit.SECONDS.toMillis(3600);

    private final String[] mSenderIds;

    public GCMBaseJobIntentService(String... senderIds) {
        this.mSenderIds = senderIds;
    }

    protected static void seContext(Context context) {
        mContext = context;
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so every intent must carry an
        // action.
        switch (action) {
            case RETRY_ACTION:
                final String token = intent.getStringExtra(EXTRA_TOKEN);
                if (!TOKEN.equals(token)) {
                    Log.e(TAG, "Received invalid token: " + token);
                    return;
                }

                // A retry repeats the pending operation: it unregisters if GCMRegistrar reports a
                // registration, and otherwise registers with this service's sender ids.
                if (GCMRegistrar.isRegistered(mContext)) {
                    GCMRegistrar.internalUnregister(mContext);
                } else {
                    String[] senders = getSenderIds(mContext);
                    GCMRegistrar.internalRegister(mContext, senders);
                }
                break;
            case "com.google.android.c2dm.intent.REGISTRATION":
                GCMRegistrar.setRetryBroadcastReceiver(mContext);
                handleRegistration(mContext, intent);
                break;
            case "com.google.android.c2dm.intent.RECEIVE":
                String messageType = intent.getStringExtra(
                        "message_type");
                // A message_type extra marks a special message. Only deleted_messages is handled,
                // and a non-numeric count is logged and dropped.
                if (messageType != null) {
                    if (messageType.equals("deleted_messages")) {
                        String ct = intent.getStringExtra("total_deleted");
                        if (ct != null) {
                            try {
                                int total = Integer.parseInt(ct);
                                Log.v(TAG, "Received deleted messages "
                                        + "notification: " + total);
                                onDeletedMessages(mContext, total);
                            } catch (NumberFormatException e) {
                                Log.e(TAG,
                                        "GCM returned invalid number of deleted "
                                                + "messages: " + ct);
                            }
                        }
                    } else {
                        Log.e(TAG, "Received unknown special message: " +
                                messageType);
                    }
                } else {
                    onMessage(mContext, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Throws only when the constructor received a null array; calling the constructor with no
     * arguments gives an empty array instead.
     */
    protected String[] getSenderIds(Context context) {
        if (mSenderIds == null) {
            throw new IllegalStateException("sender id not set on constructor");
        }
        return mSenderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context,
            String registrationId);

    /**
     * Returning true, the default, means every SERVICE_NOT_AVAILABLE error is retried unless a
     * subclass overrides this.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    private void handleRegistration(final Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        Log.d(TAG, "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);

        // A registration id takes priority over the unregistered flag. Either success resets
        // backoff, so the next failure starts again from the smallest delay.
        if (registrationId != null) {
            GCMRegistrar.resetBackoff(context);
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
            return;
        }

        if (unregistered != null) {
            GCMRegistrar.resetBackoff(context);
            String oldRegistrationId =
                    GCMRegistrar.clearRegistrationId(context);
            onUnregistered(context, oldRegistrationId);
            return;
        }

        Log.d(TAG, "Registration error: " + error);
        // Only SERVICE_NOT_AVAILABLE is retried; any other error, including a null one, goes to
        // onError.
        if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            boolean retry = onRecoverableError(context, error);
            if (retry) {
                // With a backoff of 3000 ms the delay falls between 1500 and 4499 ms; nextInt
                // requires the backoff to be positive.
                int backoff = GCMRegistrar.getBackoff(context);
                // randomized delay between half and one and a half times the current backoff
                int delay = backoff / 2 + sRandom.nextInt(backoff);
                Log.d(TAG, "Scheduling registration retry, backoff = " + delay + " (" + backoff + ")");
                Intent retryIntent = new Intent(RETRY_ACTION);
                retryIntent.putExtra(EXTRA_TOKEN, TOKEN);
                PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The retry intent is identical each time, so a new alarm replaces any retry that
                // is still pending.
                am.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + delay,
                        retryPendingIntent);
                // Doubling happens after scheduling, so this delay used the old value; 3000
                // becomes 6000 for the next failure.
                if (backoff < MAX_BACKOFF_MS) {
                    GCMRegistrar.setBackoff(context, backoff * 2);
                }
            } else {
                Log.d(TAG, "Not retrying failed operation");
            }
        } else {
            onError(context, error);
        }
    }

}
