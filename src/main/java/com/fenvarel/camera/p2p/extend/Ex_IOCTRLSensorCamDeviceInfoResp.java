/*
 * Decodes the extended device-info reply of a battery or DC powered sensor camera. It overrides
 * the parent's setData with a fixed-offset layout of at least 216 bytes, in which multi-byte
 * numbers are little-endian. It also fills the inherited fw_version, total and free fields. Fields
 * at the tail (SSID, password, device type and cloud flag) are read only when the buffer is long
 * enough to hold them. The getters turn the raw bytes into booleans, dotted version strings and
 * NUL-terminated strings; several parent methods are overridden to return fixed values.
 */
package com.fenvarel.camera.p2p.extend;

import android.util.Log;

public class Ex_IOCTRLSensorCamDeviceInfoResp  extends  Ex_IOCTRLDeviceInfoResp
{
    /**
     * These are the values battery_mode takes from byte 0 of the reply.
     */
    public static final int BATTERY_MODE = 0;
    public static final int DC_MODE = 1;

    public static final int LEN_HEAD = 216;
    private int battery_mode=BATTERY_MODE;
    private int contrast=0;
    private int brightness=0;
    private int saturation=0;
    private int isNotify=1;
    private int isPir=1;
    private int isLed=1;
    private int isSdOverwrite=0;
    private int savingTime=90;
    private int frameRate=10;
    private int resoution=0;
    private int width=0;
    private int height=0;
    private int recCycle=5;
    private int ring=1;
    private int recordMode=0;
    private byte[] mcu_version=new byte[4];
    private byte[]  ssid=new byte[32];
    private byte[]  password=new byte[64];
    private byte[]  deviceType=new byte[10];
    private int cloudBlinded = 0;

    /**
     * A nonzero value means a card is present, as isSDCardExist reads it.
     */
    long sdcardVolume =0;
    @Override
    public void setData(byte[] data, int offset)
    {
        Log.d("JswTest","Set Sensor Dev Info ");
        if (data == null || data.length < LEN_HEAD) {
            reset();
            return;
        }
        // reset runs on a valid buffer too, so any field not decoded below keeps whatever reset
        // leaves in it.
        reset();
        battery_mode = data[offset+0]&0xFF;
        isPir = data[offset+3]&0xFF;
        isLed = data[offset+5]&0xFF;
        System.arraycopy(data, offset+68, fw_version, 0, 4);
        // ASCII digits to numeric values ('0' == 48)
        int i=0;
        // The version bytes arrive as ASCII digits, and subtracting '0' (48) gives their values:
        // "1205" becomes {1,2,0,5}.
        for(i=0; i<fw_version.length; i++) {
            fw_version[i] -= 48 ;
        }

        System.arraycopy(data, offset+92, mcu_version, 0, 4);
        for(i=0; i<mcu_version.length; i++) {
            mcu_version[i] -= 48 ;
        }
        //sdcard and time

        sdcardVolume = ((data[offset+143]&0xFF) << 24) | ((data[offset+142]&0xFF) << 16) | ((data[offset+141]&0xFF) << 8) | (data[offset+140]&0xFF);

        total = ((data[offset+147]&0xFF) << 24) | ((data[offset+146]&0xFF) << 16) | ((data[offset+145]&0xFF) << 8) | (data[offset+144]&0xFF);
        // The raw value in bytes 144-147 is divided by 1024, so a raw 2097152 is stored as 2048;
        // free below is scaled the same way.
        total = total/1024;

        free = ((data[offset+151]&0xFF) << 24) | ((data[offset+150]&0xFF) << 16) | ((data[offset+149]&0xFF) << 8) | (data[offset+148]&0xFF);
        free = free/1024;
        // Saving time, width and height are 16-bit little-endian values; bytes 0x5A 0x00 give a
        // saving time of 90.
        savingTime = ((data[offset+153]&0xFF) << 8) | (data[offset+152]&0xFF);
        width = ((data[offset+155]&0xFF) << 8) | (data[offset+154]&0xFF);
        height = ((data[offset+157]&0xFF) << 8) | (data[offset+156]&0xFF);
        frameRate = data[offset+162]&0xFF;
        saturation = data[offset+165]&0xFF;
        contrast = data[offset+166]&0xFF;
        brightness = data[offset+167]&0xFF;
        recCycle = data[offset+169]&0xFF;
        recordMode = data[offset+171]&0xFF;

        isNotify = data[offset+182]&0xFF;
        isSdOverwrite = data[offset+183]&0xFF;
        ring = data[offset+184]&0xFF;
        // app info
        if (data.length >= LEN_HEAD+1) {
            System.arraycopy(data, offset + 185, ssid, 0, 32);
        }
        if (data.length >= LEN_HEAD+65) {
            System.arraycopy(data, offset + 217, password, 0, 64);
        }
        if (data.length >= LEN_HEAD+75) {
            System.arraycopy(data, offset + 281, deviceType, 0, 10);
        }
        if (data.length >= LEN_HEAD+86) {
            cloudBlinded = data[offset+301]&0xFF;
            Log.d("JswTest","Cloud Blinded = "+cloudBlinded);
        }


        Log.d("JswTest","Brightness="+brightness);
        Log.d("JswTest","FW Version="+getFWVersion());
        Log.d("JswTest","SD Total="+total);
        Log.d("JswTest","BatteryMode="+battery_mode);
        Log.d("JswTest","SD Free="+free);
        Log.d("JswTest","Saving Time="+savingTime);
        Log.d("JswTest","Framerate="+frameRate);
        Log.d("JswTest","Width="+width);
        Log.d("JswTest","Height="+height);
        Log.d("JswTest","Rec Cycle="+recCycle);
        Log.d("JswTest","deviceType = "+getDeviceType());
        Log.d("JswTest","Record Mode = "+recordMode);
        Log.d("JswTest","total size = "+data.length);
    }

