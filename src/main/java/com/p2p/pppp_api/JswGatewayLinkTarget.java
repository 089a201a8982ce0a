/*
 * Packs one link target as an 8-byte record of device id then enable value, each 4 bytes. getData
 * builds it for sending, and setData reads it back from any offset in a larger buffer.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class JswGatewayLinkTarget extends JswGatewayBase {
    /**
     * UID (4 bytes)
     * enable (4 bytes)
     */
    public static final int LEN_HEAD = 4 + 4;

    private int id;
    private int enable;

    public JswGatewayLinkTarget() {
    }

    public JswGatewayLinkTarget(int id, int enable) {
        this.id = id;
        this.enable = enable;
    }

    public byte[] getData() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);
        int offset = 0;

        setBytesOfInt(data, offset, id);
        offset += 4;

        setBytesOfInt(data, offset, enable);

        return data;
    }

    public byte[] getIdBytes() {
        byte[] idData = new byte[4];
        setBytesOfInt(idData, 0, id);
        return idData;
    }

    @Override
    public boolean setData(byte[] bData, int offset) {
        // Same test as offset + 8 bytes fitting in the array; on failure the fields keep their
        // previous values.
        if (bData == null || bData.length < offset + LEN_HEAD) {
            return false;
        }

        id = bytesToInt(bData, offset, 4);
        offset += 4;

        enable = bytesToInt(bData, offset, 4);

        return true;
    }

    public int getId() {
        return id;
    }

    public int getEnable() {
        return enable;
    }
}
