/*
 * Encodes and decodes a 12-byte link record: a 4-byte device id, a 2-byte enable flag, a 2-byte
 * slot and a 4-byte target count. For ordinary links the slot holds the on flag; for gateway
 * sunrise/sunset links it holds a sun type byte followed by a time shift byte. When sending,
 * getData picks the slot form from linkType, which only the scenario constructor sets. When
 * receiving, setData picks it from the record id instead.
 */
package com.p2p.pppp_api;

import android.util.Log;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.info.JswScenario;

import java.util.Arrays;

public class JswGatewayLink extends JswGatewayBase {
    /**
     * UID (4 byte)
     * enable (2 bytes)
     * on (2 bytes)
     * targetCount (4 bytes)
     */
    public static final int LEN_HEAD = 4 + 2 + 2 + 4;

    private int id;
    private short enable;
    private int timeShift;
    private short on;
    private int targetCount;
    /**
     * Stays null for the other constructors and after setData, so getData then writes the on flag.
     */
    private JswSubDeviceModelEnum linkType;
    private int sunType;

    public JswGatewayLink() {
    }

    public JswGatewayLink(int mainDevice, boolean enable, boolean on, short targetCount) {
        this.id = mainDevice;
        this.enable = enable ? (short) 1 : 0;
        this.on = on ? (short) 1 : 0;
        this.targetCount = targetCount;
    }

    public JswGatewayLink(JswScenario scenario, JswSubDeviceModelEnum linkType) {
        this.linkType = linkType;
        this.id = scenario.getMainDevice().getSerialId();
        this.enable = scenario.isEnabled() ? (short) 1 : 0;
        // A gateway link copies time shift and sun type and leaves on at 0; any other link copies
        // only the on flag.
        if (this.linkType ==JswSubDeviceModelEnum.GATEWAY) {
            this.timeShift = scenario.getTimeShift();
            this.sunType =  scenario.getSunType();
        } else {
            this.on = scenario.isON() ? (short) 1 : 0;
        }
        this.targetCount = scenario.getActionCount();
    }

    public byte[] getData() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);
        int offset = 0;

        setBytesOfInt(data, offset, id);
        offset += 4;

        setBytesOfShort(data, offset, enable);
        offset += 2;

        if (this.linkType == JswSubDeviceModelEnum.GATEWAY) {
            // gateway links keep sun type and time shift where the on flag would be
            data[offset] = (byte) this.sunType;
            offset++;
            // Only the low 8 bits are sent; setData reads the byte back signed, so values from
            // -128 to 127 survive the round trip.
            data[offset] = (byte) this.timeShift;
            offset++;
            Log.d("JswGatewayLink", "Update: "+ "timeShift= " + timeShift + ", sunType= " + sunType);
        } else {
            setBytesOfShort(data, offset, on);
            offset += 2;
        }

        setBytesOfInt(data, offset, targetCount);

        return data;
    }

    public byte[] getIdBytes() {
        byte[] idData = new byte[4];
        setBytesOfInt(idData, 0, id);
        return idData;
    }

    @Override
    public boolean setData(byte[] bData, int offset) {
        if (bData == null || (bData.length - offset) < LEN_HEAD) {
            return false;
        }

        id = bytesToInt(bData, offset, 4);
        offset += 4;

        enable = bytesToShort(bData, offset, 2);
        offset += 2;

        // this link id marks a sunrise/sunset link, which stores sun type and time shift instead of the on flag
        if (this.id == Integer.valueOf("13572468")){
            setDataOfSunriseAndSunset(bData,offset);
            // Advances past the two slot bytes so targetCount is read from offset 8, the same
            // place as in the other branch.
            offset = offset + 2;
            Log.d("JswGatewayLink", "GET: " + "link id= " + id + ", enable= " + enable + ", on= " + on + ", targetCount= " + targetCount + ", timeShift= "+ timeShift + ", sunType= " + sunType);
        }else {
            on = bytesToShort(bData, offset, 2);
            offset += 2;
            Log.d("JswGatewayLink", "GET: " + "link id= " + id + ", enable= " + enable + ", on= " + on + ", targetCount= " + targetCount);
        }
        targetCount = bytesToInt(bData, offset, 4);

        return true;
    }

    public int getId() {
        return id;
    }

    public boolean isEnable() {
        return enable > 0;
    }

    public boolean isOn() {
        return on > 0;
    }

    public int getTargetCount() {
        return targetCount;
    }

    /**
     * Byte order matches getData: sun type first, then time shift; both are sign-extended from
     * Java's signed byte.
     */
    public void setDataOfSunriseAndSunset(byte[] bData, int offset){
        timeShift = bData[offset+1];
        sunType =  bData[offset];
    }

    public int getTimeShift(){
        return  timeShift;
    }

    public int getSunType(){
        return  sunType;
    }
}
