package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

/**
 * Replacement for the GCM client library's registrar (com.google.android.gcm.GCMRegistrar, not served), with the
 * members GCMBaseJobIntentService calls: it keeps the registration id and the retry backoff in shared preferences,
 * sends the register/unregister requests to the Google services package (absent here, so nothing answers them) and
 * hands retry alarms to the app's GCMIntentService.
 */
public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String BACKOFF_MS = "backoff_ms";
	static final int DEFAULT_BACKOFF_MS = 3000;
	private static BroadcastReceiver sRetryReceiver;

	private GCMRegistrar() {
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	private static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/** Stores the id and returns the one it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String old = getRegistrationId(context);
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
		return old;
	}

	static String clearRegistrationId(Context context) {
		return setRegistrationId(context, "");
	}

	static int getBackoff(Context context) {
		return prefs(context).getInt(BACKOFF_MS, DEFAULT_BACKOFF_MS);
	}

	static void setBackoff(Context context, int backoff) {
		prefs(context).edit().putInt(BACKOFF_MS, backoff).apply();
	}

	static void resetBackoff(Context context) {
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	static void internalRegister(Context context, String... senderIds) {
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	static void internalUnregister(Context context) {
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	/** Once per process: retry alarms (GCMBaseJobIntentService.RETRY_ACTION) go to the app's GCMIntentService. */
	static synchronized void setRetryBroadcastReceiver(Context context) {
		if (sRetryReceiver != null) {
			return;
		}
		sRetryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				try {
					Class<?> service = Class.forName(ctx.getPackageName() + ".GCMIntentService");
					JobIntentService.enqueueWork(ctx, service, 1000, intent);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "no GCMIntentService for the retry", e);
				}
			}
		};
		IntentFilter filter = new IntentFilter(GCMBaseJobIntentService.RETRY_ACTION);
		Context app = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(sRetryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(sRetryReceiver, filter);
		}
	}

	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action).setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
