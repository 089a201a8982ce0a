/*
 * Provides little-endian encode and decode helpers for fixed-size gateway records, plus a setData
 * hook for subclasses. The string, int, short and double writers fill caller-owned buffers and
 * write nothing when the target range does not fit. The readers copy their range out through
 * getRangeBytes and return 0 or an empty string when that range lies outside data.
 */
package com.p2p.pppp_api;

public class JswGatewayBase {
    /**
     * Reads one record from data at offset. Record classes override this; here nothing is read.
     */
    public boolean setData(byte[] data, int offset) {
        return false;
    }

    public static void setBytesOfString(byte[] buf, int idx_start, String str, int lth) {

        // Strings are encoded with the platform default charset and cut at lth bytes. Shorter text
        // leaves the rest of the slot untouched, so callers zero the buffer first. A null or
        // too-small buf means nothing is written.
        if (buf == null || idx_start + lth > buf.length) return;
        byte[] tmp = str.getBytes();
        System.arraycopy(tmp, 0, buf, idx_start, tmp.length > lth ? lth : tmp.length);
    }

    public static void setBytesofChar(byte[] buf, int idx_start, String data, int lth) {

        // Parses data as one decimal byte and repeats it lth times, so "5" with lth 1 writes 0x05.
        // A value outside -128..127 or non-numeric text throws NumberFormatException, and buf
        // bounds are not checked.
        byte[] tmp = new byte[lth];
        for (int i = 0; i < lth; i++) {
            tmp[i] = Byte.parseByte(data);
        }

        System.arraycopy(tmp, 0, buf, idx_start, tmp.length);
    }

    public static void setBytesOfInt(byte[] buf, int idx_start, int data) {

        if (buf == null || idx_start + 4 > buf.length) return;

        // Lowest byte first: 0x12345678 becomes 78 56 34 12.
        buf[idx_start + 0] = (byte) ((data >> 0 * 8) & 0xFF);
        buf[idx_start + 1] = (byte) ((data >> 1 * 8) & 0xFF);
        buf[idx_start + 2] = (byte) ((data >> 2 * 8) & 0xFF);
        buf[idx_start + 3] = (byte) ((data >> 3 * 8) & 0xFF);

    }

    public static void setBytesOfShort(byte[] buf, int idx_start, short data) {

        if (buf == null || idx_start + 2 > buf.length) return;

        buf[idx_start + 0] = (byte) ((data >> 0 * 8) & 0xFF);
        buf[idx_start + 1] = (byte) ((data >> 1 * 8) & 0xFF);

    }

    public static void setBytesOfDouble(byte[] buf, int idx_start, double data) {

        if (buf == null || idx_start + 8 > buf.length) return;

        // The IEEE 754 bit pattern is written lowest byte first, the order bytesToDouble reads it
        // back in.
        long value = Double.doubleToLongBits(data);
        Long.toHexString(value);

        for (int i = 0; i < 8; i++) {
            long lv = value >> ((i + 0) * 8);
            lv &= 0xFF;

            buf[idx_start + i] = (byte) lv;

        }

    }

    public static byte[] getRangeBytes(byte[] data, int idx_start, int lth) {
        // Returns null for a nonpositive length or for a range past the end, and the bytesTo
        // readers turn that into 0 or "".
        if (lth <= 0) return null;

        if (data.length < idx_start + lth) return null;

        byte[] buf = new byte[lth];
        System.arraycopy(data, idx_start, buf, 0, lth);
        return buf;
    }

    public static String bytesToString(byte[] data, int idx_start, int lth) {
        byte[] tmp = getRangeBytes(data, idx_start, lth);
        if (tmp == null) return "";
        int i;
        // Stops at the first zero byte, so a NUL-padded slot yields only its text, and a slot that
        // starts with zero gives "".
        for (i = 0; i < tmp.length; i++) {
            if (tmp[i] == 0) break;
        }
        if (i == 0) return "";
        return new String(tmp, 0, i);
    }

    public static int bytesToInt(byte[] data, int idx_start, int lth) {
        byte[] tmp = getRangeBytes(data, idx_start, lth);
        if (tmp == null) return 0;

        if (tmp.length < 4) return 0;

        return ((tmp[3] & 0xFF) << 24)
                | ((tmp[2] & 0xFF) << 16)
                | ((tmp[1] & 0xFF) << 8)
                | ((tmp[0] & 0xFF));
    }

    public static long bytesToLong(byte[] data, int idx_start, int lth) {
        byte[] tmp = getRangeBytes(data, idx_start, lth);
        if (tmp == null) return 0;

        if (tmp.length < 4) return 0;

        // Only four bytes are combined, and each is widened to long, so the result is unsigned: FF
        // FF FF FF gives 4294967295, not -1.
        return ((long) (tmp[3] & 0xFF) << 24)
                | ((long) (tmp[2] & 0xFF) << 16)
                | ((long) (tmp[1] & 0xFF) << 8)
                | ((tmp[0] & 0xFF));
    }

    public static double bytesToDouble(byte[] data, int idx_start, int lth) {
        byte[] tmp = getRangeBytes(data, idx_start, lth);
        if (tmp == null) return 0;

        long l = 0;
        for (int i = 0; i < 8; i++) {
            l |= (long) (tmp[i] & 0x000000FF) << (8 * i);
        }
        return Double.longBitsToDouble(l);
    }

    public static short bytesToShort(byte[] data, int idx_start, int lth) {
        byte[] tmp = getRangeBytes(data, idx_start, lth);
        if (tmp == null) return 0;

        if (tmp.length < 2) return 0;

        // The cast to short keeps the sign, so FF FF gives -1.
        return (short) ((((tmp[1] & 0xFF) << 8))
                | (tmp[0] & 0xFF));
    }
}
