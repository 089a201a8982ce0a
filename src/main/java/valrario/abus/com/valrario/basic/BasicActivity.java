/*
 * Base activity that creates a Master in onCreate, hides the support action bar and routes the
 * back key through Master's fragment stack. A back press first hides the soft keyboard, then
 * offers the key to the last fragment. If that fragment does not take it, the activity pops to the
 * previous fragment and swaps it back in, disconnecting the gateway when that fragment is a
 * SelectSystemFragment. Only when there is no previous fragment does the platform's own back
 * handling run. Subclasses must assign subContainer before either fade method is called, and
 * isRunning is true from onResume until onStop.
 */
package valrario.abus.com.valrario.basic;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.Master;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class BasicActivity extends AppCompatActivity{

    private MLog mLog = new MLog(true, true);
    /**
     * Class name plus identity hash, so log lines from different instances of the same subclass
     * can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public DeviceListCache deviceListCache;
    public boolean isRunning;
    protected FrameLayout subContainer;

    private Master master;
    /**
     * Each message must carry a data bundle with a "key" string, because switching on a null
     * String throws NullPointerException. Only "toastmsg" is acted on: it shows the bundle's
     * "toastmsg" text as a short toast.
     */
    public Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String key = bundle.getString("key");
            switch (key) {
                case "toastmsg":
                    Toast.makeText(BasicActivity.this, bundle.getString("toastmsg"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Set before super.onResume, so the flag is already true while the rest of the resume
        // runs.
        isRunning = true;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // master must exist before getMaster or onBackPressed is used, so it is built right after
        // the platform's onCreate.
        initSystem();
        getSupportActionBar().hide();
    }

    protected boolean screenIsLarge(){
        // Masks out the size bits of screenLayout, so large and xlarge screens count as large and
        // small and normal screens do not.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * init sytem
     */
    private void initSystem() {
        master = new Master(BasicActivity.this);
    }


    public void setStatusBarColor(int color) {
    }

    /**
     * get master
     */
    public Master getMaster() {
        return master;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here without any further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        mLog.d(TAG, "onBackPressed()");
        View v = getCurrentFocus();
        if (v != null) {
            mLog.d(TAG, "- Hide Keyboard");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // With no fragment on the stack the press is dropped, and the activity is not finished.
        if (master.getFragmentMaster().getLastFragment() == null)return;
        // A fragment that returns true from its own onBackPressed has handled the key, which ends
        // processing here.
        if (master.getFragmentMaster().getLastFragment().onBackPressed()) {
            mLog.d(TAG, "- return");
            mLog.d(TAG, "Fragment back= " + master.getFragmentMaster().getLastFragment().getClass().getName());
            return;
        }
        // back() yields the fragment to return to, or null when nothing lies behind the current
        // one.
        final BasicFragment fragment = master.getFragmentMaster().back();
        if (fragment != null) {
            mLog.d(TAG, "- Back Fragment= " + fragment.getClass().getName());
            // Returning to system selection while a gateway is active asks that gateway to
            // disconnect first.
            if (fragment instanceof SelectSystemFragment && Tools.getInstance().gatewayMasterCheck()) {
                mLog.d(TAG, "- Disconnect Gateway");
                DeviceMaster.gatewayMaster.requestToDisconnect();
            }
            master.getFragmentMaster().replaceFragment(fragment, true);
            // Makes the options menu available again for the fragment that was brought back.
            fragment.setMenuVisibility(true);
        } else {
            // With no earlier fragment, default platform handling runs, which normally finishes
            // the activity.
            super.onBackPressed();
        }
    }
    /**
     * Puts basicFragment into subContainer, then slides the container for 200 ms by
     * TranslateAnimation's pixel deltas (fromX, toX, fromY, toY) and shows it. For example,
     * (width, 0, 0, 0) slides it in from the right edge. commitAllowingStateLoss lets the swap
     * happen after state has been saved, but the swap is then not restored.
     */
    public void fadeInSubContainer(BasicFragment basicFragment, float ato1x, float ato2x, float bto1y, float bto2y) {
        getSupportFragmentManager().beginTransaction().replace(subContainer.getId(), basicFragment).commitAllowingStateLoss();

        TranslateAnimation animation = new TranslateAnimation(ato1x, ato2x, bto1y, bto2y);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        subContainer.setAnimation(animation);
        animation.startNow();

        subContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the same 200 ms slide and then hides the container. The fragment inside stays in place,
     * because only the container's visibility changes.
     */
    public void fadeOutSubContainer(float ato1x, float ato2x, float bto1y, float bto2y){
        TranslateAnimation animation = new TranslateAnimation(ato1x, ato2x, bto1y, bto2y);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        subContainer.setAnimation(animation);
        animation.startNow();

        subContainer.setVisibility(View.GONE);
    }

    public FrameLayout getSubContainer() {
        return subContainer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so the flag reads false for the rest of the stop.
        isRunning = false;
        super.onStop();
    }

    /**
     * Asks the system for the single most recent task and returns true only when that task's top
     * activity belongs to the fixed package name; an empty list gives false.
     */
    protected static boolean isTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            if ("com.p2pcamera.app02hd".equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }





    /**
     * Cancels the notifications posted with ids 0 and 1.
     */
    private void stopOnGoingNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    /**
     * The notifications are cancelled before the process is killed, because nothing after
     * killProcess can be relied on to run.
     */
    private void exitApp() {
        stopOnGoingNotification();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
}
