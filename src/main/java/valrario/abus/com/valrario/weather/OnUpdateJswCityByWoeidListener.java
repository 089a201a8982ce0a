/*
 * Callback receiving a fetched city list as a single string.
 */
package valrario.abus.com.valrario.weather;

public interface OnUpdateJswCityByWoeidListener {
    public void onFetchCity(String strCityList);
}
