/*
 * Callback receiving sunset and sunrise times as a string-to-string map.
 */
package valrario.abus.com.valrario.weather;

import java.util.HashMap;

public interface OnJswSunsetAndSunriseListener {
    public void onGetTime(HashMap<String, String> result);
}
