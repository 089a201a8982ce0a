package valrario.abus.com.valrario.googleplay.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the rating prompt remembers: launches counted, the version they were counted for, whether
 * the user went to rate (then it never shows again) and the launch at which "later" was chosen.
 */
final class PreferenceHelper
{
	private static final String PREF_FILE_NAME = "android_rate_pref_file";
	private static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";
	private static final String PREF_KEY_VERSION_CODE = "android_rate_version_code";
	private static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";
	private static final String PREF_KEY_REMIND_LAUNCH = "android_rate_remind_launch";

	private PreferenceHelper()
	{
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	static void setAgreeShowDialog(Context context, boolean isAgree)
	{
		getPreferences(context).edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, isAgree).apply();
	}

	static boolean isAgreeShowDialog(Context context)
	{
		return getPreferences(context).getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, false);
	}

	/**
	 * Remind later: from the current launch on, the remind interval is counted (enable) or not.
	 */
	static void executeRemindIntervalTimesFuncton(Context context, boolean enable)
	{
		getPreferences(context).edit().putInt(PREF_KEY_REMIND_LAUNCH, enable ? getLaunchTimes(context) : -1).apply();
	}

	/**
	 * The launch at which "later" was chosen, or -1.
	 */
	static int getRemindLaunch(Context context)
	{
		return getPreferences(context).getInt(PREF_KEY_REMIND_LAUNCH, -1);
	}

	static int getLaunchTimes(Context context)
	{
		return getPreferences(context).getInt(PREF_KEY_LAUNCH_TIMES, 0);
	}

	/**
	 * Counts one launch; a new version code starts the counting over.
	 */
	static void countLaunch(Context context, int versionCode)
	{
		SharedPreferences pref = getPreferences(context);
		if (pref.getInt(PREF_KEY_VERSION_CODE, versionCode) != versionCode)
		{
			pref.edit().clear().apply();
		}
		pref.edit().putInt(PREF_KEY_VERSION_CODE, versionCode)
				.putInt(PREF_KEY_LAUNCH_TIMES, getLaunchTimes(context) + 1).apply();
	}
}
