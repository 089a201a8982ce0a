package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Replacement for Firebase JobDispatcher's JobService (see FirebaseJobDispatcher): the job's work. */
public abstract class JobService extends Service {

	/** Returns true while the work goes on in the background. */
	public abstract boolean onStartJob(JobParameters job);

	/** Returns true when the job should run again. */
	public abstract boolean onStopJob(JobParameters job);

	void start(Context context, JobParameters job) {
		attachBaseContext(context);
		onStartJob(job);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
