/*
 * Packs four strings into a zero-filled 128-byte record, one 32-byte slot each at offsets 0, 32,
 * 64 and 96; a longer string is cut to 32 bytes.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class JswGatewayAcct extends JswGatewayBase {
    public static final int LEN_HEAD = 32 * 4;

    public static byte[] getData(String u, String p, String s, String e) {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);
        setBytesOfString(buf, 0, u, 32);
        setBytesOfString(buf, 32, p, 32);
        setBytesOfString(buf, 64, s, 32);
        setBytesOfString(buf, 96, e, 32);
        return buf;
    }
}
