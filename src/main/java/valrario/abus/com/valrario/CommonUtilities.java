/*
 * Keeps one process-wide instance that stores a single string flag under one key in a private
 * preferences file. The flag records whether the email verification notice has been shown. Static
 * helpers also broadcast text messages for the UI to show. initInstance must run before the flag
 * methods are used, because it opens the preferences they read and write; MainApplication calls it
 * in onCreate.
 */
package valrario.abus.com.valrario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jswutils.MLog;

import java.util.Map;

public final class CommonUtilities {
    private static final MLog Log = new MLog(true);
	private final String TAG =getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * Created lazily by getInstance and kept for the whole process, so the preferences opened by
     * initInstance stay shared by every caller.
     */
    private static CommonUtilities mInstance;
    private Context mContext;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

	/**
	 * Read from a system property when the class loads, with a fixed default if the property is
	 * unset.
	 */
	public static final String SERVER_URL = System.getProperty("valrario.push.common.url", "https://push.example");

	public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Intent used to display a message in the screen.
     */
	public static final String DISPLAY_MESSAGE_ACTION = "com.p2pcamera.app02shc.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    public static final String SHARE_EMAIL_VERIFY_IS_NOTIFIED = "share_email_verify_flag";
    public static final String SHARE_EMAIL_VERIFY_IS_NOTIFIED_KEY = SHARE_EMAIL_VERIFY_IS_NOTIFIED+"_key";


    private CommonUtilities() {

    }

    /**
     * Must be called once before isEmailVerifyNotified or setEmailVerifyNotified, which both use
     * sp. It then makes sure the flag key holds a value.
     */
    public  void initInstance(Context context) {
        mContext = context;
        sp = context.getSharedPreferences(SHARE_EMAIL_VERIFY_IS_NOTIFIED,Context.MODE_PRIVATE);
        initEmailVerifyNotified();
    }

    public static CommonUtilities getInstance(){
        if(mInstance == null){
            mInstance = new CommonUtilities();
        }

        return mInstance;
    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    /**
     * Sends the same broadcast as displayMessage but adds a "GCM:" prefix, so for the message
     * "ready" receivers get "GCM:ready".
     */
    public static void gcmStateMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, "GCM:"+message);
        context.sendBroadcast(intent);
    }

    /**
     * Compares the stored string with "true", case-sensitively, so "false" or "TRUE" both give
     * false.
     */
    public boolean isEmailVerifyNotified() {
        Map all = sp.getAll();
        Object isNotified = all.get(SHARE_EMAIL_VERIFY_IS_NOTIFIED_KEY);

        if(isNotified.equals("true"))
            return true;
        else
            return false;
    }

    public void setEmailVerifyNotified(String isNotified) {

        editor = sp.edit();
        // commit writes to storage synchronously before returning.
        editor.putString(SHARE_EMAIL_VERIFY_IS_NOTIFIED_KEY, isNotified).commit();

    }

    private void initEmailVerifyNotified() {

        Map all = sp.getAll();
        String isNotified = (String) all.get(SHARE_EMAIL_VERIFY_IS_NOTIFIED_KEY);
        Log.w(TAG, "isNotified= " + isNotified);

        // Stores "false" when the key is absent, so later reads find a value. An existing value is
        // written back unchanged.
        if(isNotified == null){
            getInstance().setEmailVerifyNotified("false");
        } else {
            getInstance().setEmailVerifyNotified(isNotified);
        }


    }




}
