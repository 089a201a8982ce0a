/*
 * Holds a light's settings and converts them to and from a 128-byte payload for the get and set
 * lighting commands. Bytes 0 to 5 carry status, brightness, red, green, blue and auto mode. Two
 * 4-byte Ex_schedule records sit at offsets 8 and 12 for switching on and off, followed by 32-byte
 * country and region names at 16 and 48. Two 8-byte sunrise and sunset values sit at 80 and 88.
 * setData and getBytes use these same offsets, and the constructor does not call reset, so numeric
 * fields stay zero until reset or setData runs.
 */
package com.fenvarel.camera.p2p.extend;

import com.fenvarel.camera.p2pcamera.P2PDev;
import com.p2p.extend.Packet;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Ex_IOCTRL_LIGHTING {
    public static final int SET_LIGHTING_SETTING_REQ = 0x00D0;
    public static final int SET_LIGHTING_SETTING_RESP = 0x00D1;
    public static final int GET_LIGHTING_SETTING_REQ = 0x00D2;
    public static final int GET_LIGHTING_SETTING_RESP = 0x00D3;

    public static final int LEN_HEAD = 128;

    public static final int STATUS_OFF = 0;
    public static final int STATUS_ALWAYS_ON = 1;
    public static final int STATUS_AUTO = 2;

    public static final int DISABLE = 0;
    public static final int ENABLE = 1;

    public static final int NO_NETWORK = 0;

    public static final int AUTO_BY_MANUAL_SCHEDULE = 0;
    public static final int AUTO_BY_SUNRISE_SUNSET = 1;
    public static final int AUTO_BY_TRIGGER = 2;

    private int enable;
    private int brightness;
    private int red;
    private int green;
    private int blue;
    private int autoMode;

    private Ex_schedule scheduleOn;
    private Ex_schedule scheduleOff;

    private String countryName;
    private String regionName;

    private long sunriseTimeInSecond;
    private long sunsetTimeInSecond;

    private P2PDev m_curCamera = null;

    /**
     * Both schedules are created here so that reset, setData and getBytes can use them before any
     * setter replaces them.
     */
    public Ex_IOCTRL_LIGHTING(P2PDev curCamera) {
        countryName = "";
        regionName = "";

        scheduleOn = new Ex_schedule();
        scheduleOff = new Ex_schedule();

        this.m_curCamera = curCamera;
    }

    /**
     * Brightness and each color channel return to 50. Auto mode is not touched and keeps its
     * previous value.
     */
    public void reset() {
        this.enable = STATUS_OFF;
        this.brightness = 50;
        this.red = 50;
        this.green = 50;
        this.blue = 50;

        this.scheduleOn.setSchedule(false, 0, 0, 0);
        this.scheduleOff.setSchedule(false, 0, 0, 0);

        this.countryName = "";
        this.regionName = "";

        this.sunriseTimeInSecond = 0;
        this.sunsetTimeInSecond = 0;
    }

    public void setData(byte[] data) {
        // A null payload or one under 128 bytes resets rather than being partly decoded.
        if (data == null || data.length < this.LEN_HEAD) {
            reset();
        } else {
            this.enable = data[0] & 0xFF;
            this.brightness = data[1] & 0xFF;
            this.red = data[2] & 0xFF;
            this.green = data[3] & 0xFF;
            this.blue = data[4] & 0xFF;

            this.autoMode = data[5] & 0xFF;

            // A schedule's flag counts as enabled only when the byte is exactly 1, so a value such
            // as 2 gives false. The mask turns the hour, minute and weekday bytes into values from
            // 0 to 255.
            this.scheduleOn.setSchedule(
                    ((data[8] & 0xFF) == 1) ? true : false,
                    data[9] & 0xFF,
                    data[10] & 0xFF,
                    data[11] & 0xFF
            );
            this.scheduleOff.setSchedule(
                    ((data[12] & 0xFF) == 1) ? true : false,
                    data[13] & 0xFF,
                    data[14] & 0xFF,
                    data[15] & 0xFF
            );

            // The String constructor throws the checked UnsupportedEncodingException, which is why
            // this block is wrapped. If it were thrown, the names and the sunrise and sunset
            // values would keep their previous values.
            try {
                // Everything from the first zero byte onward is removed. This strips the zero
                // padding and keeps spaces, so "New York" padded with zeros stays "New York".
                this.countryName = new String(data, 16, 32, "UTF-8").replaceAll("(?s)\\x00.*", "");
                this.regionName = new String(data, 48, 32, "UTF-8").replaceAll("(?s)\\x00.*", "");

                this.sunriseTimeInSecond = Packet.byteArrayToLong_Little(data, 80);
                this.sunsetTimeInSecond = Packet.byteArrayToLong_Little(data, 88);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] getBytes() {
        // Bytes 6 and 7 and everything from 96 to 127 are never written, so they are sent as zero.
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);

        data[0] = (byte) this.enable;
        data[1] = (byte) this.brightness;
        data[2] = (byte) this.red;
        data[3] = (byte) this.green;
        data[4] = (byte) this.blue;
        data[5] = (byte) this.autoMode;

        System.arraycopy(this.scheduleOn.getBytes(), 0, data, 8, (Ex_schedule.LEN_HEAD));
        System.arraycopy(this.scheduleOff.getBytes(), 0, data, 12, (Ex_schedule.LEN_HEAD));

        // Names are encoded with the platform default charset, whereas setData decodes them as
        // UTF-8.
        System.arraycopy(this.countryName.getBytes(), 0, data, 16, (this.countryName.getBytes().length));
        System.arraycopy(this.regionName.getBytes(), 0, data, 48, (this.regionName.getBytes().length));
        System.arraycopy(Packet.longToByteArray_Little(this.sunriseTimeInSecond), 0, data, 80, (8));
        System.arraycopy(Packet.longToByteArray_Little(this.sunsetTimeInSecond), 0, data, 88, (8));

        // must care the array size is great than the array copied to it
        return data;
    }

    public void setStatus(int status) {
        this.enable = status;
    }

    public int getStatus() {
        return this.enable;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public void setAutoMode(int mode) {
        this.autoMode = mode;
    }

    public int getAutoMode() {
        return this.autoMode;
    }

    /**
     * The schedule object is stored by reference, so later changes to it show up in getBytes.
     */
    public void setScheduleOn(Ex_schedule schedule) {
        this.scheduleOn = schedule;
    }

    public void setScheduleOff(Ex_schedule schedule) {
        this.scheduleOff = schedule;
    }

    /**
     * Enabled here means a nonzero repeat_weekday byte, and the schedule's own enable flag is not
     * consulted. The mask reads the byte as unsigned, so 0x80 counts as 128 and therefore enabled.
     */
    public boolean scheduleOnEnabled() {
        return (this.scheduleOn.repeat_weekday & 0xFF) > 0 ? true : false;
    }

    public int getScheduleOnHour() {
        return this.scheduleOn.hour & 0xFF;
    }

    public int getScheduleOnMin() {
        return this.scheduleOn.min & 0xFF;
    }

    public int getScheduleOnWeek() {
        return this.scheduleOn.repeat_weekday & 0xFF;
    }

    public boolean scheduleOffEnabled() {
        return (this.scheduleOff.repeat_weekday & 0xFF) > 0 ? true : false;
    }

    public int getScheduleOffHour() {
        return this.scheduleOff.hour & 0xFF;
    }

    public int getScheduleOffMin() {
        return this.scheduleOff.min & 0xFF;
    }

    public int getScheduleOffWeek() {
        return this.scheduleOff.repeat_weekday & 0xFF;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getRegionName() {
        return this.regionName;
    }

    public long getSunriseTimeInSecond() {
        return this.sunriseTimeInSecond;
    }

    public long getSunsetTimeInSecond() {
        return this.sunsetTimeInSecond;
    }
}
