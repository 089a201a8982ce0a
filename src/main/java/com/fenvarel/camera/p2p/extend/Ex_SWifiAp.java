package com.fenvarel.camera.p2p.extend;

/*
  struct SWifiAp
{
	char ssid[32];
	char mode;		// IWAP_IEEE80211_MODE
	char enctype;	// IWAP_ENCTYPE
	char signal;	// 0 - 100
	char status;	// IWAP_STATUS
};
 */


public class Ex_SWifiAp {
    public byte[] ssid;                //wifiSSID
    public byte mode;                //IWAP_IEEE80211_MODE
    public byte enctype;            //IWAP_ENCTYPE
    public byte signal;                //wifi signal0-100
    public byte status;                //IWAP_STATUS
    /**
     * data must hold at least getTotalSize() (36) bytes. mode, enctype, signal and status are read
     * from offsets 32..35.
     */
    public Ex_SWifiAp(byte[] data) {
        this.ssid = new byte[32];
        // copy only what fits in the ssid field, which ends before the mode byte
        System.arraycopy(data, 0, this.ssid, 0, this.ssid.length);

        this.mode = data[32];
        this.enctype = data[33];
        this.signal = data[34];
        this.status = data[35];
    }

    public Ex_SWifiAp(
            byte[] mSSID,
            byte Mode,
            byte enctype,
            byte signal,
            byte status) {

        this.ssid = new byte[32];
        // mSSID longer than 32 bytes makes arraycopy throw. A shorter one is zero-padded.
        System.arraycopy(mSSID, 0, this.ssid, 0, mSSID.length);

        this.mode = Mode;
        this.enctype = enctype;
        this.signal = signal;
        this.status = status;
    }

    public String getStringOfSSID(int start) {
        String name = "";
        if (start < 0) {
            return name;
        }

        StringBuilder sb = new StringBuilder("");
        // Stops at the first zero byte. A start at or beyond 32 yields an empty string.
        for (int i = start; i < ssid.length; i++) {
            if (ssid[i] == 0) {
                break;
            }
            sb.append((char) (ssid[i]));
        }
        return sb.toString();
    }

    public static int getTotalSize() {
        // 32-byte SSID plus one byte each for mode, enctype, signal and status.
        return 32 + 1 + 1 + 1 + 1;
    }
}
