/*
 * Carries a city's location and time settings to and from a 96-byte little-endian record.
 * getDatabyte writes latitude and longitude as 8-byte doubles at 0 and 8, then woeid, timezone
 * offset and DST as 4-byte ints at 16, 20 and 24; setData reads the same offsets back. Bytes 28 to
 * 95 stay zero on send and are not read. The time zone ID is kept in memory only.
 */
package com.p2p.pppp_api;

import com.jswutils.MLog;

import java.util.Arrays;

public class JswGatewayCityInfo extends JswGatewayBase {
    private static final MLog Log = new MLog(true);

    /**
     * Each offset follows the width of the previous field, so the fields end at byte 28.
     */
    private static final int OFFSET_CITY_LATITUDE = 0;//double 8
    private static final int OFFSET_CITY_LONGITUDE = 8;//double 8
    private static final int OFFSET_CITY_WOEID = OFFSET_CITY_LONGITUDE + 8;//int    4
    private static final int OFFSET_CITY_TIMEZONE_OFFSET = OFFSET_CITY_WOEID + 4;//int   4

    private static final int OFFSET_CITY_DST = OFFSET_CITY_TIMEZONE_OFFSET + 4;//int   4

    public static final int LEN_HEAD = 96;

    private double latitude;
    private double longitude;
    /**
     * Held as text but carried in the record as a 4-byte int.
     */
    private String woeid;
    private int timezoneOffset;
    private int DST;
    private String timeZoneID;

    public JswGatewayCityInfo() {

    }

    public JswGatewayCityInfo(double latitude, double longitude, String woeid, int timezoneOffset, int DST, String timeZoneID) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.woeid = woeid;
        this.timezoneOffset = timezoneOffset;
        this.DST = DST;
        this.timeZoneID = timeZoneID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWoeid() {
        return woeid;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public int getDST() {
        return DST;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public void setTimeZoneID(String id) {
        timeZoneID = id;
    }

    public byte[] getDatabyte() {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);

        setBytesOfDouble(buf, OFFSET_CITY_LATITUDE, latitude);
        setBytesOfDouble(buf, OFFSET_CITY_LONGITUDE, longitude);
        // woeid has to parse as a decimal int; null or non-numeric text makes Integer.valueOf
        // throw NumberFormatException, and no buffer is returned.
        setBytesOfInt(buf, OFFSET_CITY_WOEID, Integer.valueOf(woeid));
        setBytesOfInt(buf, OFFSET_CITY_TIMEZONE_OFFSET, timezoneOffset);
        setBytesOfInt(buf, OFFSET_CITY_DST, DST);

        Log.i(this, "SEND: latitude= " + latitude + ", longitude= " + longitude + ", woeid= " + woeid + ", timezoneOffset= " + timezoneOffset + ", DST= " + DST);
        return buf;
    }

    public boolean setData(byte[] data) {
        if (data == null || data.length < LEN_HEAD) {
            return false;
        }

        // Reading always starts at offset 0 of data. This one-argument setData has a different
        // signature from the base hook, so it does not override it.
        int idx_start = 0;
        latitude = bytesToDouble(data, idx_start + OFFSET_CITY_LATITUDE, 8);
        longitude = bytesToDouble(data, idx_start + OFFSET_CITY_LONGITUDE, 8);
        // The int is turned back into decimal text, so a stored 0 reads as "0", never null.
        woeid = String.valueOf(bytesToInt(data, idx_start + OFFSET_CITY_WOEID, 4));
        timezoneOffset = bytesToInt(data, idx_start + OFFSET_CITY_TIMEZONE_OFFSET, 4);
        DST = bytesToInt(data, idx_start + OFFSET_CITY_DST, 4);

        Log.i(this, "READ: latitude= " + latitude + ", longitude= " + longitude + ", woeid= " + woeid + ", timezoneOffset= " + timezoneOffset + ", DST= " + DST);
        return true;
    }
}
