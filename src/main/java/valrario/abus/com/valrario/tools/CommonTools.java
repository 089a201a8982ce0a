package valrario.abus.com.valrario.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonTools {

    /**
     * Day of date, in the phone's time zone. Year first, so the texts sort like the days
     * (EventAdapter groups and orders events by this text).
     */
    public static String dateToFormatStringDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }

    /** Time of day of date, 24-hour, in the phone's time zone. */
    public static String dateToFormatStringTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }
}
