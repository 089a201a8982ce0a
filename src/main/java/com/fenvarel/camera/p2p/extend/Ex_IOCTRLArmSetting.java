/*
 * Parses and builds the arm and siren settings payload. setData decodes an incoming buffer into
 * the enable flag, siren volume and duration, arm and disarm schedules and an authorization
 * result. Each getBytes overload returns a new 44-byte request, carrying either an enable flag
 * with an admin password or the enable flag, volume and duration. The builders take their values
 * as arguments and do not read the parsed state.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLArmSetting {
    public static final int GET_ARM_REQ = 0xBC;
    public static final int GET_ARM_RESP = 0xBD;

    public static final int SET_ARM_REQ = 0xBA;
    public static final int SET_ARM_RESP = 0xBB;

    public static final int LEN_HEAD = 44;

    private  boolean  bEnable = false;

    private  int     posSiren_volume =0;
    private  int 	siren_dur = 60 ;

    private  boolean	bArmEnable  = false;
    private  byte		mArmHour = 0;
    private  byte		mArmMin = 0;
    private  byte		mArmRepeatWday = 0;

    private  boolean	bDisarmEnable = false;
    private  byte		mDisArmHour = 0;
    private  byte		mDisArmMin = 0;
    private  byte		mDisArmRepeatWday = 0;


    private boolean bAuthodized = false;


    private byte    admin_password[] = new byte[32];

    public Ex_IOCTRLArmSetting() {
        super();
        reset();
    }

    private void reset() {
        bEnable =false ;
        posSiren_volume =0;
        siren_dur = 60;

        bArmEnable  = false;
        mArmHour = 0;
        mArmMin = 0;
        mArmRepeatWday = 0;

        bDisarmEnable = false;
        mDisArmHour = 0;
        mDisArmMin = 0;
        mDisArmRepeatWday = 0;

        bAuthodized = false;

        Arrays.fill(admin_password, (byte)1);
    }

    /**
     * data must hold at least 13 bytes or indexing throws; byte 3 is skipped. Volume and duration
     * are signed casts, so a byte of 0xC8 reads as -56.
     */
    public void setData(byte[] data) {

        bEnable = (((int) data[0] & 0xff) == 1) ? true : false;
        posSiren_volume = (int)data[1] ;
        siren_dur =  (int)data [2];

        bArmEnable = (((int) data[4] & 0xff) == 1) ? true : false;
        mArmHour = data[5];
        mArmMin = data[6];
        mArmRepeatWday = data[7];

        bDisarmEnable = (((int) data[8] & 0xff) == 1) ? true : false;
        mDisArmHour = data[9];
        mDisArmMin = data[10];
        mDisArmRepeatWday = data[11];

        // A zero status byte means authorized, and any other value means not.
        bAuthodized = (data[12] == 0x00) ? true : false;

    }

    public byte[] getBytes(boolean bEnable, String admin_password) {
        byte[] result = new byte[LEN_HEAD];
        Arrays.fill(result, (byte) 0);

        result[0] = (bEnable==true?(byte)0x01 : (byte)0x00);

        // Password bytes use the platform default charset and start at offset 12, the same slot
        // that setData reads as the authorization status.
        System.arraycopy(admin_password.getBytes(), 0, result, 12, admin_password.getBytes().length);

        return result;
    }

    public byte[] getBytes(boolean bEnable, int volume_postion, int mSirendDuring) {
        byte[] result = new byte[LEN_HEAD];
        Arrays.fill(result, (byte) 0);

        result[0] = (bEnable==true?(byte)0x01 : (byte)0x00);
        result[1] = (byte)volume_postion;
        result[2] = (byte)mSirendDuring;

        return result;
    }


    public boolean getEnable() { return bEnable;}

    public boolean isAuthorized() { return bAuthodized;}


    public int getSirenVolumePosition() { return posSiren_volume ;}
    public int getSirenDuring() { return siren_dur ;}

	
    /**
     * Maps the duration to a list index: 15 gives 0, 30 gives 1 and 60 gives 2; any other duration
     * also gives 0.
     */
    public int getSirenDuringPosition() {

        int pos = 0;
        if (siren_dur == 15) pos = 0;
        else if(siren_dur == 30) pos = 1;
        else if(siren_dur == 60) pos =2;

        return pos;

    }
}
