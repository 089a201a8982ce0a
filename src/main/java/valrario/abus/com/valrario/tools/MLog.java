package valrario.abus.com.valrario.tools;

import android.util.Log;

/**
 * The app's logger, writing through android.util.Log. {@code enabled} switches the logger on or
 * off as a whole; {@code debug} also lets the debug and verbose lines through. A tag may be a
 * string or the object that logs, whose class name then serves as the tag.
 */
public class MLog {

    private final boolean enabled;
    private final boolean debug;

    public MLog(boolean enabled) {
        this(enabled, true);
    }

    public MLog(boolean enabled, boolean debug) {
        this.enabled = enabled;
        this.debug = debug;
    }

    private void log(int priority, String tag, String msg) {
        if (enabled && (debug || priority > Log.DEBUG)) {
            // Log refuses a null message, which e.g. an exception without one would give.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    private static String tag(Object o) {
        String name = o.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public void v(Object o, String msg) {
        log(Log.VERBOSE, tag(o), msg);
    }

    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void d(Object o, String msg) {
        log(Log.DEBUG, tag(o), msg);
    }

    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public void i(Object o, String msg) {
        log(Log.INFO, tag(o), msg);
    }

    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
