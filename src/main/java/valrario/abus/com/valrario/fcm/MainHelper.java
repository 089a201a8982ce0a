/*
 * Wraps PushServerRegistration for push registration and reading the stored ID type, and also
 * offers a crash-report mailer and a fixed version string. Constructing it creates a
 * PushServerRegistration, which builds a DeviceUniqueID and may store an ID at that point.
 * reportBug reads the app-private file "stack.trace", offers its text in a mail chooser and then
 * deletes the file, so each report is offered once.
 */
package valrario.abus.com.valrario.fcm;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import valrario.abus.com.valrario.select_system.SystemCardBundle;

public class MainHelper {
    private String TAG = MainHelper.class.getSimpleName();

    private PushServerRegistration mPushServerRegistration;

    public MainHelper(Context activity) {
        mPushServerRegistration = new PushServerRegistration(activity);
    }

    public void regGCM(String server_url, ArrayList<SystemCardBundle> systemList){
        mPushServerRegistration.regGCM(server_url, systemList);
    }

    public String getUniqueIdType(){
        return mPushServerRegistration.getUniqueIdType();
    }

    /**
     * Returns at once when no trace file exists. Read and close errors are swallowed, so whatever
     * text was collected is still mailed, possibly none.
     */
    public void reportBug(final Context activity){
        // Check if there is an error report needing to be posted
        if (!activity.getFileStreamPath("stack.trace").exists()) {
            return;
        }

        String result = "";
        BufferedReader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(activity.openFileInput("stack.trace")));
            String line;
            while ((line = input.readLine()) != null) {
                result += line + "\n";
            }
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = "Error report";
        String body = "Mail this to bugs@vendor.example: " + "\n" + result + "\n";

        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugs@vendor.example"});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");

        activity.startActivity(Intent.createChooser(sendIntent, "Title:"));

        // Runs right after the chooser is started, so the file is removed whether or not the user
        // actually sends the mail.
        activity.deleteFile("stack.trace");
    }

    /**
     * Always returns "1.0.64"; trim leaves this literal unchanged.
     */
    public String getSDKversionName(){
        String name = "1.0.64";
        return name.trim();
    }

}
