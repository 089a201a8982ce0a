/*
 * Reports the capabilities of one camera model as constants, private fields, flags declared in
 * ModelTypeGM or ModelInterface, and Android array-resource ids. Compared with ModelWAPP_JS and
 * ModelWAPP_JSR, it has no PTZ, cloud, motion mask or software motion detection. It does report
 * hardware PIR detection, light control, instant alarm and recording on demand as supported. It
 * also has a third detect mode. Two byte tables turn list rows into command bytes and back,
 * clamping out-of-range rows to the first entry and returning -1 for unknown bytes.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_LS extends ModelTypeGM implements ModelInterface{
    private String downloadSubName = ".mp4";

    /**
     * Fixed at 2, unlike the value 1 in the other two models; only getSoftwareMotionIndex reads
     * it.
     */
    private int mSoftwareMotionIndex = 2;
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
     */
    @Override
    public boolean isSupportRecordNow(){
        // Answers true directly, whereas the other two models read the bSupportRecordNow flag.
        return true;
    }

    private boolean bSupportAudio = true;
    @Override
    public boolean isSupportAudio(){
        return bSupportAudio;
    }

    /**
     * Siren support is true here, yet the siren volume and duration getters below return the
     * placeholder array for this model.
     */
    private boolean bSupportSirenAlarm = true;
    @Override
    public boolean isSupportSirenAlarm(){
        return bSupportSirenAlarm;
    }

    /**
     * Two-way audio is off while bSupportAudio is on, so the two features are queried separately.
     */
    private boolean bSupportIntercom = false;
    /**
     * method isSupportIntercom
     * description: define support two way audio
     * @return bSupport
     */
    @Override
    public boolean isSupportIntercom(){
        return bSupportIntercom;
    }

    @Override
    public boolean isSupportEmailNotify(){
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

    @Override
    public boolean isSupportCaptureLiveVideo(){
        return true;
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
        // Returns false, where ModelWAPP_JS and ModelWAPP_JSR return true.
        return false;
    }

    @Override
    public boolean isSupportPTZ(){
        // Both PTZ getters answer false for this model.
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced(){
        return false;
    }

    /**
     * method isSupportPirDetect
     * description: define HW PIR detect
     */
    @Override
    public boolean isSupportPirDetect(){
        // Hardware PIR detection is a constant true here instead of a field like the other
        // models'.
        return true;
    }

    private boolean bSupportMotionMask = false;
    /**
     * method isSupportMotionMask
     * description: define motion detect mask
     * @return bSupport
     */
    @Override
    public boolean isSupportMotionMask(){
        return bSupportMotionMask;
    }

    private boolean bSupportSensorBinding = false;

    @Override
    public boolean isSupportSensorBinding(){
        return bSupportSensorBinding;
    }

    private boolean bSupportSensorSetup = false;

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

    /**
     * Cloud is off for this model, while the other two set it on.
     */
    private boolean bSupportCloud = false;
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
        // This is the only model of the three that reports light control.
        return true;
    }

    @Override
    public boolean isSupportMelody(){
        return false;
    }

    @Override
    public boolean isSupportMultiHD(){
        // bSupportMultiHD is a flag from the parent type, as are the advanced-setting and ADPCM
        // flags below.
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

    /**
     * Instant alarm is on here and off in the other two models.
     */
    private boolean bSupportInstantAlarm = true;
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
        // Software motion detection is a constant false, not the parent flag the other models
        // return.
        return false;
    }

    /**
     * Quality rows map to bytes 2, 4 and 6; all three quality methods share this array.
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
        // Positions outside 0 to 2 fall back to the first byte, so position 7 returns 2.
        if( position >= 0 && position < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[position];
        }
        return bytesSupportVideoQualityValue[0];
    }
    @Override
    public int getVideoQualitySelection(byte command){
        // Byte 2 returns row 0, and any byte missing from the table returns -1, which callers must
        // check.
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
     * Three detect-mode bytes for rows 0 to 2: 0, 1 and 3. The other two models have only 0 and 3.
     */
    private byte[] bytesSupportObjectDetectModes = new byte[]{
            0,
            1,
            3
    };

    @Override
    public int getDetectModeByteListLength(){
        return bytesSupportObjectDetectModes.length;
    }

    @Override
    public byte getDetectModeByte( int index ){

        // Index 3 or -1 falls back to the first byte, 0, instead of throwing.
        if( index < 0 || index >= bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[0];
        }
        return bytesSupportObjectDetectModes[ index ];
    }
    @Override
    public int getDetectModeSelection(int aw_value_mode){
        // Mode 3 returns row 2 here, where the two-entry tables give row 1; mode 2 returns -1.
        for( int index = 0; index < bytesSupportObjectDetectModes.length; ++index ){
            if( aw_value_mode == bytesSupportObjectDetectModes[index] ){
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getDetectModesListResources(){
        // Uses detect_mode rather than the detect_mode2 array the two-mode models return.
        return R.array.detect_mode;
    }
    @Deprecated
    @Override
    public int getMotionDetectListResources(){
        return R.array.spinner_array_none;
    }
    @Override
    public int getSirenVolumeResourcesId(){
        return R.array.spinner_array_none;
    }
    @Override
    public int getSirenDuringResourcesId(){
        return R.array.spinner_array_none;
    }

    private boolean bSupportFishEyeLens = false;
    @Override
    public boolean isSupportFishEyeLens(){
        return bSupportFishEyeLens;
    }

    @Override
    public String[] getCameraChannelList(){
        // Returns null, not an empty array, so callers must null-check before iterating.
        return null;
    }
    @Deprecated
    public int getSensitivityListResources(){
        return 0;
    }
}
