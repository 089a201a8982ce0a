package com.firebase.jobdispatcher;

/** Replacement for Firebase JobDispatcher's job parameters (see FirebaseJobDispatcher). */
public interface JobParameters {

	String getTag();
}
