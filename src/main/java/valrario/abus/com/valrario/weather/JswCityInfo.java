package valrario.abus.com.valrario.weather;

/**
 * A city found by a city query: its names, woeid, position and time zone. toString gives the text
 * shown and stored for the city, "city, province, country" without the empty parts.
 */
public class JswCityInfo {
    private String city = "";
    private String province = "";
    private String country = "";
    private String woeid = "";
    private double latitude;
    private double longitude;
    private int timeZoneShift;
    private String timeZoneID;
    private int DST;

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Raw offset from UTC in seconds.
     */
    public int getTimeZoneShift() {
        return timeZoneShift;
    }

    public void setTimeZoneShift(int timeZoneShift) {
        this.timeZoneShift = timeZoneShift;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    /**
     * 1 while daylight saving time is in force, else 0.
     */
    public int getDST() {
        return DST;
    }

    public void setDST(int DST) {
        this.DST = DST;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, province, country}) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part);
        }
        return sb.toString();
    }
}
