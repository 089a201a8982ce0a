/*
 * Converts a hotkey between JswHotKeyInfo and its wire form: a 48-byte head of a 32-byte name, a
 * 2-byte id and a 2-byte target count, optionally followed by one 16-byte record per target.
 * toFullHotKeyData builds the head and every target record in one array for sending. setData
 * decodes only the head.
 */
package com.p2p.pppp_api;

import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswHotKeyTarget;

import java.util.Arrays;

public class JswGatewayHotKey extends JswGatewayBase {
    /**
     * name(32 bytes)
     * hotkeyId (2 bytes)
     * count (2 bytes)
     * reserve (12 bytes)
     */
    public static final int LEN_HEAD = 32 + 2 + 2 + 12;

    /**
     * Per-target record: 4-byte device id, four 1-byte extra values and 8 reserved bytes.
     */
    public static final int HOTKEY_TARGET_DATA_LENGTH = 8 + 8;
    public static final int HOTKEY_TARGET_DATA_RESERVE = 8;
    /**
     * name.
     */
    private String name = "";

    /**
     * hotkeyId
     */
    private short hotkeyId = 0;

    /**
     * count
     */
    private short count = 0;

    public JswGatewayHotKey() {

    }

    public JswGatewayHotKey(JswHotKeyInfo jswHotkey) {
        name = jswHotkey.getName();
        hotkeyId = (short) jswHotkey.getHotkeyId();
        // The count keeps only the low 16 bits of the target list size.
        count = (short) jswHotkey.getHotkeyTargetList().size();

    }

    public JswGatewayHotKey(String name, short hotkeyId, short count) {
        this.name = name;
        this.hotkeyId = hotkeyId;
        this.count = count;
    }

    public static byte[] toFullHotKeyData(JswHotKeyInfo jswHotkey) {
        // For example three targets give 48 + 3 * 16 = 96 bytes.
        int dataLength = LEN_HEAD + jswHotkey.getHotkeyTargetList().size() * HOTKEY_TARGET_DATA_LENGTH;
        byte[] data = new byte[dataLength];
        JswGatewayHotKey hotKey = new JswGatewayHotKey(jswHotkey);
        System.arraycopy(hotKey.getData(), 0, data, 0, LEN_HEAD);
        int offset = LEN_HEAD;

        for (JswHotKeyTarget target : jswHotkey.getHotkeyTargetList()) {
            setBytesOfInt(data, offset, target.getDid());
            offset += 4;
            // Each extra value keeps only its low 8 bits.
            data[offset] = (byte) target.getEx1();
            offset += 1;
            data[offset] = (byte) target.getEx2();
            offset += 1;
            data[offset] = (byte) target.getEx3();
            offset += 1;
            data[offset] = (byte) target.getEx4();
            offset += 1;

            // Skips the reserved bytes, which stay zero because a new Java array starts zeroed.
            offset += HOTKEY_TARGET_DATA_RESERVE;
        }

        return data;
    }
    public byte[] getIdData(){
        byte[] data = new byte[4];
        Arrays.fill(data,(byte)(0));
        // The short id is widened to int with sign extension, so an id with its top bit set fills
        // the upper two bytes with ones.
        setBytesOfInt(data, 0, hotkeyId);

        return data;
    }

    public byte[] getData() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) (0));

        int offset = 0;
        setBytesOfString(data, offset, name, 32);
        offset += 32;

        setBytesOfShort(data, offset, hotkeyId);
        offset += 2;

        setBytesOfShort(data, offset, count);

        return data;
    }


    @Override
    public boolean setData(byte[] bData, int offset) {
        if (bData == null || (bData.length - offset) < LEN_HEAD) {
            return false;
        }

        name = bytesToString(bData, offset, 32);
        offset += 32;

        hotkeyId = bytesToShort(bData, offset, 2);
        offset += 2;
        count = bytesToShort(bData, offset, 2);

        return true;
    }


    public short getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public short getHotkeyId() {
        return hotkeyId;
    }

}
