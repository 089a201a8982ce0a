/*
 * Shows a short toast whose content is its own TextView; the view is built and the toast shown in
 * a Runnable passed to runOnUiThread, which runs it at once when already on the UI thread.
 */
package valrario.abus.com.valrario.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class MessageTools {

    /** A short toast, white text on black; may be called from any thread. */
    public static void showToastBlackBG(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = new TextView(activity);
                // 12 dp to the sides and half that above and below, e.g. 24 px and 12 px at
                // density 2.
                int pad = LayoutTools.dip2px(activity, 12);
                tv.setPadding(pad, pad / 2, pad, pad / 2);
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setText(message);
                Toast toast = new Toast(activity);
                toast.setView(tv);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
