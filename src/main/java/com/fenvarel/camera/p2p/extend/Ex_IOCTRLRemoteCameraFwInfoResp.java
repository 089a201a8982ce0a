/*
 * Decodes a firmware-info reply for one remote camera: channel from byte 0, then firmware and MCU
 * versions as ints at bytes 1-4 and 5-8.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLRemoteCameraFwInfoResp {
    public static final int LEN_HEAD = 16;

    private int channel = 0;
    private int fwVersion;
    private int mcuVersion;

    public Ex_IOCTRLRemoteCameraFwInfoResp(byte[] raw_data) {
        setData(raw_data);
    }

    /**
     * The ints sit at unaligned offsets 1 and 5. The array must hold at least 9 bytes, and its
     * length is not checked.
     */
    public void setData(byte[] raw_data) {
        this.channel = raw_data[0] & 0xff;
        this.fwVersion = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, 1);
        this.mcuVersion = com.p2p.extend.Packet.byteArrayToInt_Little(raw_data, 5);
    }

    public int getChannel() {
        return this.channel;
    }

    public int getFwVersion() {
        return this.fwVersion;
    }

    public int getMcuVersion() {
        return this.mcuVersion;
    }
}
