/*
 * Builds a non-cancelable AlertDialog that holds a CusProgressBar and does all dialog and bar work
 * on secHandler's thread. show, dismiss and setProgress only post messages, so callers on any
 * thread reach the dialog only through that handler. With countdown on and a positive limit,
 * showing starts a TimeThread that raises the count every second, updates the bar and dismisses
 * the dialog once the count reaches the limit. Dismissing clears both the built dialog and its
 * builder and stops a running timer, so one instance shows its dialog only once.
 */
package valrario.abus.com.valrario.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicThread;
import valrario.abus.com.valrario.tools.MLog;

/**
 * 產生進度計時器元件之AlertDialog
 */
public class MProgressDialog {

    /**
     * Created in the constructor with no looper argument, so it is bound to the looper of the
     * thread that constructs this object, which must have one.
     */
    private Handler secHandler;

    /**
     * Message codes handled by secHandler; each case in handleMessage matches one of these three
     * values.
     */
    private final int KEY_UPDATE_SEC = 99;

    private final int KEY_DISMISS = 88;

    private final int KEY_SHOW = 80;

    private String title;

    private BasicActivity basicActivity;
    // 累計秒數
    private int currentCount;
    // 限制總秒數
    private int searchSec;

    private String originMsg;

    private boolean withTrouble;

    // 是否是countdown計時
    private boolean countdown;



    private AlertDialog.Builder dialog;

    private AlertDialog dlg = null;

    private CusProgressBar progressBar;

    /**
     * volatile because the timer thread sets it to null while the handler thread reads it during
     * dismissal.
     */
    private volatile TimeThread timeThread;

    /**
     * 傳回完成進度
     */
    public interface IFinishDialog{
        void onDialogFinished(int rt, boolean inTime);
    }

    /**
     * Shorthand that turns the trouble flag off and countdown on.
     */
    public static MProgressDialog getInstance(BasicActivity basicActivity, String title, String msg, int _searchSec) {
        return getInstance(basicActivity, title, msg, false, true, _searchSec);
    }

    public static MProgressDialog getInstance(BasicActivity basicActivity, String title, String msg, boolean withTrouble, boolean countdown, int _searchSec){
        MProgressDialog dlg = new MProgressDialog(basicActivity);

        dlg.dialog = new AlertDialog.Builder(basicActivity);

        dlg.searchSec = _searchSec;

        dlg.countdown = countdown;

        RelativeLayout layout = new RelativeLayout(basicActivity);
        dlg.progressBar = new CusProgressBar(basicActivity);
        // The bar is 30 px high with 100 px margins at the top, left and right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = 100;
        params.leftMargin = 100;
        params.rightMargin = 100;

        dlg.progressBar.setLayoutParams(params);
        // Using the time limit as max means the bar is full when the count reaches it; with a
        // limit of 60 and a count of 15 the bar is a quarter wide. A limit of 0 or less hides the
        // bar.
        dlg.progressBar.setMax(dlg.searchSec);
        if(_searchSec > 0){
            dlg.progressBar.setVisibility(View.VISIBLE);
        }
        else {
            dlg.progressBar.setVisibility(View.GONE);
        }

        layout.addView(dlg.progressBar, params);

        dlg.dialog.setView(layout);

        // Skips the title both when it is empty and when it is the literal text "null".
        if(!TextUtils.isEmpty(title) && !title.equals("null")) {
            dlg.dialog.setTitle(title);
        }

        // Cannot cancelable
        dlg.dialog.setCancelable(false);

        dlg.originMsg = msg;
        dlg.withTrouble = withTrouble;

        dlg.title = title;

        dlg.currentCount = 0;

        return dlg;
    }

    public MProgressDialog(BasicActivity basicActivity) {
        secHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int keyId = msg.what;
                switch (keyId){
                    case KEY_SHOW:
                        // After a dismissal the builder is null, so nothing is shown here, though
                        // the timer check below still runs.
                        if(dialog != null){
                            dlg = dialog.create();
                            dlg.show();
                            setupLayout();
                            progressBar.invalidate();
                        }

                        if(searchSec > 0 && countdown) {
                            timeThread = new TimeThread();
                            timeThread.start();
                        }

                        break;

                    case KEY_DISMISS:

                        if(dlg != null && dlg.isShowing()){

                            // The dialog's context wraps the activity; dismissing only while that
                            // activity is neither finishing nor destroyed keeps the window call
                            // away from an activity that is going away.
                            Context context = ((ContextWrapper)dlg.getContext()).getBaseContext();
                            if(context instanceof  Activity){
                                Activity activity = (Activity) context;
                                if(!activity.isFinishing() && !activity.isDestroyed()) {
                                    dlg.dismiss();
                                }
                            }
                            else {
                                dlg.dismiss();
                            }

                            dlg = null;
                            dialog = null;
                            // Copying the volatile field to a local means the null check and the
                            // calls below use the same thread even if the timer clears the field
                            // in between.
                            TimeThread runningThread = timeThread;
                            if (runningThread != null && runningThread.isAlive()) {
                                // Clearing the flag makes the timer's while condition fail at its
                                // next check, so it stops counting.
                                runningThread.setFlag(false);
                                runningThread.toNotify();
                                timeThread = null;
                            }
                        }

                        break;

                    case KEY_UPDATE_SEC:
                        progressBar.setValue(currentCount);
                        mLog.d("ProgressDialog", "Sec =" + currentCount);
                        break;
                }
            }
        };
        this.basicActivity = basicActivity;
    }

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName()+ "@" + Integer.toHexString(hashCode());

    private int value;


    /**
     * Lets the caller move the bar directly, which is how progress is shown when countdown is off.
     */
    public void setProgress(int progress){
        this.currentCount = progress;
        secHandler.sendEmptyMessage(KEY_UPDATE_SEC);
    }

    public void show(){
        secHandler.sendEmptyMessage(KEY_SHOW);
    }

    /**
     * Returns false until the KEY_SHOW message has been handled, because dlg is only created
     * there.
     */
    public boolean isShowing(){
        mLog.i(this, "isShowing");
        if(dlg == null){
            return false;
        }
        return dlg.isShowing();
    }

    public void dismiss(){
        secHandler.sendEmptyMessage(KEY_DISMISS);
    }


    private void setupLayout() {

    }

    /**
     * Counts before sleeping, so the first update shows 1 at once. With a limit of 3 it sends 1, 2
     * and 3 one second apart, sleeps once more, sees 3 >= 3, leaves the loop and posts
     * KEY_DISMISS, so the full bar is visible for about one second.
     */
    class TimeThread extends BasicThread {

        @Override
        public void run(){
            while (isFlag()){
                currentCount ++;
                secHandler.sendEmptyMessage(KEY_UPDATE_SEC);
                toSleep(1000);
                if(currentCount >= searchSec) {
                    setFlag(false);
                }
            }
            secHandler.sendEmptyMessage(KEY_DISMISS);
            timeThread = null;
        }
    }

    /**
     * Returns the builder, which is null once the dialog has been dismissed.
     */
    public AlertDialog.Builder getDialog() {
        return dialog;
    }
}
