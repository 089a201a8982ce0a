/*
 * Describes a GM-family camera model by combining ModelTypeGM defaults with fields declared here.
 * Two private fields hide parent fields of the same name, so this model's intercom flag and video
 * quality table differ from the GM defaults. Capability getters return those fields or literals.
 * The quality and detect mode methods convert between list positions and the bytes in two fixed
 * tables. Deprecated getters return placeholder values, the none array or 0, which callers must
 * handle.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

/**
 * Getters for live-view password, record-now, PTZ, e-mail, advanced settings, ADPCM, software
 * motion and multi-HD use ModelTypeGM's fields. They report true, true, false, true, true, false,
 * true and true respectively.
 */
public class ModelWAPP_CS extends ModelTypeGM implements ModelInterface {

    /**
     * Hides ModelTypeGM's bSupportIntercom, which is true, so isSupportIntercom reports false for
     * this model.
     */
    private boolean bSupportIntercom         = false;
    private boolean bSupportHwPIRMotionDetect   = true;
    private boolean bSupportMotionMask		 = true;
    private boolean bSupportSensorBinging    = false;
    private boolean bSupportSensorSetup		 = false;
    private boolean bSupportTimeStamp		 = true;
    private boolean bSupportCloud		     = true;
    private boolean bSupportRealMultiChannel = true;
    private boolean bSupportFirmwareAutoUpgraid = true;
    private boolean bSupportInstantAlarm = false;
    private boolean bSupportFishEyeLens = false;

    /**
     * Returned as-is by getSoftwareMotionIndex.
     */
    private int mSoftwareMotionIndex = 2;

    private String downloadSubName = ".mp4";
    /**
     * Hides the protected {2,4,5} table in ModelTypeGM. Every quality method here uses {2,4,6}, so
     * index 2 sends 6.
     */
    private byte[] bytesSupportVideoQualityValue = {2,4,6};
    /**
     * Three detect-mode bytes in list order. Mode 3 sits at index 2 here, but at index 1 in
     * ModelRVDP_ES.
     */
    private byte[] bytesSupportObjectDetectModes = {0,1,3};

    @Override
    public int getSoftwareMotionIndex(){
        return mSoftwareMotionIndex;
    }

    @Override
    public boolean isSupportLiveViewPassword() {
        return bSupportLiveViewPassword;
    }

    @Override
    public boolean isSupportIntercom() {
        return bSupportIntercom;
    }

    @Override
    public boolean isSupportRecordNow() {
        return bSupportRecordNow;
    }

    @Override
    public boolean isSupportPTZ() {
        return bSupportPTZ;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return bSupportEmailNotify;
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return bSupportAdvancedSetting;
    }

    @Override
    public boolean isSupportADPCM() {
        return bSupportADPCM;
    }

    @Override
    public boolean isSupportSwMotionDetect() {
        return bSupportSwMotionDetect;
    }

    @Override
    public boolean isSupportPirDetect() {
        return bSupportHwPIRMotionDetect;
    }

    @Override
    public boolean isSupportMultiHD() {
        return bSupportMultiHD;
    }

    @Override
    public boolean isSupportMotionMask() {
        return bSupportMotionMask;
    }

    @Override
    public boolean isSupportSensorSetup() {
        return bSupportSensorSetup;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return bSupportSensorBinging;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return bSupportTimeStamp;
    }

    @Override
    public boolean isSupportCloud() {
        return bSupportCloud;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return bSupportRealMultiChannel;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return bSupportFirmwareAutoUpgraid;
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return false;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return false;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public String getVideoSubName() {
        return downloadSubName;
    }

    /**
     * Unlike the neighbouring literal getters, this one reads a field, so changing that field's
     * initial value changes the answer.
     */
    @Override
    public boolean isSupportFishEyeLens() {
        return bSupportFishEyeLens;
    }

    @Override
    public boolean isSupportLightControl() {
        return false;
    }

    @Override
    public boolean isSupportMelody() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    @Override
    public boolean isSupportInstantAlarm() {
        return bSupportInstantAlarm;
    }

    @Override
    public boolean isSupportSirenAlarm() {
        return false;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return false;
    }

    @Override
    public boolean isSupportScreenOrientation() {
        return true;
    }


    /**
     * Returns null, so callers must null-check before listing channels.
     */
    @Override
    public String[] getCameraChannelList() {
        return null;
    }

    @Override
    public int getVideoQualityCmdBytesListLength() {
        return bytesSupportVideoQualityValue.length;
    }

    /**
     * Index 1 returns 4. An index outside 0..2, such as 5, returns the first byte, 2.
     */
    @Override
    public byte getVideoQualityCommandByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[indexChecked];
        }
        return bytesSupportVideoQualityValue[0];
    }

    /**
     * Byte 6 gives 2. Byte 5 gives -1, even though the hidden parent table contains 5, because
     * only this class's table is searched.
     */
    @Override
    public int getVideoQualitySelection( byte b ) {
        for( int i=0; i < bytesSupportVideoQualityValue.length; i++ ){
            if( b == bytesSupportVideoQualityValue[i] )
                return i;
        }
        return -1;
    }

    @Override
    public int getVideoQualityListResources() {
        return R.array.video_quality_gm;
    }

    @Override
    public int getVideoBrightnessListResources() {
        return R.array.video_brightness;
    }

    @Override
    public int getVideoFlipListResources() {
        return R.array.video_flip;
    }

    @Override
    public int getVideoEnvironmentListResources() {
        return R.array.environment_mode;
    }


    @Override
    public int getDetectModeByteListLength() {
        return bytesSupportObjectDetectModes.length;
    }

    /**
     * Index 2 returns 3. Any out-of-range index returns the first entry, 0.
     */
    @Override
    public byte getDetectModeByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[indexChecked];
        }
        return bytesSupportObjectDetectModes[0];
    }

    /**
     * Mode 1 gives 1 and mode 3 gives 2. An unlisted mode, such as 2, gives -1.
     */
    @Override
    public int getDetectModeSelection( int mode ) {
        for( int i=0; i < bytesSupportObjectDetectModes.length; i++ ){
            if( mode == bytesSupportObjectDetectModes[i] )
                return i;
        }
        return -1;
    }

    /**
     * @return resources id array
     */
    @Override
    public int getDetectModesListResources(){
        return R.array.detect_mode;
    }

    /**
     * Avoid do not use {@link #getMotionDetectListResources()}. using
     * {@link #getDetectModesListResources()} replace it
     */
    @Deprecated
    @Override
    public int getMotionDetectListResources() {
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

    /**
     * Returns 0 rather than an R.array id, so callers must treat 0 as having no list.
     */
    @Deprecated
    public int getSensitivityListResources(){
        return 0;
    }

}
