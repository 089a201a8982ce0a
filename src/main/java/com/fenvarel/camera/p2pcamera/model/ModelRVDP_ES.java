/*
 * Describes one camera model of the RVDP family for the app. Its capability getters answer from
 * three sources: private fields declared here, package fields inherited from ModelTypeRVDP, or
 * literal values. The lookup methods translate between a position in a list and the byte stored at
 * that position in one of two fixed tables, one for video quality and one for detect modes. The
 * getters that return resource ids hand back R.array ids, and the video quality and detect mode
 * ids are read alongside those tables. Nothing in this class writes to its fields after they are
 * initialised.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

/**
 * Several getters read flags declared only in ModelTypeRVDP. With that class's defaults, this
 * model reports true for live-view password, intercom, record-now, e-mail, advanced settings and
 * multi-HD, and false for PTZ, ADPCM and software motion detection. isCameraHub is not overridden,
 * so it stays false.
 */
public class ModelRVDP_ES extends ModelTypeRVDP implements ModelInterface {

    private boolean bSupportHwPIRMotionDetect   = false;
    private boolean bSupportSoftwareEnhancement = false;
    private boolean bSupportMotionMask		 = false;
    private boolean bSupportSensorBinging   = true;
    private boolean bSupportSensorSetup		 = true;
    private boolean bSupportTimeStamp		 = true;
    private boolean bSupportCloud		     = false;
    private boolean bSupportRealMultiChannel = false;
    private boolean bSupportFirmwareAutoUpgraid = true;
    private boolean bSupportInstantAlarm = false;

    /**
     * getSoftwareMotionIndex returns this value unchanged; ModelWAPP_CS uses 2 for the same
     * getter.
     */
    private int mSoftwareMotionIndex = 1;

    private String downloadSubName = ".mp4";
    /**
     * Video quality command bytes in list order. Index 0, byte 2, also serves as the fallback for
     * any out-of-range index.
     */
    private byte[] bytesSupportVideoQualityValue = {2,4,6};
    /**
     * Detect-mode bytes in list order. Mode 3 sits at index 1, and a value such as 1 has no
     * position here.
     */
    private byte[] bytesSupportObjectDetectModes = {0,3};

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

    /**
     * Reads the field declared in this class, which is false, not an inherited flag.
     */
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
        return true;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return true;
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
     * Returns null rather than an empty array, so callers must null-check before iterating.
     * ModelSMH_T1R returns two entries for the same call.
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
     * An in-range index returns the byte at that position, for example 2 gives 6. Any other index,
     * such as -1 or 3, silently falls back to the first byte, 2, so a caller never gets an
     * exception here.
     */
    @Override
    public byte getVideoQualityCommandByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[indexChecked];
        }
        return bytesSupportVideoQualityValue[0];
    }

    /**
     * Linear search that returns the first matching index, for example 6 gives 2. A byte not in
     * the table, such as 5, gives -1, so callers must handle -1 before using the result as a list
     * position.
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
    public int getSoftwareMotionIndex() {
        return mSoftwareMotionIndex;
    }

    @Override
    public int getDetectModesListResources() {
        return R.array.detect_mode2;
    }

    @Override
    public int getDetectModeByteListLength() {
        return bytesSupportObjectDetectModes.length;
    }

    @Override
    public int getSirenVolumeResourcesId() {
        return R.array.spinner_array_none;
    }

    @Override
    public int getSirenDuringResourcesId() {
        return R.array.spinner_array_none;
    }

    /**
     * Index 1 returns 3. An index outside 0..1 returns the first entry, 0, instead of failing.
     */
    @Override
    public byte getDetectModeByte(int indexChecked) {
        if( indexChecked>=0 && indexChecked < bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[indexChecked];
        }
        return bytesSupportObjectDetectModes[0];
    }

    /**
     * The int argument is compared with each byte after widening. Mode 3 returns 1, and mode 1
     * returns -1 because it is not in this model's table.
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
    public int getMotionDetectListResources() {
        return R.array.spinner_array_none;
    }

}
