/*
 * Holds the gateway's extra-setting block, a 400-byte record of which only six fields are decoded:
 * four 4-byte ints at the front and two single-byte flags after a 20-byte gap. parseData copies
 * the whole record into byteData and then decodes the known fields. getData writes the current
 * field values back over that same buffer, so unknown bytes read from the gateway go back out
 * unchanged. The boolean setters return this so calls can be chained before getData.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class JswGatewayExtraSetting extends JswGatewayBase {
    /**
     * Arm state (4 bytes)
     * show alarm (4 bytes)
     * alarm state (4 bytes)
     * daylightsaving (4 bytes)
     * unkown (20 bytes)
     * unevitability (1 bytes)
     * unevitability_sound (1 bytes)
     * unkown (362 bytes)
     */
    public static final int LEN_HEAD = Integer.SIZE/8 * 4 + 20 + 1 + 1 + 362;
    private static final int OFFSET_ARM_STATE = 0;
    private static final int OFFSET_SHOW_ALARM_VIEW = 4;
    private static final int OFFSET_ALARM_STATE = 8;
    private static final int OFFSET_DAYLIGHT_SAVING = 12;
    /**
     * 36 is the 16 bytes of the four ints plus the 20 unknown bytes; the sound flag follows at 37.
     */
    private static final int OFFSET_INEVITABILITY = 36;
    private static final int OFFSET_INEVITABILITY_SOUND = 37;


    /**
     * Raw copy of the last parsed record; it starts all zero, so an object made with new sends
     * zero in every byte it does not decode.
     */
    private byte[] byteData = new byte[LEN_HEAD];
    /**
     * armState
     */
    private int armState;

    private int showAlarmView;

    private int alarmState;

    private int daylightSaving;

    private int inevitability;

    private int inevitability_sound;

    public JswGatewayExtraSetting() {
        Arrays.fill(byteData, (byte) 0);

        armState = 0;
        showAlarmView = 0;
        alarmState = 0;
        daylightSaving = 0;
        inevitability = 0;
        inevitability_sound = 0;
    }

    public static JswGatewayExtraSetting parseData(byte[] bString) {
        // Null input, or input shorter than 400 bytes, yields null; bytes past 400 are ignored.
        if (bString != null &&  bString.length >= LEN_HEAD)
        {
            JswGatewayExtraSetting bean = new JswGatewayExtraSetting();

            System.arraycopy(bString, 0, bean.byteData, 0, LEN_HEAD);

            int offset = OFFSET_ARM_STATE;
            bean.armState = bytesToInt(bString, offset, 4);

            offset = OFFSET_SHOW_ALARM_VIEW;
            bean.showAlarmView = bytesToInt(bString, offset, 4);

            offset = OFFSET_ALARM_STATE;
            bean.alarmState = bytesToInt(bString, offset, 4);

            offset = OFFSET_DAYLIGHT_SAVING;
            bean.daylightSaving = bytesToInt(bString, offset, 4);

            offset = OFFSET_INEVITABILITY;
            // A Java byte is signed, so a raw value of 1 to 127 reads as set in isInevitability,
            // while 0 and 128 to 255 read as clear.
            bean.inevitability = bString[offset];

            offset = OFFSET_INEVITABILITY_SOUND;
            bean.inevitability_sound = bString[offset];

            return bean;
        }

        return null;
    }

    /**
     * Returns byteData itself rather than a new array, so each call rewrites and hands back the
     * same buffer.
     */
    public byte[] getData() {
        int offset = OFFSET_ARM_STATE;
        setBytesOfInt(byteData, offset, armState);

        offset = OFFSET_SHOW_ALARM_VIEW;
        setBytesOfInt(byteData, offset, showAlarmView);

        offset =  OFFSET_ALARM_STATE;
        setBytesOfInt(byteData, offset, alarmState);

        offset =  OFFSET_DAYLIGHT_SAVING;
        setBytesOfInt(byteData, offset, daylightSaving);

        offset =  OFFSET_INEVITABILITY;
        setBytesofChar(byteData,offset,String.valueOf(inevitability),1);

        offset =  OFFSET_INEVITABILITY_SOUND;
        setBytesofChar(byteData,offset,String.valueOf(inevitability_sound),1);

        return byteData;
    }


    public int getArmState() {
        return armState;
    }

    public int getShowAlarmView() {
        return showAlarmView;
    }

    public int getAlarmState() {
        return alarmState;
    }

    /**
     * Any positive stored value counts as on; the setter only ever stores 1 or 0.
     */
    public boolean isDaylightSaving() {
        return daylightSaving > 0;
    }

    public JswGatewayExtraSetting setDaylightSaving(boolean daylightSaving) {
        this.daylightSaving = daylightSaving ? 1 : 0;
        return this;
    }

    public boolean isInevitability() {
        return inevitability > 0;
    }

    public JswGatewayExtraSetting setInevitability(boolean inevitability) {
        this.inevitability = inevitability ? 1 : 0;
        return this;
    }

    public boolean isInevitabilitySound() {
        return inevitability_sound > 0;
    }

    public JswGatewayExtraSetting setInevitabilitySound(boolean inevitabilitySound) {
        this.inevitability_sound = inevitabilitySound ? 1: 0;
        return this;
    }

    @Override
    public String toString() {
        return "armState=" + armState + ", showAlarmView= " + showAlarmView+ ", alarmState= " + alarmState+
                ", daylightSaving= " + daylightSaving + ", inevitability= " + inevitability+
                ", inevitability_sound= " + inevitability_sound;
    }
}
