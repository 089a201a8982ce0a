/*
 * Callbacks reporting two kinds of weather change, each with an observation latitude and
 * longitude.
 */
package valrario.abus.com.valrario.weather;

public interface OnUpdateWeatherUIListener {
    public void onOutWeatherChange(String latitude, double obsLat, double obsLon);
    public void onInWeatherChange(double obsLat, double obsLon);
}
