/*
 * Stores one schedule entry as four bytes: enable flag, hour, minute and repeat weekday, in that
 * order. The byte-array constructor reads that order and getBytes writes it back the same way.
 * Ex_IOCTRL_LIGHTING uses this layout for its on and off schedules.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_schedule {
	public static final int LEN_HEAD			        	= 4;

    public byte	enable;      // 0:Disable, 1:Enable
    public byte	hour;
    public byte	min;
    public byte    repeat_weekday;  // 0:no repeat

    public Ex_schedule() {
        this.enable = 0;
        this.hour = 0;
        this.min = 0;
        this.repeat_weekday = 0;
    }

    public Ex_schedule( boolean enable, int hour, int min, int repeat_weekday ) {

    	// Int arguments keep only their low 8 bits, so hour 23 stays 23 but 300 becomes 44.
    	this.enable          = enable ? (byte)0x01 : (byte)0x00;
        this.hour            = (byte)hour;
        this.min             = (byte)min;
        this.repeat_weekday  = (byte)repeat_weekday;

    }

    public void setSchedule( boolean enable, int hour, int min, int repeat_weekday ) {
        this.enable          = enable ? (byte)0x01 : (byte)0x00;
        this.hour            = (byte)hour;
        this.min             = (byte)min;
        this.repeat_weekday  = (byte)repeat_weekday;
    }

    public Ex_schedule( byte[] data ) {		
    	this.enable          = data[0];
        this.hour            = data[1];
        this.min             = data[2];
        this.repeat_weekday  = data[3];	
    }

    public byte[] getBytes(){

        byte[] data = new byte[LEN_HEAD];
        data[0] = this.enable;
        data[1] = this.hour;
        data[2] = this.min;
        data[3] = this.repeat_weekday;
        return data;
    }

}
