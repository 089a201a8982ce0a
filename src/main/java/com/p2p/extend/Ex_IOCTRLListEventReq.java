/*
 * Builds the 24-byte little-endian request that asks for the recorded events of one camera between
 * two instants. Both millisecond times are turned into GMT calendar fields and packed by
 * Ex_DayTime_t.parseContent into 8-byte slots, the start at offset 8 and the end at offset 16. The
 * static builder never reads the instance fields.
 */
package com.p2p.extend;

import com.fenvarel.camera.p2p.extend.Ex_DayTime_t;
import com.jswutils.MLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLListEventReq {
    private static final MLog Log = new MLog(false);
    public static final int LEN_HEAD = 24;

    /**
     * Field sizes 4 + 1 + 1 + 2 + 8 + 8 add up to the 24 bytes of LEN_HEAD.
     */
    int channel = 0;
    byte eventType = 0;
    byte status = 0;
    byte[] reversed = new byte[2];
    byte[] startUTCTime = new byte[8];
    byte[] endUTCTime = new byte[8];

    public static byte[] parseConent(int camIndex, long startTime, long endTime, byte evttype, byte recordtype) {
        // GMT calendars make the packed date fields UTC whatever the device's default zone is; a
        // startTime of 0 packs as 1970/1/1 00:00:00.
        Calendar cl_start = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar cl_end = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

        cl_start.setTimeInMillis(startTime);
        cl_end.setTimeInMillis(endTime);

        Log.d("JswTime", "search " + camIndex + " from " + cl_start.get(Calendar.YEAR) + "/" + (cl_start.get(Calendar.MONTH) + 1) + "/" + cl_start.get(Calendar.DAY_OF_MONTH) + " " + cl_start.get(Calendar.HOUR_OF_DAY) + ":" + cl_start.get(Calendar.MINUTE) + ":" + cl_start.get(Calendar.SECOND));
        Log.d("JswTime", "       to   " + cl_end.get(Calendar.YEAR) + "/" + (cl_end.get(Calendar.MONTH) + 1) + "/" + cl_end.get(Calendar.DAY_OF_MONTH) + " " + cl_end.get(Calendar.HOUR_OF_DAY) + ":" + cl_end.get(Calendar.MINUTE) + ":" + cl_end.get(Calendar.SECOND));
        byte[] result = new byte[Ex_IOCTRLListEventReq.LEN_HEAD];
        Arrays.fill(result, (byte) 0);

        // Bytes 0-3 hold camIndex little-endian, byte 4 the event type, byte 5 the record type and
        // byte 6 a fixed 0x01; byte 7 stays zero from the fill.
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, result, 0, 4);
        result[4] = evttype;
        result[5] = recordtype;
        result[6] = 0x01;

        // Calendar.MONTH counts from 0, hence the +1, and DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday). Only the first 8 bytes of the returned buffer are copied.
        byte[] startTimeBuf = Ex_DayTime_t.parseContent(cl_start.get(Calendar.YEAR), cl_start.get(Calendar.MONTH) + 1, cl_start.get(Calendar.DAY_OF_MONTH), cl_start.get(Calendar.DAY_OF_WEEK), cl_start.get(Calendar.HOUR_OF_DAY), cl_start.get(Calendar.MINUTE), cl_start.get(Calendar.SECOND));
        System.arraycopy(startTimeBuf, 0, result, 8, 8);

        byte[] endTimeBuf = Ex_DayTime_t.parseContent(cl_end.get(Calendar.YEAR), cl_end.get(Calendar.MONTH) + 1, cl_end.get(Calendar.DAY_OF_MONTH), cl_end.get(Calendar.DAY_OF_WEEK), cl_end.get(Calendar.HOUR_OF_DAY), cl_end.get(Calendar.MINUTE), cl_end.get(Calendar.SECOND));
        System.arraycopy(endTimeBuf, 0, result, 16, 8);

        return result;
    }
}
