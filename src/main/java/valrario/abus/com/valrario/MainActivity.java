/*
 * Hosts the app's single screen. onCreate loads the room name arrays into Constant, shows the
 * intro page and asks for phone-state, storage and audio permissions. Once they are held,
 * IntroThread waits two seconds and signals toMainHandler, which clears the page history and opens
 * login. Between onResume and onPause it records logcat to external storage when the stored
 * DebugMode flag is true. While network detection is enabled, Wi-Fi and connectivity broadcasts
 * start a 5-second timer that either dismisses the no-network alert or falls back to the system
 * list and disconnects the gateway.
 */
package valrario.abus.com.valrario;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.FrameLayout;

import com.fenvarel.device.JswSubDeviceIpCamV2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicThread;
import valrario.abus.com.valrario.googleplay.rate.AppRate;
import valrario.abus.com.valrario.googleplay.rate.StoreType;
import valrario.abus.com.valrario.intro.IntroFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.login.LoginFragment;
import valrario.abus.com.valrario.receiver.WifiStatusReceiver;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.FragmentMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class MainActivity extends BasicActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
	private static final int MENU_ID_RATE_APP = Menu.FIRST +5;
    /**
     * Set in onCreate, so getAppInstance returns the running activity from then on.
     */
    private static MainActivity mainActivity;
    /**
     * Static, so only one logcat process is tracked at a time; startDebug returns early while it
     * is set.
     */
    private static Process process;
	private MLog mLog = new MLog(true,true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	private AlertDialog dialog = null;
	private Timer timer = null;
	//	----------System call---------
	private AppRate mAppRate = null;
	
	private WifiStatusListener mWifiStatusListener = new WifiStatusListener();
	private WifiStatusReceiver mWifiStatusReceiver = new WifiStatusReceiver(this);

	//--------------Variable---------------
	private boolean isNetworkDetectEnabled = false;

	/**
	 * Requested together under request code 100; the intro flow starts only once all three are
	 * held.
	 */
	private String[] permissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
	};

    public static MainActivity getAppInstance() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No page is restored: the app starts again from the intro, and pages need the connection
        // and the data that their getInstance calls hand on.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        JswSubDeviceIpCamV2.initContext(this);
        mainActivity = this;
		deviceListCache = new DeviceListCache();
        subContainer = (FrameLayout)findViewById(R.id.subContainer);
		Constant.roomsName = getResources().getStringArray(R.array.roomIconName);
		Constant.roomsKey = getResources().getStringArray(R.array.roomKeys);
		Constant.mainPanelRoomsName = getResources().getStringArray(R.array.mainPanelRoomName);
        // getAppInstance returns this activity here, because mainActivity was assigned just above.
        FragmentMaster fragmentMaster = getAppInstance().getMaster().getFragmentMaster();
        fragmentMaster.replaceFragment(new IntroFragment(), true);
        setStatusBarColor(getResources().getColor(R.color.abus_blue));

		checkPermissions();
    }

    private void checkPermissions() {
        // Below API 23 permissions are granted at install, so the intro flow starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "This app may not work correctly with out the requested permissions.", 100, permissions);
        } else {
            //immediately to workflow
            new IntroThread().start();

        }
    }

	@Override
	public void onConfigurationChanged(Configuration config) {
		mLog.d(TAG, "onConfigurationChanged, Orientation Change= " + config.orientation);
		super.onConfigurationChanged(config);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
			//----------Returned from the app settings screen----------
			case 16061:
				// Permissions may have changed in settings, so the check runs again and either
				// asks again or starts IntroThread.
				checkPermissions();
				break;
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the request made in checkPermissions, code 100, is passed on; EasyPermissions then
		// calls onPermissionsGranted or onPermissionsDenied.
		if (requestCode == 100) {
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// A grant can cover only some of the permissions, so the flow moves on only when every
		// listed one is held.
		if (EasyPermissions.hasPermissions(this, permissions)) {
			checkPermissions();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Permanently denied permissions can only be granted in system settings, so the settings
		// dialog opens and its result comes back through onActivityResult. Otherwise the request
		// is repeated after 1000 ms.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		} else {
			toMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkPermissions();
				}
			}, 1000);
		}
	}

	/**
	 * Every message opens login, whatever its what value; IntroThread sends the one message used.
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there.
	 */
	private Handler toMainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			//Check Login
			FragmentMaster fragmentMaster = getAppInstance().getMaster().getFragmentMaster();
			fragmentMaster.clearHistory();
			fragmentMaster.replaceFragment(new LoginFragment(), true);

			return true;
		}
	});

    /**
     * Reads DebugMode as a string. On the first call it stores "false" and returns false.
     * Boolean.valueOf is true only for "true" in any letter case.
     */
    public boolean isDebugMode() {
        SharedPreferences mSharePrefernce = getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor mShareEditor = mSharePrefernce.edit();

        if (!mSharePrefernce.contains("DebugMode")) {
            mShareEditor.putString("DebugMode", String.valueOf(false)).commit();
            return false;
        } else {
            mLog.d(TAG, "isDebugMode()= " + mSharePrefernce.getString("DebugMode", "false"));
            return Boolean.valueOf(mSharePrefernce.getString("DebugMode", "false"));
        }

    }

    @Deprecated
    public void setDebugMode(boolean isTrue) {
        SharedPreferences mSharePrefernce = getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor mShareEditor = mSharePrefernce.edit();

        mShareEditor.putString("DebugMode", String.valueOf(isTrue)).commit();
    }

    /**
     * Start logcat recording into the valrario folder on external storage
     */
    public void startDebug() {
        // Returns early while a recording is running, so repeated onResume calls never start a
        // second logcat.
        if (process != null) {
            return;
        }

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario");

		// mkdir creates only the last folder level. A SecurityException ends the method without
		// starting logcat.
		if (!file.exists()) { //If Dir not existed then create dir
			try {
				file.mkdir();
			} catch (SecurityException e) {
				mLog.d(TAG, "Fail to create folder");
				return;
			}
		}

		// Writes logcat with timestamps to valrario/debug, rotating every 500 KB and keeping 3
		// rotated files, so at most about 2 MB (debug plus debug.1 to debug.3).
		String[] args = new String[9];
		args[0] = "logcat";
		args[1] = "-f";
		args[2] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/debug";
		args[3] = "-v";
		args[4] = "time";
		args[5] = "-r";
		args[6] = "500";
		args[7] = "-n";
		args[8] = "3";

		try {
			mLog.d(TAG, "Start Debug");
			// The process keeps running until stopDebug destroys it. An IOException leaves process
			// null, so a later onResume tries again.
			process = Runtime.getRuntime().exec(args);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void stopDebug() {
		if (process != null) {
			process.destroy();
			// Clearing the reference lets startDebug begin a new recording on the next resume.
			process = null;
		}
	}

	@Override
	protected void onResume() {
		Tools.getInstance().expSharedFile(this);
		super.onResume();

		mLog.i(TAG, "Register GCM");
		// Registers the receiver again when detection was turned on through
		// setNetworkDetectEnabled.
		if (isNetworkDetectEnabled) {
			startNetworkDetect();
		}

		// Recording is tied to the visible period: it starts here and onPause stops it.
		if (isDebugMode()) {
			startDebug();
		}
	}

	@Override
	protected void onPause() {
		stopDebug();
		mLog.i(TAG, "Pause");
		super.onPause();
	}

	/*
	 * clean app quit
	 */
	@Override
	protected void onDestroy() {
		mLog.i(TAG, "onDestroy");

		// The gateway is disconnected only when gatewayMasterCheck passes.
		if (Tools.getInstance().gatewayMasterCheck())
			DeviceMaster.gatewayMaster.requestToDisconnect();

		// Called whether or not detection is on. unregisterReceiver throws for a receiver that is
		// not registered, and stopNetworkDetect catches that.
		stopNetworkDetect();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void showAlert(){
		// The dialog field holds the one alert, so repeated offline timer runs show a single
		// alert.
		if (dialog != null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("               ");
		builder.setTitle(getResources().getString(R.string.no_network));
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelAlert() {
		// Clearing the field lets showAlert build a new alert later. When no alert is shown, only
		// the field is reset.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		} else
			dialog = null;
	}

	private int getAppVersionCode(Context context) {
		// Stays 0 when the package info cannot be found.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionCode;
	}

	public void showAPPRate(boolean isForced) {
		// Configures AppRate with launch and reminder counts from resources and the installed
		// version code. isForced is passed to both monitor and the check that decides whether the
		// rating dialog appears.
		AppRate.with(this)
				.setStoreType(StoreType.GOOGLEPLAY)
				.setLaunchTimes(getResources().getInteger(R.integer.app_rate_launch_times))
				.setRemindIntervalTimes(getResources().getInteger(R.integer.app_rate_interval_times))
				.setVersionCode(getAppVersionCode(this))
				.setDebug(false)
				.setCancelable(false)
				.setTitle(R.string.rate_dialog_title)
				.setMessage(R.string.rate_dialog_message)
				.setTextLater(R.string.rate_dialog_later)
				.setTextNever(R.string.rate_dialog_never)
				.setTextRateNow(R.string.rate_dialog_ok)
				.monitor(isForced);

		AppRate.showRateDialogIfMeetsConditions(this, isForced);
	}

	/*
	 * Network Detect
	 */
	public void setNetworkDetectEnabled(boolean isEnabled) {
		// The flag is also read by onResume, so detection resumes after the activity comes back.
		isNetworkDetectEnabled = isEnabled;

		if (isNetworkDetectEnabled) {
			startNetworkDetect();
		} else {
			stopNetworkDetect();
		}
	}

	private void startNetworkDetect() {
		try {
			// Listens for supplicant state and connectivity changes, which the receiver reports
			// through WifiStatusListener.onWifiStatus. Registration errors are only printed.
			mWifiStatusReceiver.setmIWifiStatusListener(mWifiStatusListener);
			IntentFilter mWifiIntentFilter = new IntentFilter();
			mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			mWifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mWifiStatusReceiver, mWifiIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopNetworkDetect() {
		try {
			unregisterReceiver(mWifiStatusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private class WifiStatusListener implements WifiStatusReceiver.IWifiStatusListener {

		@Override
		public void onWifiStatus(final boolean isOnline) {
			try {
				mLog.d(TAG, "isOnline()= " + isOnline);

				try {
					// Each status report replaces the previous timer, so only the latest status
					// drives the repeating task.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}

				timer = new Timer();
				// Runs once at once, then every 5000 ms (5 s), until the task cancels itself or
				// the timer is replaced or cancelled.
				timer.schedule(new WifiTimer(isOnline), 0, 5000);

			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			}
		}

		private class WifiTimer extends TimerTask {
			private boolean isOnline = false;

			public WifiTimer(boolean isOnline) {
				this.isOnline = isOnline;
			}

			@Override
			public void run() {
                    mLog.d(TAG, "Timer Ask Network");

                    // Online: close the alert and stop this task after its first run. Offline:
                    // the timer keeps firing every 5 seconds, each time returning to the system
                    // list, disconnecting the gateway and showing the alert, which showAlert skips
                    // if one is already shown.
                    if (this.isOnline) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                mLog.d(TAG, "Timer Cancel Dialog");
                                cancelAlert();
                            }
                        });

                        // Cancels only this task, so the online case ends after one run.
                        cancel();
                    } else {
                        getAppInstance().getMaster().getFragmentMaster().clearHistory();
                        getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);

                        if (Tools.getInstance().gatewayMasterCheck())
                            DeviceMaster.gatewayMaster.requestToDisconnect();

                        runOnUiThread(() -> showAlert());
                    }
			}

		}
	}

	private class IntroThread extends BasicThread {
		@Override
		public void run() {
			// Keeps the intro on screen for 2000 ms (2 s) before the handler switches to login.
			toSleep(2000);
			toMainHandler.sendEmptyMessage(0);
		}
	}

}
