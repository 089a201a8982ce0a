/*
 * Describes a camera-hub model in the RVDP family. It overrides isCameraHub to return true and
 * offers a fixed two-entry channel list. Capability getters read protected fields declared here,
 * flags inherited from ModelTypeRVDP, or literals. The video quality and detect mode methods
 * convert between list indexes and the bytes in the two tables below. Because these fields are
 * protected, a subclass that reassigns them changes what the getters here report.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelSMH_T1R extends ModelTypeRVDP implements ModelInterface {

    protected String downloadSubName = ".mp4";
    /**
     * Hides the package field of the same name in ModelTypeRVDP. isSupportPTZ in this class reads
     * this field, so changing the parent's default would not change this model's answer.
     */
    protected boolean bSupportPTZ = false;
    protected boolean bSupportHwPIRMotionDetect = true;
    protected boolean bSupportMotionMask = true;
    protected boolean bSupportSensorBinding = false;
    protected boolean bSupportTimeStamp = true;
    protected boolean bSupportCloud = true;
    protected boolean bSupportRealMultiChannel = true;
    protected boolean bSupportFirmwareAutoUpgraid = true;
    protected boolean bSupportInstantAlarm = false;

    /**
     * Detect-mode bytes in list order. Mode 1 maps to index 1, while mode 3, which ModelRVDP_ES
     * accepts, returns -1 from getDetectModeSelection here.
     */
    protected byte[] bytesSupportObjectDetectModes = {0,1};

    /**
     * Video quality bytes in list order, the same values as the ModelTypeGM default. Index 2 sends
     * 5, while byte 6, which ModelRVDP_ES uses, returns -1 from getVideoQualitySelection here.
     */
    protected byte[] bytesSupportVideoQualityValue = {2,4,5};


    /**
     * The only model in these files whose isCameraHub returns true; ModelTypeRVDP and ModelTypeGM
     * both default to false.
     */
    @Override
    public boolean isCameraHub(){
        return true;
    }

    /**
     * The live-view password, intercom, record-now, e-mail, advanced-setting, ADPCM,
     * software-motion and multi-HD getters below read fields inherited from ModelTypeRVDP, since
     * this class does not redeclare them.
     */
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

    /**
     * Returns a literal rather than a field, so no field setting affects this answer.
     */
    @Override
    public boolean isSupportSensorSetup() {
        return false;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return bSupportSensorBinding;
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
    public boolean isSupportInstantAlarm() {
        return bSupportInstantAlarm;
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

    @Override
    public boolean isSupportFishEyeLens() {
        return false;
    }

    @Override
    public boolean isSupportLightControl() {
        return false;
    }

    @Override
    public boolean isSupportMelody() {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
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
     * Builds a new two-element array on every call, so a caller may change it without affecting
     * later calls. The labels are fixed strings, not resource lookups, so they are not localised
     * through R.
     */
    @Override
    public String[] getCameraChannelList() {

        String camera1 = "Camera 1";
        String camera2 = "Camera 2";

        String[] opt = new String[2];

        opt[0] = camera1;
        opt[1] = camera2;

        return opt;
    }

    @Override
    public int getVideoQualityCmdBytesListLength() {
        return bytesSupportVideoQualityValue.length;
    }

    /**
     * Index 2 returns 5. An index outside 0..2, such as 3 or -1, falls back to the first byte, 2.
     */
    @Override
    public byte getVideoQualityCommandByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[indexChecked];
        }
        return bytesSupportVideoQualityValue[0];
    }

    /**
     * Returns the position of the first match, for example 4 gives 1. Byte 6 gives -1, which
     * callers must check before indexing a list.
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
     * Index 1 returns 1. Any index outside 0..1 returns the first entry, 0, instead of throwing.
     */
    @Override
    public byte getDetectModeByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[indexChecked];
        }
        return bytesSupportObjectDetectModes[0];
    }

    /**
     * Mode 0 gives 0 and mode 1 gives 1. Any other value gives -1.
     */
    @Override
    public int getDetectModeSelection( int mode ) {
        for( int i=0; i < bytesSupportObjectDetectModes.length; i++ ){
            if( mode == bytesSupportObjectDetectModes[i] )
                return i;
        }
        return -1;
    }

    @Override
    public int getDetectModesListResources(){
        return R.array.detect_mode4;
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

    @Deprecated
    public int getSensitivityListResources(){
        return 0;
    }

    /**
     * Returns a constant 2 directly, unlike ModelRVDP_ES and ModelWAPP_CS, which return a field.
     */
    @Override
    public int getSoftwareMotionIndex(){
        return 2;
    }

}
