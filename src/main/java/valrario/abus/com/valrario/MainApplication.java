/*
 * Application entry point that logs its lifecycle callbacks. In onCreate it prepares the two
 * preference helpers before any activity starts, so the email flag of CommonUtilities is read or
 * created at process start.
 */
package valrario.abus.com.valrario;

import android.app.Application;
import android.content.res.Configuration;

import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.util.SPUtil;

public class MainApplication extends Application {
	private MLog mLog = new MLog(true,true);
	private final String TAG =getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	@Override
	public void onCreate() {
		mLog.i(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		super.onCreate();
		// Must run before any activity uses CommonUtilities, because initInstance opens the
		// preferences its flag methods need.
		CommonUtilities.getInstance().initInstance(this);
		SPUtil.getInstance().init(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mLog.i(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		super.onConfigurationChanged(newConfig);
	}
}
