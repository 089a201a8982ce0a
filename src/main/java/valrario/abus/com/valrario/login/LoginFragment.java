/*
 * Runs the login screen. initLayout sets fonts, loads the stored PIN settings, shows the version
 * and skips straight to system selection when auto-login is on; otherwise pressing Enter in the
 * PIN field checks the text against AppPin. Repeated taps on the version label inside a time
 * window switch to engineering mode. onResume shows a terms dialog until its button is pressed,
 * and that acknowledgement is stored in the same "User_Set" preferences that AppPin uses.
 */
package valrario.abus.com.valrario.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.system.FragmentMaster;
import valrario.abus.com.valrario.system.ModeMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;

/**
 * The fragment itself is registered as the key listener of the PIN field and as the click listener
 * of both labels.
 */
public class LoginFragment extends BasicFragment implements View.OnKeyListener, View.OnClickListener {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());


    TextView t1, t2, tvAutoLogin;
    EditText etAppPin;
    Switch switchAutoLogin;
    AppPin appPin;

    /**
     * Stays null until the first tap on the version label, and is reset to null after a timeout.
     */
    private ClickCounter clickCounter;
    private int clickVirtureDataNum;
    private long clickVirtureDataTime;

    @Override
    protected void init() {
        activity.setStatusBarColor(activity.getResources().getColor(R.color.abus_blue));

    }

    @Override
    protected void initLayout(View v) {

        t1 = v.findViewById(R.id.t1);
        t1.setOnClickListener(this);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(t1, FontMaster.FontType.LATO_LIGHT);

        t2 = v.findViewById(R.id.t2);

        t2.setOnClickListener(this);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(t2, FontMaster.FontType.LATO_REGULAR);

        etAppPin = v.findViewById(R.id.etAppPin);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etAppPin, FontMaster.FontType.LATO_LIGHT_ITALIC);

        tvAutoLogin = v.findViewById(R.id.tvAutoLogin);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvAutoLogin, FontMaster.FontType.LATO_REGULAR);

        switchAutoLogin = v.findViewById(R.id.switchAutoLogin);
        etAppPin.setOnKeyListener(this);

        // isFirstApp is called for its side effect: on first run it stores the default PIN and
        // turns auto-login on, so it must run before the switch reads isAutoLogin.
        appPin = new AppPin(activity);
        appPin.isFirstApp();
        switchAutoLogin.setChecked(appPin.isAutoLogin());

        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            String appVer=activity.getResources().getString(R.string.ver)+pInfo.versionName;
            t2.setText(appVer);
            mLog.i(TAG, "app version= " + appVer );
            // Runs last, after the version text is set, so an auto-login leaves the screen only
            // once the layout is filled.
            checkAutoLogin();
        }


    }

    private void checkAutoLogin() {
        if (appPin.isAutoLogin()) {
            gotoNextPage();
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // An empty field is ignored, and returning false leaves the key event unconsumed.
            if (TextUtils.isEmpty(etAppPin.getText().toString())) return false;
            if (!etAppPin.getText().toString().equals(appPin.getPin())) {
                MessageTools.showToastBlackBG(activity, getString(R.string.wrong_pin));
                return false;
            }
            // The switch state is saved only after a correct PIN, so a checked switch lets the
            // next launch skip this screen.
            appPin.setAutoLogin(switchAutoLogin.isChecked());
            gotoNextPage();
        }
        return false;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void onClick(View v) {
        // Taps count only while the app is not already in engineering mode.
        if (v.getId() == R.id.t2 && !MainActivity.getAppInstance().getMaster().getModeMaster().isEngineering()) {
            if (clickCounter == null) {
                // A 10 s window and a count of 10: this tap makes it 9, taps two to ten bring it
                // to 0, and the eleventh tap inside the window switches the mode.
                clickCounter = new ClickCounter(10000, 10);
                clickCounter.start();
                clickCounter.increaseCount();//first click
            } else {
                if (clickCounter.isTimeout()) {
                    // A tap after the window expires only discards the counter; the following tap
                    // starts a new one.
                    clickCounter = null;
                } else if (clickCounter.isClickInTime()) {
                    //enough clicks were counted within 10s: switch to engineering mode
                    MainActivity.getAppInstance().getMaster().getModeMaster().setMode(ModeMaster.Mode.ENGINEER);
                    // Yellow title text marks engineering mode on screen.
                    t1.setTextColor(Color.YELLOW);
                    activity.getSupportFragmentManager();
                    FragmentManager.enableDebugLogging(true);
                } else {
                    clickCounter.increaseCount();
                }
            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // The dialog reappears on every resume until its button has been pressed once.
        if(!isShowUpGDPRTerms()) {
            showGDPRDialog();
        }
    }

    /**
     * Holds the current dialog so a new one can replace it and close can check it.
     */
    private Dialog fullScreenDialog;

    private void showGDPRDialog() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_gdpr_terms, null);
        dialogView.findViewById(R.id.gdprLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the terms page in a browser with a standard VIEW intent.
                        Intent browserIntent = new  Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/terms"));
                        activity.startActivity(browserIntent);
                    }
                });

            }
        });
        dialogView.findViewById(R.id.btnGoToSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullScreenDialog();
            }
        });
        showFullScreenDialog(dialogView);
    }

    private void showFullScreenDialog(View dialogView) {
        // Dismisses a dialog still showing, so repeated resumes do not stack dialogs.
        if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
            fullScreenDialog.dismiss();
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams;
        Window window;

        //设置fulldialog
        fullScreenDialog = new AlertDialog.Builder(getContext()).setView(dialogView).create();

        window = fullScreenDialog.getWindow();
        windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The window is sized to 90% of the display height and 80% of its width, for example 1728
        // by 864 px on a 1920 by 1080 display.
        windowParams.height = (int) (display.getHeight() * 0.9);
        windowParams.width = (int) (display.getWidth() * 0.8);

        fullScreenDialog.getWindow().setAttributes(windowParams);

        fullScreenDialog.setContentView(dialogView);
        // With cancelling and outside taps disabled, the button is the only way to close the
        // dialog and so to record acknowledgement.
        fullScreenDialog.setCancelable(false);
        fullScreenDialog.setCanceledOnTouchOutside(false);
        fullScreenDialog.show();
    }


    private void closeFullScreenDialog() {
        if(fullScreenDialog != null && fullScreenDialog.isShowing()) {
            // The flag is written only while the dialog is showing.
            setShowUpGDPRTerms(true);
            fullScreenDialog.dismiss();
        }
    }

    /**
     * On the first call it writes "false" under the key and returns false; later calls parse the
     * stored string. The key must match the one used in setShowUpGDPRTerms.
     */
    public boolean isShowUpGDPRTerms() {
        SharedPreferences sp = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains("isShowUpGDRP")) {
            editor.putString("isShowUpGDRP", String.valueOf(false)).commit();
            return false;
        } else {
            mLog.d(TAG, "isShowUpGDPRTerms()= " + sp.getString("isShowUpGDRP", "false"));
            return Boolean.valueOf(sp.getString("isShowUpGDRP", "false"));
        }
    }

    public void setShowUpGDPRTerms(boolean isShown) {
        SharedPreferences sp = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("isShowUpGDRP", String.valueOf(isShown)).commit();
    }


    /**
     * Clears the fragment history before replacing, so back navigation cannot return to the login
     * screen.
     */
    private void gotoNextPage() {
        FragmentMaster fragmentMaster = MainActivity.getAppInstance().getMaster().getFragmentMaster();
        fragmentMaster.clearHistory();
        fragmentMaster.replaceFragment(SelectSystemFragment.getInstance(true), true);
    }

    /**
     * A CountDownTimer with 1 s ticks that do nothing; onFinish marks the window as expired after
     * millisInFuture, and intCount holds the taps still needed.
     */
    private class ClickCounter extends CountDownTimer {
        public ClickCounter(long millisInFuture, int intCount) {
            super(millisInFuture, 1000);
            this.intCount = intCount;
        }

        public void onFinish() {
            isTimeout = true;
        }

        protected void increaseCount() {
            // After the window expires the count no longer changes.
            if (!isTimeout()) intCount--;
        }

        protected boolean isTimeout() {
            return isTimeout;
        }

        protected boolean isClickInTime() {
            return intCount <= 0;
        }

        public void onTick(long millisUntilFinished) {
        }

        private boolean isTimeout = false;
        private int intCount = 0;
    }
}
