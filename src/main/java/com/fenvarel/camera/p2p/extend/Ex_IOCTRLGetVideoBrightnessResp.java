/*
 * Decodes a brightness reply into a day/night flag and a raw brightness byte. It maps that byte
 * onto a five-step scale held in mBrightnessArray, and getBrightnessArrayValue maps a step index
 * back to the raw value.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLGetVideoBrightnessResp {
    public static final int LEN_HEAD = 8;
    short is_night = 0;
    int   value = 0;

    int[] mBrightnessArray = {63, 66, 69, 72, 75};

    public Ex_IOCTRLGetVideoBrightnessResp() {

    }

    public void setData(byte[] raw_data, int offset) {
        // The guard checks only the total length, so offset + 1 must also lie inside the array.
        // Null or short input zeroes both fields.
        if (raw_data != null && raw_data.length >= LEN_HEAD) {
            this.is_night = (short) (raw_data[offset] & 0xff);
            offset++;
            this.value = (raw_data[offset] & 0xff);
        } else {
            reset();
        }
    }

    private void reset() {
        this.is_night = 0;
        this.value = 0;
    }

    public boolean isNight() {
        // Only the value 1 means night; any other byte, such as 2, reads as day.
        return is_night == 1;
    }

    /**
     * Returns the index of the table entry equal to the raw value, e.g. 69 gives 2. A value not in
     * the table, such as 70, gives 0, the same as 63.
     */
    public int getBrightnessValue() {
        int value = 0;
        int length = mBrightnessArray.length;
        for (int i = 0; i < length; i++) {
            if (mBrightnessArray[i] == this.value) {
                value = i;
            }
        }

        return value;
    }

    public int getBrightnessArrayValue(int index) {
        // Valid indices are 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
        return mBrightnessArray[index];
    }
}
