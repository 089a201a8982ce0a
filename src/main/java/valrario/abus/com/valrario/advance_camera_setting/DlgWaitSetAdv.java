/*
 * A dialog that shows the loading layout and counts mCount down by one per period, using a Handler
 * that re-posts this Runnable until the count reaches zero, then dismisses itself. The constructor
 * starts the countdown with a 1000 ms period, and onStop removes any pending callback.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import valrario.abus.com.valrario.R;

public class DlgWaitSetAdv extends AlertDialog implements Runnable{
    private Context mcontext;				//上下文
    private int m_period_ms = 1000;			//定时器执行时间间隔

    protected TextView text_tip;

    protected int mCount = 30;
    protected int mTipsMsg = 0;

    /**
     * The base Handler constructor binds to the current thread's Looper, so the dialog must be
     * built on a thread that has one, normally the UI thread.
     */
    HandlerTask handler = new HandlerTask();

    public DlgWaitSetAdv(Context context,int count,int tipsMsg) {
        super(context);
        mcontext = context;

        mCount = count;
        mTipsMsg = tipsMsg;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait,null);
        this.setView(view);
        text_tip = (TextView)view.findViewById(R.id.text_tip);

        startTask(1000);
    }

    @Override
    protected void onStop() {
        // The callback is removed before super.onStop, so no countdown tick runs after the dialog
        // stops.
        stopTask();
        super.onStop();
    }

    @Override
    public void run() {
        // With count 3, ticks after 1, 2 and 3 seconds leave 2, 1 and 0, and the third tick
        // dismisses. A count of 1 or less dismisses on the first tick.
        mCount--;

        if(mCount<= 0){
            //倒计时结束，关闭弹窗
            dismiss();
        }else{
            handler.postDelayed(this, m_period_ms);
        }
    }

    class HandlerTask extends Handler {
    }

    protected void startTask(int periodMs) {
        m_period_ms = periodMs;
        handler.postDelayed(this, m_period_ms);
    }

    protected void stopTask() {
        mCount = 100;
        handler.removeCallbacks(this);
    }
}
