/*
 * Plain holder of siren settings for one device id, with LED, sound and duration as shorts that
 * default to 0 and are never validated.
 */
package com.fenvarel.info;

public class JswSirenInfo {
    private int devId;
    private short led;
    private short sound;
    private short duration;

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public short getLed() {
        return led;
    }

    public void setLed(short led) {
        this.led = led;
    }

    public short getSound() {
        return sound;
    }

    public void setSound(short sound) {
        this.sound = sound;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }
}
