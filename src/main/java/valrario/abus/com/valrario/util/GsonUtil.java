/*
 * Converts objects to JSON text and JSON text back to typed lists, all through one shared Gson
 * instance.
 */
package valrario.abus.com.valrario.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {

    /**
     * Gson is thread-safe, so one static instance can serve every caller.
     */
    private static final Gson gson = new Gson();

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    /** type is the list's full type, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType(). */
    public static <T> List<T> jsonToList(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
