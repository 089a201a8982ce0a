/*
 * Carries a 12-byte playback reply. Incoming bytes are decoded through setData, while the
 * (percent, size) constructor builds an outgoing packet in data, which getByte returns.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLPlayRecordResp {
    public static final int LEN_HEAD = 12;
    /**
     * In this class only the (percent, size) constructor assigns data, so after the other
     * constructors getByte returns null.
     */
    byte[] data;
    /**
     * -1 marks that no command has been decoded, and reset restores it.
     */
    int cmd = -1;
    int percentage = 0;
    int result = 0;
    int file_packet = 0;
    int file_size = 0;
    int available_size = 0;

    public Ex_IOCTRLPlayRecordResp() {

    }

    /**
     * Builds a packet with byte 0 = 0x0F, byte 2 = the low byte of percent, bytes 8 onward the
     * bytes Packet.intToByteArray_Little gives for size, and all other bytes zero. That array must
     * hold at most 4 bytes for the copy to fit.
     */
    public Ex_IOCTRLPlayRecordResp(int percent, int size) {


        this.cmd = 0xf;
        this.percentage = percent;
        this.available_size = size;

        this.data = new byte[Ex_IOCTRLPlayRecordResp.LEN_HEAD];
        Arrays.fill(this.data, (byte) 0);

        this.data[0] = (byte) this.cmd;
        this.data[2] = (byte) this.percentage;
        byte[] temp = com.p2p.extend.Packet.intToByteArray_Little(size);
        System.arraycopy(temp, 0, this.data, 8, temp.length);
    }

    public Ex_IOCTRLPlayRecordResp(byte[] raw_data, int offset) {
        setData(raw_data, offset);
    }

    private void reset() {
        // data can be null here, as when setData falls through to reset during the raw-data
        // constructor. An existing buffer is zeroed rather than dropped.
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
        this.cmd = -1;
        this.percentage = 0;
        this.result = 0;
        this.file_packet = 0;
        this.file_size = 0;
        this.available_size = 0;
    }

    public void setData(byte[] raw_data, int offset) {
        // Offsets read: 0 cmd, 2 percentage and 6 file_packet as 16-bit values, 4 result as an
        // unsigned byte, and 8 as a 32-bit value for both file_size and available_size, so those
        // two hold the same number after a decode. Byte 5 is not read. Null or short input resets
        // every field.
        if (raw_data != null && raw_data.length >= LEN_HEAD) {
            this.cmd = com.p2p.extend.Packet.byteArrayToShort_Little(raw_data, offset + 0);
            this.percentage = com.p2p.extend.Packet.byteArrayToShort_Little(raw_data, offset + 2);
            this.result = (int) (raw_data[offset + 4] & 0xFF);
            this.file_packet = com.p2p.extend.Packet.byteArrayToShort_Little(raw_data, offset + 6);
            this.file_size = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, offset + 8);
            this.available_size = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, offset + 8);
        } else {
            reset();
        }
    }

    public int getCmd() {
        return this.cmd;
    }

    public int getPercentage() {
        return this.percentage;
    }

    public int getResult() {
        return this.result;
    }

    public int getFilePacket() {
        return this.file_packet;
    }

    public int getFileSize() {
        return this.file_size;
    }

    public int getAvailableSize() {
        return this.available_size;
    }

    public byte[] getByte() {
        // Returns the internal array itself, so a caller's changes show up in this object.
        return data;
    }
}
