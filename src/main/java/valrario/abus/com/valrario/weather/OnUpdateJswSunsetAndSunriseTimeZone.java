package valrario.abus.com.valrario.weather;

/**
 * Callback receiving a fetched time zone id as a string.
 */
public interface OnUpdateJswSunsetAndSunriseTimeZone {
    public void onFetchTimeZoneID(String strTimeId);
}
