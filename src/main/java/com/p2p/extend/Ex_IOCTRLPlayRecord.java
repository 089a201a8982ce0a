/*
 * Builds the 24-byte little-endian request that controls playback of a recording at a given
 * instant, and provides a hex-dump helper for byte arrays. parseConent turns the millisecond time
 * into GMT date fields through Ex_DayTime_t.parseContent and places them between the command words
 * and two trailing bytes.
 */
package com.p2p.extend;

import com.fenvarel.camera.p2p.extend.Ex_DayTime_t;
import com.jswutils.MLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLPlayRecord {
    private static final MLog Log = new MLog(false);

    public static final int LEN_HEAD = 24;

    int camIndex = 0;
    int playbackCmd = 0;
    int playbackPara = 0;//playback Parameter
    byte[] stUTCTime = new byte[8];

    public static byte[] parseConent(int camIndex, int playbackPara, int playbackCmd, long time) {

        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

        startTime.setTimeInMillis(time);

        byte[] result = new byte[Ex_IOCTRLPlayRecord.LEN_HEAD];
        Arrays.fill(result, (byte) 0);
        // Layout: camIndex at 0-3, playbackCmd at 4-7, bytes 8-11 left zero, the 8-byte time at
        // 12-19, 0x01 at 20, playbackPara at 21, and 22-23 zero.
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, result, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(playbackCmd), 0, result, 4, 4);
        byte[] time_buf = Ex_DayTime_t.parseContent(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1,
                startTime.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.DAY_OF_WEEK),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
        System.arraycopy(time_buf, 0, result, 12, 8);
        result[20] = 0x01;
        // Only the low 8 bits of playbackPara are kept, so 300 is stored as 44.
        result[21] = (byte) playbackPara;

        Log.d("JswPlayback", "Ex_IOCTRLPlayRecord, playCmd=" + playbackCmd + ", camIndex:" + camIndex + ", DayTime_t:" + startTime.get(Calendar.YEAR) + "/" + (startTime.get(Calendar.MONTH) + 1) + "/" + startTime.get(Calendar.DAY_OF_MONTH) + " " + startTime.get(Calendar.HOUR_OF_DAY) + ":" + startTime.get(Calendar.MINUTE) + ":" + startTime.get(Calendar.SECOND) + ") ");
        return result;
    }

    final static private String HEXES = "0123456789ABCDEF";

    /**
     * Writes each byte as two uppercase hex digits and a space, stopping after lens bytes; {0xC3,
     * 0x05} with lens 1 gives "C3 ". The count is checked after appending, so a lens of 0 or less
     * still prints the first byte. Masking with 0xF0 before the shift keeps the sign extension of
     * negative bytes out of the index.
     */
    static String getHex(byte[] raw, int lens) {

        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        int i = 0;
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append(" ");
            if (++i >= lens)
                return hex.toString();
        }
        return hex.toString();
    }
}
