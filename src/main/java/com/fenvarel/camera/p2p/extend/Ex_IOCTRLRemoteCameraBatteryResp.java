/*
 * Decodes a battery report for one remote camera from three unsigned bytes (channel, capacity,
 * charge state). It can re-encode them into a 16-byte buffer with the rest zero, and isLowBattery
 * combines all three.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLRemoteCameraBatteryResp {
    public static final int LEN_HEAD = 16;

    public static final int STATUS_CHARGING = 1;

    private int channel = 0;
    private int capacity = 0;
    private int chargeState = 0;

    public Ex_IOCTRLRemoteCameraBatteryResp(byte[] raw_data) {
        setData(raw_data);
    }

    /**
     * Needs at least 3 bytes; there is no null or length check.
     */
    public void setData(byte[] raw_data) {
        this.channel = raw_data[0] & 0xff;
        this.capacity = raw_data[1] & 0xff;
        this.chargeState = raw_data[2] & 0xff;
    }

    public byte[] getData() {
        byte[] but = new byte[LEN_HEAD];
        Arrays.fill(but, (byte) 0);

        but[0] = (byte) channel;
        but[1] = (byte) capacity;
        but[2] = (byte) chargeState;

        return but;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public int getChargeState() {
        return this.chargeState;
    }

    public boolean isCharging() {
        return this.chargeState == STATUS_CHARGING;
    }

    /**
     * True only when the channel matches, capacity is 0 to 3 and the state is not 1. For example,
     * channel 2, capacity 3 and state 0 give true for currentChannel 2, while state 1 or capacity
     * 4 gives false.
     */
    public boolean isLowBattery(int currentChannel) {
        return (getChannel() == currentChannel)
                && (getCapacity() >= 0 && getCapacity() <= 3)
                && !isCharging();
    }
}
