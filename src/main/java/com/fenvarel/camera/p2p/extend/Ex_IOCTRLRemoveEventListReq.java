/*
 * Builds the 24-byte request that asks the device to remove events for one channel over a time
 * range. The channel goes into bytes 0-3 in little-endian order, the event type into byte 4 and
 * the utc flag into byte 5. The start and end millisecond timestamps are split into GMT calendar
 * fields, and Ex_DayTime_t encodes each into an 8-byte slot at offset 8 or 16.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLRemoveEventListReq
{
    public final static int LEN_HEAD = 24;

    int channel=0;
    byte eventType= 0;
    byte utc= 0;

    byte[] reversed=new byte[2];
    byte[] startUTCTime=new byte[8];
    byte[] endUTCTime=new byte[8];


    public static byte[] parseConent(int channel, long startTime, long endTime, byte eventType, byte utc) {
        // GMT calendars make the encoded fields UTC wall-clock values whatever the phone's own
        // time zone is.
        Calendar cal_s = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar cal_e = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        cal_s.setTimeInMillis(startTime);
        cal_e.setTimeInMillis(endTime);

        System.out.println("RemoveEventListReq "+channel+" from "+cal_s.get(Calendar.YEAR)+"/"+(cal_s.get(Calendar.MONTH)+1)+"/"+cal_s.get(Calendar.DAY_OF_MONTH)+" "+cal_s.get(Calendar.HOUR_OF_DAY)+":"+cal_s.get(Calendar.MINUTE)+":"+cal_s.get(Calendar.SECOND));
        System.out.println("       to   "+cal_e.get(Calendar.YEAR)+"/"+(cal_e.get(Calendar.MONTH)+1)+"/"+cal_e.get(Calendar.DAY_OF_MONTH)+" "+cal_e.get(Calendar.HOUR_OF_DAY)+":"+cal_e.get(Calendar.MINUTE)+":"+cal_e.get(Calendar.SECOND));

        byte[] buf = new byte[LEN_HEAD];
        // Bytes 6-7 are never written, so they go out as zero.
        Arrays.fill(buf,(byte)0);

        byte[] int_channel = Packet.intToByteArray_Little(channel);
        System.arraycopy(int_channel, 0, buf, 0, 4);
        buf[4] = eventType;
        buf[5] = utc;

        // Calendar.MONTH is 0-based, so 1 is added (January becomes 1). DAY_OF_WEEK is passed in
        // Calendar's own numbering, where Sunday is 1.
        byte[] startUTCTime = Ex_DayTime_t.parseContent(
                cal_s.get(Calendar.YEAR), cal_s.get(Calendar.MONTH)+1,
                cal_s.get(Calendar.DAY_OF_MONTH), cal_s.get(Calendar.DAY_OF_WEEK),
                cal_s.get(Calendar.HOUR_OF_DAY), cal_s.get(Calendar.MINUTE), cal_s.get(Calendar.SECOND));
        System.arraycopy(startUTCTime, 0, buf, 8, 8);

        byte[] endUTCTime = Ex_DayTime_t.parseContent(
                cal_e.get(Calendar.YEAR), 1+cal_e.get(Calendar.MONTH),
                cal_e.get(Calendar.DAY_OF_MONTH), cal_e.get(Calendar.DAY_OF_WEEK),
                cal_e.get(Calendar.HOUR_OF_DAY), cal_e.get(Calendar.MINUTE), cal_e.get(Calendar.SECOND));
        System.arraycopy(endUTCTime, 0, buf, 16, 8);

        return buf;
    }
}
