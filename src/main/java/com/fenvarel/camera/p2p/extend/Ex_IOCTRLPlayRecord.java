/*
 * Builds 24-byte playback requests for a camera: parseConent for a playback command at a given
 * instant, and parseSensorConent for a sensor-alarm query. Both write the camera index at bytes
 * 0-3 and an 8-byte time from Ex_DayTime_t.parseContent at bytes 12-19, and they differ in the
 * flag bytes around them. getHex renders bytes as hex text for logging.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLPlayRecord {
    public static final int LEN_HEAD = 24;
    int camIndex = 0;
    int playbackCmd = 0;
    int playbackPara = 0;
    byte[] stUTCTime = new byte[8];

    /**
     * Layout: bytes 0-3 camIndex, 4-7 cmd, 8-11 zero, 12-19 time, byte 20 fixed at 1, byte 21 the
     * low byte of para. Note that para comes before cmd in the parameter list.
     */
    public static byte[] parseConent(int camIndex, int para, int cmd, long time) {
        // GMT keeps the packed time independent of the device's time zone. MONTH gets +1 below
        // because Calendar counts months from 0.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        date.setTimeInMillis(time);

        int size = LEN_HEAD;
        byte[] but = new byte[size];
        Arrays.fill(but, (byte) 0);

        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, but, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(cmd), 0, but, 4, 4);

        int index = 12;
        byte[] buff = Ex_DayTime_t.parseContent(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DATE),
                date.get(Calendar.DAY_OF_WEEK),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));

        System.arraycopy(buff, 0, but, index, 8);

        but[20] = (byte) 1;
        // Only the low 8 bits of para survive the cast, e.g. 258 is sent as 2.
        but[21] = (byte) para;

        System.out.println("Ex_IOCTRLPlayRecord, playCmd=" + cmd
                + ", camIndex:" + camIndex
                + ", DayTime_t:" + date.get(Calendar.YEAR)
                + "/" + (date.get(Calendar.MONTH) + 1)
                + "/" + date.get(Calendar.DATE)
                + " " + date.get(Calendar.HOUR_OF_DAY)
                + ":" + date.get(Calendar.MINUTE)
                + ":" + date.get(Calendar.SECOND)
                + ") "
        );

        return but;
    }

    /**
     * Layout: bytes 0-3 camIndex, 4-8 zero, 9 and 10 set to 1, 11 zero, 12-19 time, 20
     * channelAlarm, 21 zero, 22 alarmStatus, 23 zero. channelAlarm and alarmStatus keep only their
     * low byte.
     */
    public static byte[] parseSensorConent(int camIndex, long time, int channelAlarm, int alarmStatus) {
        // Unlike parseConent, this calendar uses the device's default time zone, so the same
        // millisecond value can pack to different fields than it would there.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);

        int size = LEN_HEAD;
        byte[] but = new byte[size];
        Arrays.fill(but, (byte) 0);

        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, but, 0, 4);

        but[9] = (byte) 0x01;
        but[10] = (byte) 0x01;
        but[11] = (byte) 0x00;


        int index = 12;
        byte[] buff = Ex_DayTime_t.parseContent(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DATE),
                date.get(Calendar.DAY_OF_WEEK),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));

        System.arraycopy(buff, 0, but, index, 8);

        but[20] = (byte) channelAlarm;
        but[21] = (byte) 0x00;
        but[22] = (byte) alarmStatus;
        but[23] = (byte) 0x00;

        return but;
    }


    static private final String HEXES = "0123456789ABCDEF";

    /**
     * Writes two uppercase hex digits and a space per byte, e.g. {0x1A, 0xFF} with count 1 gives
     * "1A ". The count test runs after appending, so a count of 0 or less still writes the first
     * byte. Null gives null and an empty array gives "".
     */
    static String getHex(byte[] raw, int count) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        int num = 0;
        for (final byte b : raw) {
            // Masking with 0xF0 before the shift removes the sign extension of negative bytes and
            // keeps the index in 0-15.
            hex.append(HEXES.charAt((b & 0xF0) >> 4))
                    .append(HEXES.charAt((b & 0x0F)))
                    .append(" ");
            num++;
            if (num >= count) {
                break;
            }
        }
        return hex.toString();
    }


}
