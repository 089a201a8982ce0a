/*
 * Holds the settings block of one remote camera, decoded from and encoded to a 256-byte packet:
 * eight single-byte settings at bytes 0-7, then a name starting at byte 8. Callers decode with the
 * constructor, change values through the setters, and send the result of getData.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import java.util.Arrays;


public class Ex_IOCTRLRemoteCameraParameters {
    public static final int LEN_HEAD = 256;
    private byte channel;
    private byte result;
    private byte resolutionIndex;
    private byte envMode;
    private byte pirMode;
    private byte pirSensitivityDay;
    private byte doorbellSwitch;
    private byte ledLevel;
    private String name = "";


    /**
     * Data shorter than 256 bytes leaves every byte field 0 and the name empty, and null data
     * throws NullPointerException. The name is decoded from the 32 bytes at 8-39.
     */
    public Ex_IOCTRLRemoteCameraParameters(byte[] data) {
        if (data.length < LEN_HEAD) {
            return;
        }

        channel = data[0];
        result = data[1];
        resolutionIndex = data[2];
        envMode = data[3];
        pirMode = data[4];
        pirSensitivityDay = data[5];
        doorbellSwitch = data[6];
        ledLevel = data[7];

        name = Packet.byteArrayToString(data, 8, 32);
    }


    /**
     * Rebuilds the packet from the fields, and bytes past the name stay zero.
     */
    public byte[] getData() {
        byte[] but = new byte[LEN_HEAD];
        Arrays.fill(but, (byte) 0);

        but[0] = channel;
        but[1] = result;
        but[2] = resolutionIndex;
        but[3] = envMode;
        but[4] = pirMode;
        but[5] = pirSensitivityDay;
        but[6] = doorbellSwitch;
        but[7] = ledLevel;

        setName(but, name);

        return but;
    }

    /**
     * Encodes with the platform default charset and copies every byte with no 32-byte cap. A name
     * longer than 32 bytes runs past byte 39, and one over 248 bytes makes arraycopy throw.
     */
    private void setName(byte[] buffer, String name) {
        byte[] bytes = name.getBytes();
        System.arraycopy(bytes, 0, buffer, 8, bytes.length);
    }

    public int getChannel() {
        return channel & 0xff;
    }

    public void setChannel(int channel) {
        // Keeps only the low 8 bits, e.g. 260 is stored as 4 and getChannel reads back 4; the
        // other int setters do the same.
        this.channel = (byte) channel;
    }

    public boolean getResultSuccess() {
        // Only the value 1 means success.
        return result == 1;
    }

    public int getResolutionIndex() {
        return resolutionIndex & 0xff;
    }

    public void setResolutionIndex(int resolutionIndex) {
        this.resolutionIndex = (byte) resolutionIndex;
    }

    public int getEnvironmentMode() {
        return envMode & 0xff;
    }

    public void setEnvironmentMode(int envMode) {
        this.envMode = (byte) envMode;
    }

    public int getPirMode() {
        return pirMode & 0xff;
    }

    public void setPirMode(int pirMode) {
        this.pirMode = (byte) pirMode;
    }

    public int getPirSensitivityDay() {
        return pirSensitivityDay & 0xff;
    }

    public void setPirSensitivityDay(int pirSensitivityDay) {
        this.pirSensitivityDay = (byte) pirSensitivityDay;
    }

    public boolean doorBellSwitchEnabled() {
        return doorbellSwitch == 1;
    }

    public void setDoorbellSwitchEnabled(boolean isEnabled) {
        // Writes 1 or 0, matching the single value that doorBellSwitchEnabled treats as on.
        this.doorbellSwitch = (byte) (isEnabled ? 1 : 0);
    }

    public int getLedLevel() {
        return ledLevel & 0xff;
    }

    public void setLedLevel(int ledLevel) {
        this.ledLevel = (byte) ledLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
