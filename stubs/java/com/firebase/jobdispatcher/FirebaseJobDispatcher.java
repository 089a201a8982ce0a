package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): schedule runs the job's
 * JobService on the main thread right away, as the dispatcher does for a job without constraints.
 */
public class FirebaseJobDispatcher {

	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public void schedule(final Job job) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					job.getService().getDeclaredConstructor().newInstance().start(driver.context, job);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot create " + job.getService(), e);
				}
			}
		});
	}
}
