/*
 * Encodes and decodes a 128-byte package that carries a custom name in bytes 0 to 15 and a
 * nickname from byte 16. getByteCustomName records both strings and writes them into a zeroed
 * package. setData or the byte-array constructor parse them back, and the getters return the last
 * values set either way.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLCustomName {
    public static final int LEN_RESP         = 8;
    public static final int LEN_HEAD         = 56;
    public static final int LEN_PACKAGE      = 128;

    public static final int SET_DEVICE_CUSTOM_INFO_REQ = 0x51;
    public static final int SET_DEVICE_CUSTOM_INFO_RESP = 0x52;
    public static final int GET_DEVICE_CUSTOM_INFO_REQ = 0x53;
    public static final int GET_DEVICE_CUSTOM_INFO_RESP = 0x54;

    private String mCustomName = "";
    private String mNickname = "";

    public Ex_IOCTRLCustomName() {
        super();
    }

    public Ex_IOCTRLCustomName(byte[] data) {
        // A package of any other length is ignored, leaving both names empty.
        if (data.length ==  LEN_PACKAGE)
        setData(data);
    }

    public byte[] getByteCustomName(String customName, String nickName) {
        mCustomName = customName;
        mNickname = nickName;
        byte data[] = new byte[LEN_PACKAGE];

        Arrays.fill(data, (byte)0);

        // custom name occupies the first 16 bytes, the nickname follows
        byte[] bts = customName.getBytes();
        System.arraycopy(bts, 0, data, 0, Math.min(bts.length, 16));

        bts = nickName.getBytes();
        // The nickname may fill up to 112 bytes, so a longer one is cut there; encoding uses the
        // platform default charset.
        System.arraycopy(bts, 0, data, 16, Math.min(bts.length, LEN_PACKAGE - 16));
        return data;
    }

    public int setData(byte[] data){
        if (data.length < LEN_PACKAGE){
            return -1;
        }

        int offset = 0;

        // Decoding trims padding and strips NUL characters, so a zero-filled 16-byte field yields
        // an empty name.
        mCustomName = new String(data, offset, 16).trim().replaceAll("\0", "");
        offset += 16;

        // Only 32 bytes of nickname are read back, bytes 16 to 47, even though encoding can write
        // up to 112.
        mNickname = new String(data, offset, 32).trim().replaceAll("\0", "");

        return 0;
    }

    public String getCustomName() {
        return mCustomName;
    }

    public String getNickname() {
        return mNickname;
    }
}
