/*
 * Parses the list of remote cameras that a device reports: a 4-byte count followed by fixed
 * 60-byte MultiDeviceInfo records. After parsing, callers attach battery levels, new firmware
 * versions and parameter objects by channel, and query entries by index or channel. Lookups by
 * channel return the first match, while the setters update every entry with that channel.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Ex_IOCTRLRemoteCameraList {
    /**
     * 64 bytes, the count plus one record, is the least data the constructor will parse.
     */
    public static final int LEN_HEAD = 4 + MultiDeviceInfo.LEN_HEAD;

    public static final String MODEL_RVDP_TAS = "RVDP-TAS";
    public static final String MODEL_SAPP_TAS = "SAPP-TAS";
    public static final String MODEL_NO_FRAME = "NO-FRAME";
    public static final String MODEL_OFF_LINE = "OFF-LINE";

    private List<MultiDeviceInfo> mList = new ArrayList<>();
    private List<Ex_IOCTRLRemoteCameraParameters> remoteCameraParametersList = new ArrayList<>();
    /**
     * Holds the count as read from the packet, which can exceed the number of parsed entries.
     */
    private int count;

    /**
     * One 60-byte record: byte 0 channel, 1-32 name, 33-48 model, 49-52 firmware version, 53-56
     * MCU version, 57 the update flag; bytes 58-59 are not read. Battery level and new versions
     * are not part of the record and stay 0 until set.
     */
    static public class MultiDeviceInfo {
        public static final int LEN_HEAD = 60;

        final int NAME_LENGTH_MAX = 32;
        final int MODEL_LENGTH_MAX = 16;
        private byte channel;
        private String deviceName = "";
        private String deviceModel = "";
        private int fwVersion;
        private int mcuVersion;
        private byte updateable;

        private int batteryLevel;
        private int newFwVersion;
        private int newMcuVersion;

        /**
         * The caller must ensure that 58 bytes from offset fit in raw_data; the list constructor
         * checks for the full 60.
         */
        MultiDeviceInfo(byte[] raw_data, int offset) {
            channel = raw_data[offset];
            offset += 1;
            deviceName = Packet.byteArrayToString(raw_data, offset, NAME_LENGTH_MAX);
            offset += NAME_LENGTH_MAX;
            deviceModel = Packet.byteArrayToString(raw_data, offset, MODEL_LENGTH_MAX);
            offset += MODEL_LENGTH_MAX;
            fwVersion = Packet.byteArrayToInt_Little(raw_data, offset);
            offset += 4;
            mcuVersion = Packet.byteArrayToInt_Little(raw_data, offset);
            offset += 4;
            updateable = raw_data[offset];

            Log.d("MultiDeviceInfo", "channel=" + channel
                    + " name=" + getDeviceName()
                    + " model=" + getDeviceModel()
                    + " fw=" + getFwVersion()
                    + " mcu=" + getMcuVersion()
                    + " updateable=" + isUpdateAble()
                    + "(" + updateable + ")");

        }

        public int getChannel() {
            // Masking turns the signed byte into 0-255, so a channel of 200 compares equal to the
            // int 200.
            return channel & 0xff;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getFwVersion() {
            return Packet.getVersion_big(fwVersion);
        }

        public String getMcuVersion() {
            return Packet.getVersion_big(mcuVersion);
        }

        public String getNewFwVersion() {
            return Packet.getVersion_big(newFwVersion);
        }

        public String getNewMcuVersion() {
            return Packet.getVersion_big(newMcuVersion);
        }

        public boolean isUpdateAble() {
            // Only the value 1 means updateable.
            return (updateable & 0xff) == 1;
        }

        void setBatteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
        }

        void setNewFwAndMcuInfo(int fwVersion, int mcuVersion) {
            this.newFwVersion = fwVersion;
            this.newMcuVersion = mcuVersion;
        }

        public int getBatteryLevel() {
            return batteryLevel;
        }

        public boolean isRVDP() {
            // Makes an exact, case-sensitive match against the decoded model string.
            return getDeviceModel().equals(MODEL_RVDP_TAS);
        }
    }

    public Ex_IOCTRLRemoteCameraList(byte[] raw_data) {

        // Null or short input leaves an empty list and a count of 0.
        if (raw_data == null || raw_data.length < LEN_HEAD) {
            return;
        }

        int offset = 0;
        count = Packet.byteArrayToInt_Little(raw_data, offset);
        offset += 4;

        // A record that would run past the end is skipped, but the loop still runs count times.
        // With count 3 and 124 bytes, two entries are parsed and getCount still reports 3. A
        // negative count parses nothing.
        for (int i = 0; i < count; i++) {
            if ((offset + MultiDeviceInfo.LEN_HEAD) <= raw_data.length) {
                mList.add(new MultiDeviceInfo(raw_data, offset));
                offset += MultiDeviceInfo.LEN_HEAD;
            }
        }

        Log.d("RemoteCameraList", "count=" + count
                + " raw=" + Packet.byteArrayToHex(raw_data, 4)
                + " data lenght=" + raw_data.length);
    }

    public int getCount() {
        return count;
    }

    public MultiDeviceInfo getDeviceInfoByIndex(int index) {
        if (index < 0 || index >= mList.size()) {
            return null;
        }

        return mList.get(index);
    }

    /**
     * Returns the first entry with the channel, or null.
     */
    public MultiDeviceInfo getDeviceInfo(int channel) {
        for (MultiDeviceInfo info : mList) {
            if (info.getChannel() == channel) {
                return info;
            }
        }
        return null;
    }

    /**
     * Updates every entry with the channel; if none match, nothing changes.
     */
    public void setBatteryLevel(int channel, int status) {
        for (MultiDeviceInfo info : mList) {
            if (info.getChannel() == channel) {
                info.setBatteryLevel(status);
            }
        }
    }

    public void setNewFwInfo(int channel, int fwVersion, int mcuVersion) {
        for (MultiDeviceInfo info : mList) {
            if (info.getChannel() == channel) {
                info.setNewFwAndMcuInfo(fwVersion, mcuVersion);
            }
        }
    }

    public void addParameter(Ex_IOCTRLRemoteCameraParameters parameters) {
        // contains relies on equals, which Ex_IOCTRLRemoteCameraParameters does not override, so
        // only the same object is rejected. Two objects for one channel are both kept, and
        // getParameter returns the earlier one.
        if (!remoteCameraParametersList.contains(parameters))
            remoteCameraParametersList.add(parameters);
    }

    public Ex_IOCTRLRemoteCameraParameters getParameter(int channel) {
        for (Ex_IOCTRLRemoteCameraParameters parameters : remoteCameraParametersList) {
            if (parameters.getChannel() == channel) {
                return parameters;
            }
        }
        return null;
    }

    /**
     * Returns null when no entry has the channel.
     */
    public String getModel(int channel) {

        MultiDeviceInfo info = getDeviceInfo(channel);
        if (info == null)
            return null;
        return getDeviceInfo(channel).deviceModel;
    }

    /**
     * False when no entry has the channel or its model differs from MODEL_RVDP_TAS.
     */
    public boolean isRvdp(int channel) {
        MultiDeviceInfo info = getDeviceInfo(channel);

        return info != null && getDeviceInfo(channel).getDeviceModel().equals(MODEL_RVDP_TAS);
    }
}
