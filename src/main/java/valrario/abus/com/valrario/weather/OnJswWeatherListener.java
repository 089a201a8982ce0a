/*
 * Callbacks for weather results in three forms, plus a request to retry.
 */
package valrario.abus.com.valrario.weather;

import valrario.abus.com.valrario.select_system.SystemCardBundle;

public interface OnJswWeatherListener {
    public void onWeatherInfo(JswWeatherInfo result);
    public void onWeatherYdn(Forecastrss result, SystemCardBundle mSystemCardBundle);
    public void onWeatherOpen(OpenWeather result);
    public void onRetry();
}
