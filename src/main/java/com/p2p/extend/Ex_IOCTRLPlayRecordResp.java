/*
 * Decodes the device's 12-byte playback reply into four int fields that the getters expose, and
 * restores the defaults when the input is too short.
 */
package com.p2p.extend;

/**
 * Playback response read little-endian: 16-bit cmd at 0, 16-bit percentage at 2, 32-bit result at
 * 4, 32-bit file_packet at 8.
 */
public class Ex_IOCTRLPlayRecordResp {

    public static final int LEN_HEAD = 12;

    int cmd = -1;
    int percentage = 0;
    int result = 0;
    int file_packet = 0;

    public Ex_IOCTRLPlayRecordResp() {

    }

    /**
     * The second argument is passed to setData as the start offset.
     */
    public Ex_IOCTRLPlayRecordResp(byte[] data, int len) {
        this.setData(data, len);
    }

    //---------------------------------------------------------------
    private void reset() {

        this.cmd = -1;
        this.percentage = 0;
        this.result = 0;
        this.file_packet = 0;
    }

    //-----------------------------------------------------------------------
    public void setData(byte[] data, int idx_start) {

        // Null or shorter-than-12 input resets the fields to cmd -1 and zeros instead of throwing.
        // The check ignores idx_start, so with a nonzero offset the caller has to ensure that
        // idx_start + 12 bytes exist.
        if (data == null || data.length < Ex_IOCTRLPlayRecordResp.LEN_HEAD) {
            this.reset();
            return;
        }

        // The two 16-bit fields are widened into int fields.
        this.cmd = Packet.byteArrayToShort_Little(data, idx_start + 0);
        this.percentage = Packet.byteArrayToShort_Little(data, idx_start + 2);
        this.result = Packet.byteArrayToInt_Little(data, idx_start + 4);
        this.file_packet = Packet.byteArrayToInt_Little(data, idx_start + 8);

    }

    public int getCmd() {
        return cmd;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns the file_packet value read at offset 8.
     */
    public int getFileSize() {
        return file_packet;
    }

}
