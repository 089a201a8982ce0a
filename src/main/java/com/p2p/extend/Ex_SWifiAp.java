package com.p2p.extend;

public class Ex_SWifiAp {
    /**
     * 32 SSID bytes plus one byte each for mode, enctype, signal and status.
     */
    public static int getTotalSize() {

        return 32 + 4;
    }

    public byte[] ssid;
    public byte mode;
    public byte enctype;
    public byte signal;
    public byte status;

    //-----------------
    public Ex_SWifiAp(byte[] content) {
        ssid = new byte[32];
        // SSID bytes start at index 0. The clamp only bounds this copy; the reads below still need
        // content to hold at least 36 bytes.
        System.arraycopy(content, 0, ssid, 0, Math.max(0, Math.min(ssid.length, content.length)));
        mode = content[32];
        enctype = content[32 + 1];
        signal = content[32 + 2];
        status = content[32 + 3];

    }


    public Ex_SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
        super();
        this.ssid = new byte[32];
        // A longer ssid is cut to 32 bytes; a shorter one leaves the rest zero.
        System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, this.ssid.length));
        this.mode = mode;
        this.enctype = enctype;
        this.signal = signal;
        this.status = status;
    }


}
