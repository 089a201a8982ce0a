/*
 * Packs Wi-Fi settings into a 72-byte request: the SSID at 0-30, the flag at byte 32, the type at
 * byte 33 and the password from byte 36. Each string is capped at 31 bytes, and untouched bytes
 * are zero from array creation.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLSetWifiReq
{

    public static final int LEN_HEAD = 72;

    public static byte[] toBytes(byte[] ssid, byte flag, byte type, byte[] password) 
    {
        byte[] buf = new byte[LEN_HEAD];
        System.arraycopy(ssid, 0, buf, 0, (ssid.length>31)?31:ssid.length);
        buf[4*8] = flag;
        buf[4*8+1] = type;
        System.arraycopy(password, 0, buf, 4*9, (password.length>31)?31:password.length);

        return buf;
    }

}
