/*
 * Holds day and night motion masks as two ints and converts them to and from a 16-byte packet: day
 * at bytes 0-3, night at 4-7, the rest zero. Masks can come from a packet via setData, from two
 * ints, or from one binary string applied to both day and night.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLMotionMask {
    public static final int LEN_HEAD = 16;
    private int MotionMaskDay = 0;
    private int MotionMaskNight = 0;

    public Ex_IOCTRLMotionMask() {

    }

    public Ex_IOCTRLMotionMask(final int day, final int night) {
        this.MotionMaskDay = day;
        this.MotionMaskNight = night;
    }


    private void reset() {
        this.MotionMaskDay = 0;
        this.MotionMaskNight = 0;
    }

    /**
     * Null or short input (under 16 bytes) zeroes both masks; offset + 7 must lie inside the
     * array.
     */
    public void setData(byte[] raw_data, int offset) {
        if (raw_data != null && raw_data.length >= LEN_HEAD) {
            this.MotionMaskDay = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, offset + 0);
            this.MotionMaskNight = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, offset + 4);
        } else {
            reset();
        }
    }
    /**
     * Returns an all-zero 16-byte packet that does not depend on any instance state.
     */
    public static byte[] getByteToQueryStatus() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);
        return data;
    }


    public byte[] getByte() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);

        System.arraycopy(com.p2p.extend.Packet.intToByteArray_Little(MotionMaskDay), 0, data, 0, 4);
        System.arraycopy(com.p2p.extend.Packet.intToByteArray_Little(MotionMaskNight), 0, data, 4, 4);

        return data;
    }

    /**
     * Parses a binary string, e.g. "1011" sets both masks to 11. A character other than 0 or 1, an
     * empty string, or a value above Integer.MAX_VALUE throws NumberFormatException.
     */
    public void setMask(String mask)
    {
        MotionMaskDay = parseBinaryToInteger(mask);
        MotionMaskNight = MotionMaskDay;
    }

    public void setMask(int day, int night)
    {
        this.MotionMaskDay = day;
        this.MotionMaskNight = night;
    }

    public int getDayMask()
    {
        return MotionMaskDay;
    }

    public int getNightMask()
    {
        return MotionMaskNight;
    }




    public int parseBinaryToInteger(String binaryStr) {

        return Integer.parseInt(binaryStr, 2);
    }

    /**
     * Gives the unsigned binary digits without leading zeros, e.g. 11 gives "1011". A negative
     * value gives 32 digits, which parseBinaryToInteger cannot read back.
     */
    public String parseIntegerToBinary(int level) {

        return Integer.toBinaryString(level);
    }
}
