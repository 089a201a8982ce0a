/*
 * Translates two gateway records into info objects. setData and getData map the 78-byte property
 * record (64-byte name, four 2-byte values, four 1-byte delay settings, 2-byte duration) to and
 * from JswGatewayInfo, and setData also reads a timezone-changed flag just past it.
 * setOtherInfoData decodes a 260-byte identity record into JswGatewayOtherInfo. Each method walks
 * its fields with a running offset in a fixed order, so one wrong step shifts every later field.
 */
package com.p2p.pppp_api;

import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

import java.util.Arrays;

public class JswGatewayProp extends JswGatewayBase {
    /**
     * name (64 bytes)
     * volume (2 bytes)
     * version (2 bytes)
     * led (2 bytes)
     * mcu version (2 bytes)
     * entry delay sec (1 byte)
     * entry delay beep (1 byte)
     * exit delay sec (1 byte)
     * exit delay beep (1 byte)
     * duration (2 bytes)
     */
    public static final int LEN_HEAD = 64 + 2 + 2 + 2 + 2 + 1 + 1 + 1 + 1 + 2;

    public static JswGatewayInfo setData(byte[] data) {
        if (data == null) {
            return null;
        }

        JswGatewayInfo netInfo = new JswGatewayInfo();
        int offset = 0;

        netInfo.setName(bytesToString(data, offset, 64));
        offset += 64;

        netInfo.setVolume(bytesToShort(data, offset, 2));
        offset += 2;

        netInfo.setVersion(bytesToShort(data, offset, 2));
        offset += 2;

        netInfo.setLed(bytesToShort(data, offset, 2));
        offset += 2;

        netInfo.setMcuVersion(bytesToShort(data, offset, 2));
        offset += 2;

        // The delay byte is cast from signed byte to short, so a raw 200 (0xC8) arrives as -56;
        // getData masks with 0xff, so -56 goes back out as 0xC8.
        netInfo.setEntryDelaySec((short) data[offset]);
        offset += 1;

        netInfo.setEntryDelayBeep((short) data[offset]);
        offset += 1;

        netInfo.setExitDelaySec((short) data[offset]);
        offset += 1;

        netInfo.setExitDelayBeep((short) data[offset]);
        offset += 1;

        netInfo.setDuration(bytesToShort(data, offset, 2));
        // Offset is now 78, equal to LEN_HEAD, so setData needs 80 bytes to include the timezone
        // flag.
        offset += 2;

        // timezone changed flag (2 bytes) follows the header
        netInfo.setTimezoneChanged(bytesToShort(data, offset, 2) > 0);

        return netInfo;
    }

    public static byte[] getData(JswGatewayInfo netInfo) {
        // Only the 78 header bytes are built; the timezone flag is not written.
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) (0));

        int offset = 0;
        setBytesOfString(data, offset, netInfo.getName(), 64);
        offset += 64;

        setBytesOfShort(data, offset, netInfo.getVolume());
        offset += 2;

        setBytesOfShort(data, offset, netInfo.getVersion());
        offset += 2;

        setBytesOfShort(data, offset, netInfo.getLed());
        offset += 2;

        setBytesOfShort(data, offset, netInfo.getMcuVersion());
        offset += 2;

        data[offset] = (byte) (netInfo.getEntryDelaySec() & 0xff);
        offset += 1;

        // Beep settings go out as 1 or 0 from their enabled tests, while the received byte is
        // stored as it is.
        data[offset] = netInfo.entryDelayBeepEnabled() ? (byte) 1 : 0;
        offset += 1;

        data[offset] = (byte) (netInfo.getExitDelaySec() & 0xff);
        offset += 1;

        data[offset] = netInfo.exitDelayBeepEnabled() ? (byte) 1 : 0;
        offset += 1;

        setBytesOfShort(data, offset, netInfo.getDuration());

        return data;
    }

    /**
     * Other Info <br>
     * model (32 bytes)<br>
     * vendor (32 bytes)<br>
     * hw_version (32 bytes)<br>
     * did (32 bytes)<br>
     * APILicense (16 bytes)<br>
     * CRCKey (16 bytes)<br>
     * macAddr (32 bytes)<br>
     * order (32 bytes)<br>
     * countryCode (1 byte)<br>
     * bspVersion (1 byte)<br>
     * sn (16 bytes)<br>
     * HubDeadline (16 bytes)<br>
     * GW_MCU_ver (1 byte)<br>
     * GW_FW_ver (1 byte)<br>
     */
    public static JswGatewayOtherInfo setOtherInfoData(byte[] data) {
        // Null input gives null. Offsets run: model 0, vendor 32, hardware version 64, did 96,
        // licence 128, CRC key 144, MAC 160, order 192, country code 224, BSP version 225, serial
        // 226, deadline 242, then the two version bytes at 258 and 259, 260 bytes in all.
        if (data == null) {
            return null;
        }

        JswGatewayOtherInfo otherInfo = new JswGatewayOtherInfo();
        int offset = 0;

        otherInfo.setModel(bytesToString(data, offset, 32));
        offset += 32;

        otherInfo.setVendor(bytesToString(data, offset, 32));
        offset += 32;

        otherInfo.setHW_version(bytesToString(data, offset, 32));
        offset += 32;

        otherInfo.setDid(bytesToString(data, offset, 32));
        offset += 32;

        otherInfo.setAPILicense(bytesToString(data, offset, 16));
        offset += 16;

        otherInfo.setCRCkey(bytesToString(data, offset, 16));
        offset += 16;

        otherInfo.setMacAddr(bytesToString(data, offset, 32));
        offset += 32;

        otherInfo.setOrder(bytesToString(data, offset, 32));
        offset += 32;

        // Single-byte fields are sign-extended into short, like the delay bytes in setData.
        otherInfo.setCountry_code((short) data[offset]);
        offset++;

        otherInfo.setBSP_Version((short) data[offset]);
        offset++;

        otherInfo.setSN(bytesToString(data, offset, 16));
        offset += 16;


        otherInfo.setDeadline(bytesToString(data, offset, 16));
        offset += 16;


        otherInfo.setGW_MCU_ver((short) data[offset]);
        offset++;

        otherInfo.setGW_FW_ver((short) data[offset]);

        return otherInfo;
    }
}
