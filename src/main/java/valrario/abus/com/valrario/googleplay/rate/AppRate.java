package valrario.abus.com.valrario.googleplay.rate;

import android.app.Activity;
import android.content.Context;

/**
 * The rating prompt. monitor counts a launch; the prompt then shows once the launches reach the
 * launch times, again a remind interval of launches after "later", and never after the user went
 * to the store.
 */
public final class AppRate
{
	private static AppRate singleton;

	private Context context;
	private final DialogOptions options = new DialogOptions();
	private int launchTimes = 10;
	private int remindIntervalTimes = 1;
	private int versionCode;
	private boolean isDebug = false;

	private AppRate()
	{
	}

	/**
	 * The one AppRate, working with the given context's application.
	 */
	public static AppRate with(Context context)
	{
		if (singleton == null)
		{
			singleton = new AppRate();
		}
		singleton.context = context.getApplicationContext();
		return singleton;
	}

	public AppRate setStoreType(StoreType storeType)
	{
		options.setStoreType(storeType);
		return this;
	}

	public AppRate setLaunchTimes(int launchTimes)
	{
		this.launchTimes = launchTimes;
		return this;
	}

	public AppRate setRemindIntervalTimes(int remindIntervalTimes)
	{
		this.remindIntervalTimes = remindIntervalTimes;
		return this;
	}

	public AppRate setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
		return this;
	}

	/**
	 * In debug the prompt shows at every check.
	 */
	public AppRate setDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
		return this;
	}

	public AppRate setCancelable(boolean cancelable)
	{
		options.setCancelable(cancelable);
		return this;
	}

	public AppRate setTitle(int resourceId)
	{
		options.setTitleResId(resourceId);
		return this;
	}

	public AppRate setMessage(int resourceId)
	{
		options.setMessageResId(resourceId);
		return this;
	}

	public AppRate setTextLater(int resourceId)
	{
		options.setTextNeutralResId(resourceId);
		return this;
	}

	public AppRate setTextNever(int resourceId)
	{
		options.setTextNegativeResId(resourceId);
		return this;
	}

	public AppRate setTextRateNow(int resourceId)
	{
		options.setTextPositiveResId(resourceId);
		return this;
	}

	/**
	 * Counts this launch, unless the prompt was asked for directly.
	 */
	public void monitor(boolean isForced)
	{
		if (!isForced)
		{
			PreferenceHelper.countLaunch(context, versionCode);
		}
	}

	public static void showRateDialogIfMeetsConditions(Activity activity, boolean isForced)
	{
		if ((isForced || singleton.isDebug || singleton.shouldShowRateDialog()) && !activity.isFinishing())
		{
			DialogManager.create(activity, singleton.options).show();
		}
	}

	private boolean shouldShowRateDialog()
	{
		if (PreferenceHelper.isAgreeShowDialog(context))
		{
			return false;
		}
		int launches = PreferenceHelper.getLaunchTimes(context);
		int remindLaunch = PreferenceHelper.getRemindLaunch(context);
		return remindLaunch < 0 ? launches >= launchTimes : launches - remindLaunch >= remindIntervalTimes;
	}
}
