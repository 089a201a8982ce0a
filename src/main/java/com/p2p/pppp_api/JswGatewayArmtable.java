/*
 * Holds one 8-byte arm-table entry, a 4-byte id followed by two 16-bit values, written and read
 * little-endian through the base helpers.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class JswGatewayArmtable extends JswGatewayBase {
    public static final int LEN_HEAD = 8;
    private int id;
    private short flag;
    private short ext;

    public JswGatewayArmtable() {

    }

    public JswGatewayArmtable(int id, short flag, short ext) {
        super();
        this.id = id;
        this.flag = flag;
        this.ext = ext;
    }

    /**
     * Layout is id at 0-3, flag at 4-5 and ext at 6-7; an id of 258 gives the bytes 02 01 00 00.
     */
    public byte[] getData() {
        byte[] buf = new byte[8];
        Arrays.fill(buf, (byte) 0);
        setBytesOfInt(buf, 0, id);
        setBytesOfShort(buf, 4, flag);
        setBytesOfShort(buf, 6, ext);
        return buf;
    }

    /**
     * Encodes only the 4-byte little-endian id, in the same form as the record's first field.
     */
    public byte[] getIdBytes() {
        byte[] buf = new byte[4];
        setBytesOfInt(buf, 0, id);
        return buf;
    }

    /**
     * Returns false and keeps the current fields when data is null or fewer than 8 bytes remain
     * from idx_start. Otherwise reads 8 bytes from idx_start.
     */
    public boolean setData(byte[] data, int idx_start) {
        if (data == null || data.length - idx_start < LEN_HEAD) {
            return false;
        }

        // Each read advances idx_start by the field width, so the three fields stay contiguous.
        this.id = bytesToInt(data, idx_start, 4);
        idx_start += 4;
        this.flag = bytesToShort(data, idx_start, 2);
        idx_start += 2;
        this.ext = bytesToShort(data, idx_start, 2);
        return true;
    }

    public int getId() {
        return id;
    }

    public short getFlag() {
        return flag;
    }

    public short getExt() {
        return ext;
    }
}
