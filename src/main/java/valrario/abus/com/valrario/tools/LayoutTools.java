/*
 * View helpers: a LayoutInflater for a Context, and dp-to-pixel conversion.
 */
package valrario.abus.com.valrario.tools;

import android.content.Context;
import android.view.LayoutInflater;

public class LayoutTools {

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /** dp to whole pixels on this screen, rounded. */
    public static int dip2px(Context context, float dp) {
        // e.g. 12 dp at density 1.5 gives 18 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
