package com.jswutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling onTick every interval and onFinish at the end. The
 * callbacks run on the main thread, whatever thread started the timer.
 */
public abstract class CountDownTimer {
	private final long millisInFuture;
	private final long interval;
	private long stopTime;
	private boolean cancelled = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			synchronized (CountDownTimer.this) {
				if (cancelled) return;
				long left = stopTime - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
					return;
				}
				onTick(left);
				handler.postDelayed(this, Math.min(interval, left));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.interval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		cancelled = false;
		handler.removeCallbacks(step);
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		handler.post(step);
		return this;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(step);
	}
}
