/*
 * Calls an update callback repeatedly on an Android Handler. The first run is posted at once, then
 * each run reposts itself after mTimeSpan milliseconds until stopTimer removes the pending
 * callback.
 */
package com.fenvarel.general;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

public class TimerRefresh implements Runnable {

	public static interface IUpdate {
		public void onTimerUpdate();
	}

	public static final int TIMESPAN1 = 1000;
	
	static class HandlerRefresh extends Handler {
		
	}

	/**
	 * Built without a Looper argument, the handler binds to the constructing thread's looper, so
	 * updates run on that thread.
	 */
	HandlerRefresh handler = new HandlerRefresh();
	
	int mTimeSpan = TIMESPAN1;
	
	boolean bStarted = false;
	
	IUpdate updateMethod;
	
	public TimerRefresh(IUpdate updateFunc) {
		updateMethod = updateFunc;
	}
	
	@Override
	public void run() {
		updateMethod.onTimerUpdate();
		// Reposting after the callback measures the span from the end of each update. For example,
		// a 200 ms update with a 1000 ms span repeats about every 1200 ms.
		handler.postDelayed(this,mTimeSpan);
	}
	
	/**
	 * Starts the periodic update; a negative span falls back to TIMESPAN1.
	 * @param timeSpan
	 */
	public void startTimer(int timeSpan) {
		// A second start is ignored, so the runnable is never posted twice.
		if (!bStarted) {
			bStarted = true;
			if (timeSpan < 0) {
				mTimeSpan = TIMESPAN1;
			} else {
				mTimeSpan = timeSpan;
			}
			handler.post(this);
		}
	}
	
	public void stopTimer() {
		handler.removeCallbacks(this);
		bStarted = false;
	}
	
	public void printDateInfo() {
		Calendar ca = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January logs as 0.
		String log = ca.get(Calendar.YEAR)+"-"+ca.get(Calendar.MONTH)+"-"+
					  ca.get(Calendar.DAY_OF_MONTH)+" "+ca.get(Calendar.HOUR_OF_DAY)+":"+
					  ca.get(Calendar.MINUTE)+":"+ca.get(Calendar.SECOND)+"."+
					  ca.get(Calendar.MILLISECOND);
		Log.i("ju", log);
	}
}
