/*
 * Builds the 24-byte request that asks for a list of events on a channel between two instants.
 * Both instants are broken into calendar fields in GMT, logged to standard output, and each packed
 * into 8 bytes by Ex_DayTime_t.parseContent. parseConent does not read the instance fields; only
 * this static method produces the bytes.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLListEventReq {
    public static final int LEN_HEAD = 24;
    int channel = 0;
    byte eventType = 0;
    byte status = 0;
    byte[] reversed = new byte[2];
    byte[] startUTCTime = new byte[8];
    byte[] endUTCTime = new byte[8];

    /**
     * Layout of the result: bytes 0-3 channel from Packet.intToByteArray_Little, byte 4 type, byte
     * 5 status, byte 6 fixed at 1, byte 7 zero, bytes 8-15 start time, bytes 16-23 end time.
     */
    public static byte[] parseConent(int channel, long startTime, long endTime, byte type, byte status) {
        // Times are epoch milliseconds. Reading them through GMT calendars makes the packed fields
        // independent of the device's time zone.
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        startCalendar.setTimeInMillis(startTime);
        endCalendar.setTimeInMillis(endTime);

        System.out.println("search " + channel + " from " + startCalendar.get(Calendar.YEAR) + "/" + (startCalendar.get(Calendar.MONTH) + 1) + "/" + startCalendar.get(Calendar.DATE) + " " + startCalendar.get(Calendar.HOUR_OF_DAY) + ":" + startCalendar.get(Calendar.MINUTE) + ":" + startCalendar.get(Calendar.SECOND));
        System.out.println("       to   " + endCalendar.get(Calendar.YEAR) + "/" + (endCalendar.get(Calendar.MONTH) + 1) + "/" + endCalendar.get(Calendar.DATE) + " " + endCalendar.get(Calendar.HOUR_OF_DAY) + ":" + endCalendar.get(Calendar.MINUTE) + ":" + endCalendar.get(Calendar.SECOND));

        int size = LEN_HEAD;
        byte[] but = new byte[size];
        // A new byte array is already zero; the fill keeps the unused byte 7 explicitly zero.
        Arrays.fill(but, (byte) 0);
        System.arraycopy(com.p2p.extend.Packet.intToByteArray_Little(channel), 0, but, 0, 4);
        but[4] = type;
        but[5] = status;

        but[6] = 1;

        int index = 8;


        // Calendar.MONTH counts from 0, so 1 is added to send January as 1. DAY_OF_WEEK is passed
        // as Calendar returns it, with Sunday as 1.
        byte[] buff = Ex_DayTime_t.parseContent(
                startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH) + 1,
                startCalendar.get(Calendar.DATE),
                startCalendar.get(Calendar.DAY_OF_WEEK),
                startCalendar.get(Calendar.HOUR_OF_DAY),
                startCalendar.get(Calendar.MINUTE),
                startCalendar.get(Calendar.SECOND));

        // parseContent must return at least 8 bytes, or arraycopy throws.
        System.arraycopy(buff, 0, but, index, 8);
        index += 8;

        buff = Ex_DayTime_t.parseContent(
                endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.DATE),
                endCalendar.get(Calendar.DAY_OF_WEEK),
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE),
                endCalendar.get(Calendar.SECOND));

        // Copies the end time into bytes 16-23, which fills the buffer exactly.
        System.arraycopy(buff, 0, but, index, 8);

        return but;
    }
}
