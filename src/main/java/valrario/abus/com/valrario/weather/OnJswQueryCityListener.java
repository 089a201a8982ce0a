/*
 * Callback receiving the list of cities found by a city search.
 */
package valrario.abus.com.valrario.weather;

import java.util.List;

public interface OnJswQueryCityListener {
    public void onSearchResult(List<JswCityInfo> result);
}
