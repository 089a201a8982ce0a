/*
 * Time zone setting converted to and from a 16-byte block: the zone name in bytes 0 to 13 and the
 * daylight-saving flag in byte 14. The zone string and its index into
 * SettingAdvancedHelper.mTimeZoneAdapterItems are kept together. Each constructor and setData
 * derives one from the other.
 */
package com.fenvarel.info;

import com.fenvarel.camera.p2pcamera.SettingAdvancedHelper;

public class JswTimezoneInfo {
    /**
     * Block size in bytes. Byte 15 is never written and stays zero.
     */
    public static final int HEAD_LEN = 16;
    int indexTimeZone = 15;  // default time zone index

    String strTimeZone;
    boolean isDaylightSaving = false;
    public static final int DEFAULT_TIMEZONE0_INDEX = 15;

    /**
     * Leaves strTimeZone null, so setData must run before getData or getTimezone give a usable
     * string.
     */
    public JswTimezoneInfo() {

    }

    /**
     * An index at or past the end of the zone list falls back to list entry 0 for the string,
     * while indexTimeZone keeps the value passed in.
     */
    public JswTimezoneInfo(int timezoneIndex, boolean daylightSaving) {
        this.indexTimeZone = timezoneIndex;
        strTimeZone = parseTimeZone(indexTimeZone);
        isDaylightSaving = daylightSaving;
    }

    /**
     * A name not found in the zone list gets index DEFAULT_TIMEZONE0_INDEX (15).
     */
    public JswTimezoneInfo(String timezone, boolean daylightSaving) {
        this.strTimeZone = timezone;
        isDaylightSaving = daylightSaving;
        indexTimeZone = getTimeZoneIndex(timezone);
    }

    /**
     * Copies at most 14 bytes of the string in the platform default charset. Shorter names are
     * followed by zero bytes, which getString treats as the end.
     */
    public byte[] getData() {
        byte[] timeZoneByte = strTimeZone.getBytes();
        byte[] data = new byte[HEAD_LEN];
        System.arraycopy(timeZoneByte, 0, data, 0, timeZoneByte.length > 14 ? 14 : timeZoneByte.length);
        data[14] = isDaylightSaving ? (byte) 1 : (byte) 0;

        return data;
    }

    /**
     * Reads the name up to the first zero byte, normalizes it to GMT±HH:MM, then looks up the
     * index. The flag is read only when the array is longer than 14 bytes, otherwise the previous
     * value stays.
     */
    public void setData(byte[] data) {

        strTimeZone = JswTimezoneInfo.formatUTC(JswTimezoneInfo.getString(data, 0));
        indexTimeZone = JswTimezoneInfo.getTimeZoneIndex(strTimeZone);

        if(data.length > 14) {
            isDaylightSaving = data[14] == 1 ? true : false;
        }
    }

    public String getTimezone() {
        return strTimeZone;
    }


    public int getTimeZoneIndex() {
        return indexTimeZone;
    }

    public boolean isDaylightSaving() {
        return isDaylightSaving;
    }


    /**
     * Widens each byte to a char on its own, so only single-byte ASCII text comes out as written.
     * Stops at the first zero byte or at the end of the array.
     */
    private static String getString(byte[] data, int offset) {
        if (offset < 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (int index = offset; index < data.length; index++) {
            if (data[index] != '\0') {
                stringBuilder.append((char) data[index]);
            } else {
                break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Normalizes "UTC" or "GMT" offsets, in any case, to GMT±HH:MM. For example, "utc+8" becomes
     * "GMT+08:00". Input of 3 or fewer characters, or with any other prefix, gives "GMT+00:00".
     * Non-numeric hour or minute text throws NumberFormatException.
     */
    private static String formatUTC(String strInput) {

        StringBuffer sb = new StringBuffer("GMT");
        if (strInput == null || strInput.length() <= 3) {
            sb.append("+00:00");
        } else {
            String UTCBuf = strInput.toUpperCase();
            if ((UTCBuf.charAt(0) == 'U' && UTCBuf.charAt(1) == 'T' && UTCBuf.charAt(2) == 'C')
                    || (UTCBuf.charAt(0) == 'G' && UTCBuf.charAt(1) == 'M' && UTCBuf.charAt(2) == 'T')) {
                String postfix = UTCBuf.substring(3);
                boolean bNegative = false;
                // the minus sign is kept so the parsed hour comes out negative
                if (postfix.charAt(0) == '-') {
                    bNegative = true;
                    if (postfix.length() == 1)
                        postfix = "0";
                }
                if (postfix.charAt(0) == '+') {
                    if (postfix.length() == 1)
                        postfix = "0";
                    else
                        postfix = postfix.substring(1);
                }
                String[] hourMinute = postfix.split(":");
                int hour = 0;
                int minute = 0;
                // With no colon the whole postfix is taken as hours, e.g. "+8" becomes "8" and
                // gives hour 8, minute 0.
                if (hourMinute.length <= 1) {
                    hour = Integer.parseInt(postfix);
                } else {
                    hour = Integer.parseInt(hourMinute[0]);
                    minute = Integer.parseInt(hourMinute[1]);
                }

                // For "GMT-5:30" the split gives "-5" and "30", so hour is -5. The else branch
                // writes '-' and flips hour to 5, giving "GMT-05:30". The bNegative path with a
                // non-negative hour only arises for "-" or "-0", which gives "GMT-00:00".
                if (hour >= 0) {
                    if (bNegative == true)
                        sb.append('-');
                    else
                        sb.append('+');
                } else {
                    sb.append('-');
                    hour = -hour;
                }
                sb.append(String.format("%02d", hour));
                sb.append(':');
                sb.append(String.format("%02d", minute));
            } else {
                sb.append("+00:00");
            }
        }
        return sb.toString();
    }

    private String parseTimeZone(int index) {
        String ret = "";
        if (index < SettingAdvancedHelper.mTimeZoneAdapterItems.length) {
            ret = SettingAdvancedHelper.mTimeZoneAdapterItems[index];
        } else {
            ret = SettingAdvancedHelper.mTimeZoneAdapterItems[0];
        }
        return ret;
    }

    /**
     * Linear search that returns the position of the first entry equal to timezone, or 15 when
     * none matches. A null timezone throws NullPointerException.
     */
    public static int getTimeZoneIndex(String timezone) {
        int index = 0;
        for (String value : SettingAdvancedHelper.mTimeZoneAdapterItems) {
            if (timezone.equals(value)) {
                break;
            }
            index++;
        }
        if (index >= SettingAdvancedHelper.mTimeZoneAdapterItems.length) {
            index = DEFAULT_TIMEZONE0_INDEX;
        }
        return index;
    }
}
