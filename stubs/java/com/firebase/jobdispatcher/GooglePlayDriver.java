package com.firebase.jobdispatcher;

import android.content.Context;

/** Replacement for Firebase JobDispatcher's driver (see FirebaseJobDispatcher): holds the context jobs run in. */
public class GooglePlayDriver {

	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context.getApplicationContext();
	}
}
