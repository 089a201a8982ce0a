/*
 * Answers the app's capability queries for one camera model with constants, private fields, flags
 * declared in ModelTypeGM or ModelInterface, and Android array-resource ids for settings lists.
 * Compared with ModelWAPP_JS, it reports siren alarm and sensor binding and setup as supported,
 * backs the siren getters with real siren arrays, and hard-codes PTZ to true. Quality and
 * detect-mode choices go through two byte tables. A row index is looked up to get a command byte,
 * and a byte is searched back to its row, with out-of-range rows clamped to the first entry and
 * unknown bytes reported as -1.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_JSR extends ModelTypeGM implements ModelInterface{
    /**
     * Includes the leading dot, so getVideoSubName's result can be appended straight to a file
     * name.
     */
    private String downloadSubName = ".mp4";

    @Override
    public boolean isSupportPTZ(){
        // PTZ is a constant here, whereas ModelWAPP_JS keeps it in a field that same-package code
        // can change.
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced(){
        return true;
    }

    @Override
    public boolean isSupportSirenAlarm(){
        // Siren support is on, and it is paired with the siren_volume and siren_During arrays
        // returned further down instead of the placeholder.
        return true;
    }

    /**
     * Fixed at 1, the same as ModelWAPP_JS; only getSoftwareMotionIndex reads it.
     */
    private int mSoftwareMotionIndex = 1;
    /**
     * method getSoftwareMotionIndex
     * description: define software motion index
     */
    @Override
    public int getSoftwareMotionIndex(){
        return mSoftwareMotionIndex;
    }
    @Override
    public boolean isSupportLiveViewPassword(){
        // bSupportLiveViewPassword is not declared in this class, so its value comes from the
        // parent type.
        return bSupportLiveViewPassword;
    }

    /**
     * method isSupportRecordNow
     * description: define support record now
     * @return bSupport
     */
    @Override
    public boolean isSupportRecordNow(){
        // Also read from the parent type rather than fixed here.
        return bSupportRecordNow;
    }

    @Override
    public boolean isSupportAudio(){
        return true;
    }

    /**
     * method isSupportIntercom
     * description: define support two way audio
     */
    @Override
    public boolean isSupportIntercom(){
        // Two-way audio stays off although isSupportAudio returns true, so the two are checked
        // independently.
        return false;
    }

    @Override
    public boolean isSupportDoorLock1(){
        return false;
    }
    @Override
    public boolean isSupportDoorLock2(){
        return false;
    }

    @Override
    public boolean isSupportScreenOrientation(){
        return true;
    }

    @Override
    public boolean isSupportSecurityDisable(){
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo(){
        return true;
    }

    /**
     * method isSupportPirDetect
     * description: define HW PIR detect
     * @return bSupport
     */
    @Override
    public boolean isSupportPirDetect(){
        // Reads the field declared just below; initializers run before any call, so this is false.
        return bSupportHwPIRMotionDetect;
    }

    private boolean bSupportHwPIRMotionDetect = false;

    @Override
    public boolean isSupportEmailNotify(){
        // bSupportEmailNotify is another flag from the parent type.
        return bSupportEmailNotify;
    }

    @Override
    public String getVideoSubName(){
        return downloadSubName;
    }

    @Override
    public boolean isSupportDownloadVideoFile(){
        return true;
    }

    private boolean bSupportMotionMask = true;
    /**
     * method isSupportMotionMask
     * description: define motion detect mask
     * @return bSupport
     */
    @Override
    public boolean isSupportMotionMask(){
        return bSupportMotionMask;
    }

    /**
     * Both sensor flags are true for this model, unlike ModelWAPP_JS and ModelWAPP_LS.
     */
    private boolean bSupportSensorBinging = true;

    @Override
    public boolean isSupportSensorBinding(){
        return bSupportSensorBinging;
    }

    private boolean bSupportSensorSetup = true;

    @Override
    public boolean isSupportSensorSetup(){
        return bSupportSensorSetup;
    }

    private boolean bSupportTimeStamp = true;
    /**
     * method isSupportTimeStamp
     * description: define support timestamp
     * @return bSupport
     */
    @Override
    public boolean isSupportTimeStamp(){
        return bSupportTimeStamp;
    }

    private boolean bSupportCloud = true;
    /**
     * method isSupportCloud
     * description: define support cloud
     * @return bSupport
     */
    @Override
    public boolean isSupportCloud(){
        return bSupportCloud;
    }

    private boolean bSupportRealMultiChannel = true;
    /**
     * method isSupportRealMultiChannel
     * description: define support real multiple device
     * @return bSupport
     */
    @Override
    public boolean isSupportRealMultiChannel(){
        return bSupportRealMultiChannel;
    }

    @Override
    public boolean isSupportLightControl(){
        return false;
    }

    @Override
    public boolean isSupportMelody(){
        return false;
    }

    @Override
    public boolean isSupportMultiHD(){
        // This getter and isSupportAdvancedSetting, isSupportADPCM and isSupportSwMotionDetect
        // below all return flags declared outside this class.
        return bSupportMultiHD;
    }

    private boolean bSupportFirmwareAutoUpgraid = true;
    /**
     * method isSupportFirmwareAutoUpgraid
     * description: define support auto upgrade
     * @return bSupport
     */
    @Override
    public boolean isSupportFirmwareAutoUpgraid(){
        return bSupportFirmwareAutoUpgraid;
    }

    private boolean bSupportInstantAlarm = false;
    /**
     * method isSupportInstantAlarm
     * description: define support instant alarm
     * @return bSupport
     */
    @Override
    public boolean isSupportInstantAlarm(){
        return bSupportInstantAlarm;
    }

    @Override
    public boolean isSupportAdvancedSetting(){
        return bSupportAdvancedSetting;
    }

    @Override
    public boolean isSupportADPCM(){
        return bSupportADPCM;
    }

    @Override
    public boolean isSupportSwMotionDetect(){
        return bSupportSwMotionDetect;
    }

    /**
     * Quality rows map to command bytes 2, 4 and 6 in that order; all three quality methods read
     * this one array.
     */
    private byte[] bytesSupportVideoQualityValue = new byte[]{
            2,
            4,
            6,
    };
    @Override
    public int getVideoQualityCmdBytesListLength(){
        return bytesSupportVideoQualityValue.length;
    }
    @Override
    public byte getVideoQualityCommandByte( int position ){
        // A position outside 0 to 2 returns the first byte, so position 3 gives 2 rather than
        // throwing.
        if( position >= 0 && position < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[position];
        }
        return bytesSupportVideoQualityValue[0];
    }
    @Override
    public int getVideoQualitySelection(byte command){
        // Returns the first matching row, so byte 6 gives 2; a byte absent from the table returns
        // -1, which callers must check before indexing.
        for( int index = 0; index < bytesSupportVideoQualityValue.length; ++index ){
            if( command == bytesSupportVideoQualityValue[index] ){
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getVideoQualityListResources(){
        return R.array.video_quality_gm;
    }
    @Override
    public int getVideoBrightnessListResources(){
        return R.array.video_brightness;
    }
    @Override
    public int getVideoFlipListResources(){
        return R.array.video_flip;
    }
    @Override
    public int getVideoEnvironmentListResources(){
        return R.array.environment_mode;
    }

    /**
     * Two detect-mode bytes, 0 for row 0 and 3 for row 1.
     */
    private byte[] bytesSupportObjectDetectModes = new byte[]{
            0,
            3
    };

    @Override
    public int getDetectModeByteListLength(){
        return bytesSupportObjectDetectModes.length;
    }

    @Override
    public byte getDetectModeByte( int index ){

        // Out-of-range indices, such as -1 or 2, return the first byte, 0.
        if( index < 0 || index >= bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[0];
        }
        return bytesSupportObjectDetectModes[ index ];
    }
    @Override
    public int getDetectModeSelection(int aw_value_mode){
        // Each byte is widened to int for the comparison, so mode 3 returns 1 and mode 2 returns
        // -1.
        for( int index = 0; index < bytesSupportObjectDetectModes.length; ++index ){
            if( aw_value_mode == bytesSupportObjectDetectModes[index] ){
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getDetectModesListResources(){
        return R.array.detect_mode2;
    }
    @Deprecated
    @Override
    public int getMotionDetectListResources(){
        // Still overridden while deprecated, and it returns the placeholder array.
        return R.array.spinner_array_none;
    }
    @Override
    public int getSirenVolumeResourcesId(){
        // Unlike ModelWAPP_JS and ModelWAPP_LS, both siren getters return real option arrays here.
        return R.array.siren_volume;
    }
    @Override
    public int getSirenDuringResourcesId(){
        return R.array.siren_During;
    }

    private boolean bSupportFishEyeLens = false;
    @Override
    public boolean isSupportFishEyeLens(){
        return bSupportFishEyeLens;
    }

    @Override
    public String[] getCameraChannelList(){
        // Returns null instead of an empty array, so callers must null-check it.
        return null;
    }
    @Deprecated
    public int getSensitivityListResources(){
        return 0;
    }
}
