/*
 * Converts a gateway sub-device between its app-side description and a fixed-length little-endian
 * record. The record is 108 bytes, or 124 in the newer format, whose name slot is 32 bytes instead
 * of 16. The IJswSubDevice constructor copies the fields and folds list membership into armStatus.
 * getData and setData walk the same field order with a running index, and getLen picks the length
 * so that both directions agree on the format.
 */
package com.p2p.pppp_api;

import android.util.Log;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.Arrays;

public class JswGatewayDev extends JswGatewayBase {
    /**
     * 124 = 4 id + 32 name + 32 location + 32 camDid + 16 camPwd + three 2-byte shorts + two
     * single bytes; the older 108 differs only by its 16-byte name.
     */
    public static final int LEN_HEAD_NEW = 124;
    public static final int LEN_HEAD = 108;


    private short model = 0;
    private String name = "";
    private String location = "";
    private int id;
    private short status = 0;
    private short armStatus = 0;

    private int ext1;
    private int ext2;

    private String camDid = "";
    private String camPwd = "";


    public JswGatewayDev() {

    }

    public JswGatewayDev(IJswSubDevice item) {
        short bstatus = 0;

        this.model = (short) (int) item.getType().getType();
        this.name = item.getName();
        this.location = item.getLocation();
        this.id = item.getSerialId();

        this.camDid = item.getCamDid();
        this.camPwd = item.getCamPassword();

        this.ext1 = item.getExt1();
        this.ext2 = item.getExt2();

        // bit flags: arm, part arm, panic, record, 24h alarm
        if (item.isInArmList()) bstatus += 1;
        if (item.isInPartArmList()) bstatus += 2;
        if (item.isInPanicList()) bstatus += 4;
        if (item.isInRecordList()) bstatus += 8;
        if (item.isIn24h_AlarmList()) bstatus += 16;
        // The flags add up, so a device in the arm and record lists gives 1 + 8 = 9.
        this.armStatus = bstatus;
    }

    public byte[] getData(boolean isNewVersion) {
        // The buffer is zeroed so that the unused tail of each string slot reads back as a
        // terminator in bytesToString.
        byte[] buf = new byte[getLen(isNewVersion)];
        Arrays.fill(buf, (byte) 0);
        int idx = 0;
        setBytesOfInt(buf, idx, id);
        idx += 4;

        if (isNewVersion) {
            setBytesOfString(buf, idx, name, 32);
            idx += 32;
        } else {
            setBytesOfString(buf, idx, name, 16);
            idx += 16;
        }

        setBytesOfString(buf, idx, location, 32);
        idx += 32;

        setBytesOfString(buf, idx, camDid, 32);
        idx += 32;
        setBytesOfString(buf, idx, camPwd, 16);
        idx += 16;

        setBytesOfShort(buf, idx, model);
        idx += 2;
        setBytesOfShort(buf, idx, status);
        idx += 2;
        setBytesOfShort(buf, idx, armStatus);
        idx += 2;

        // ext1 and ext2 take one byte each through decimal parsing, so each has to lie in
        // -128..127 or setBytesofChar throws NumberFormatException.
        setBytesofChar(buf, idx, String.valueOf(ext1), 1);
        idx++;
        setBytesofChar(buf, idx, String.valueOf(ext2), 1);

        return buf;
    }

    public byte[] getIdBytes() {
        byte[] buf = new byte[4];
        setBytesOfInt(buf, 0, id);
        return buf;
    }

    public boolean setData(byte[] data, int idx_start, boolean isNewVersion) {
        // Returns false without touching any field when fewer than getLen bytes remain from
        // idx_start.
        if (data == null || data.length - idx_start < getLen(isNewVersion)) return false;

        int idx = idx_start;

        id = bytesToInt(data, idx, 4);
        idx += 4;

        if (isNewVersion) {
            this.name = bytesToString(data, idx, 32);
            idx += 32;
        } else {
            this.name = bytesToString(data, idx, 16);
            idx += 16;
        }

        Log.d("JswDev", "name= " + name);

        this.location = bytesToString(data, idx, 32);
        idx += 32;

        this.camDid = bytesToString(data, idx, 32);
        idx += 32;

        this.camPwd = bytesToString(data, idx, 16);
        idx += 16;

        // The shorts are signed, and armStatus carries the same bit values the constructor builds.
        this.model = bytesToShort(data, idx, 2);
        idx += 2;
        this.status = bytesToShort(data, idx, 2);
        idx += 2;
        this.armStatus = bytesToShort(data, idx, 2);
        idx += 2;

        // Single bytes are sign-extended, so 0xFF reads back as -1.
        ext1 = data[idx];
        idx++;
        ext2 = data[idx];

        return true;
    }

    public short getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getId() {
        return id;
    }

    public short getArmStatus() {
        return armStatus;
    }

    public int getExt1() {
        return ext1;
    }

    public int getExt2() {
        return ext2;
    }

    public short getStatus() {
        return status;
    }

    public String getCamPwd() {
        return camPwd;
    }

    public String getCamDid() {
        return camDid;
    }

    /**
     * getData and setData both size and check by this, so the sender and the reader have to agree
     * on isNewVersion.
     */
    public static int getLen(boolean isNewVersion) {
        return isNewVersion ? LEN_HEAD_NEW : LEN_HEAD;
    }
}