    public boolean isSDCardExist()
    {
        // Reports whether the card-volume field decoded nonzero.
        return (sdcardVolume>0);
    }

    @Override
    public int getAPIVersion()
    {
        // This model reports fixed identity values rather than values parsed from the reply.
        return 0;
    }

    @Override
    public String getVendor()
    {
        return "OV";
    }

    @Override
    public String getModel()
    {
        return "OV788";
    }

    @Override
    public boolean isSupportMultiHD()
    {
        return false;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public long getFree() {
        return free;
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getBatteryMode()
    {
        return battery_mode;
    }

    public boolean isNotifyEnable()
    {
        return (isNotify>0);
    }

    public boolean isMotionDetect()
    {
        return (isPir>0);
    }

    public boolean isLEDLight()
    {
        return (isLed>0);
    }

    public boolean isSdcardOverwrite()
    {
        return (isSdOverwrite>0);
    }

    public int getSavingTime()
    {
        return savingTime;
    }

    String byteToVersion(byte[] bVersion)
    {
        String sVersion = "";
        int i = 0 ;
        for( i = 0; i< bVersion.length ; i++) {
            if( i != 0) {
                sVersion += ".";
            }
            sVersion += (int)bVersion[i];
        }
        return sVersion;
    }

    @Override
    public String getFWVersion() {
        return byteToVersion(fw_version);
    }
    /**
     * Treats each element as one decimal digit, so {1,2,0,5} gives 1205. An element above 9 would
     * carry into the next place up.
     */
    public int getFWVersionInt()
    {
        int ver=0;
        int i=0;
        for (i=0; i<fw_version.length; i++) {
            ver *= 10;
            ver += fw_version[i];
        }
        return ver;
    }

    @Override
    public String getMcuVersion() {
        return byteToVersion(mcu_version);
    }

    /**
     * Decodes up to the first NUL with the platform default charset, or all 32 bytes if there is
     * no NUL; the password and deviceType getters work the same way.
     */
    public String getSsid() {
        if(ssid == null) {
            return "";
        }
        int i=0;
        for (i=0; i<ssid.length; i++)
        {
            if (ssid[i]==0)
                break;
        }
        return new String(ssid, 0, i);
    }
    public String getPassword() {
        if(password == null) {
            return "";
        }
        int i=0;
        for (i=0; i<password.length; i++)
        {
            if (password[i]==0)
                break;
        }
        return new String(password, 0, i);
    }

    public String getDeviceType() {

        if(deviceType == null) {
            return "";
        }
        int i=0;
        for (i=0; i<deviceType.length; i++)
        {
            if (deviceType[i]==0)
                break;
        }
        return new String(deviceType, 0, i);
    }

    public int getFramerate()
    {
        return frameRate;
    }

    /**
     * The result is 0 only when the width is exactly 640; every other width, including 0 before
     * any reply is decoded, gives 1.
     */
    public int getResolution() {
        if(width == 640) {
            return 0;
        }
        return 1;
    }

    public int getRecCycle() { return recCycle; }

    public int getRing() { return ring; }

    public int getRecordMode() { return recordMode; }

    public boolean isCloudBlinded() { return (cloudBlinded > 0); }
}
