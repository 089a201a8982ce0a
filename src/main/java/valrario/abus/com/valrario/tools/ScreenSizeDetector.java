package valrario.abus.com.valrario.tools;

import android.app.Activity;
import android.content.Context;

/**
 * Screen size of the device. Sizes are read on every call, so they follow rotation.
 */
public class ScreenSizeDetector {

    private static ScreenSizeDetector instance;
    private Context context;

    public static synchronized ScreenSizeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenSizeDetector();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Width in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height in pixels. */
    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A tablet: its shorter side is at least 600 dp. */
    public boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
