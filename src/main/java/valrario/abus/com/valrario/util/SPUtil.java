package valrario.abus.com.valrario.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store in the shared preferences file "sp_util". init must run first
 * (MainApplication does).
 */
public class SPUtil {

    private static SPUtil instance;
    private SharedPreferences sp;

    public static synchronized SPUtil getInstance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** The text stored under key, or defaultValue when there is none. */
    public Object get(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }
}
