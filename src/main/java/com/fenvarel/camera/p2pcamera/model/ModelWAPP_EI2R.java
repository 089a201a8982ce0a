/*
 * Describes one camera model as a fixed table of capabilities. Boolean flags, some of them fields
 * of ModelTypeGM, answer the isSupport queries. Two byte arrays translate between list positions
 * and video-quality or object-detect command bytes, and array resource IDs name the option list
 * for each setting. Nothing is written after construction, so every answer stays the same for the
 * life of the object, and each command-byte lookup round-trips with its selection lookup.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_EI2R extends ModelTypeGM implements ModelInterface {

    /**
     * Extension given to downloaded video files, returned unchanged by getVideoSubName.
     */
    private String downloadSubName = ".mp4";
    /**
     * Read by isSupportPirDetect, so that query answers false for this model.
     */
    private boolean bSupportHwPIRMotionDetect = false;
    private boolean bSupportMotionMask = true;
    private boolean bSupportSensorBinging = true;
    private boolean bSupportSensorSetup = true;
    private boolean bSupportTimeStamp = true;
    private boolean bSupportCloud = true;
    private boolean bSupportRealMultiChannel = true;
    private boolean bSupportFirmwareAutoUpgraid = true;
    private boolean bSupportInstantAlarm = false;
    private boolean bSupportFishEyeLens = false;
    /**
     * Returned as-is by getSoftwareMotionIndex; nothing else in this class reads it.
     */
    private int mSoftwareMotionIndex = 1;
    /**
     * Position-to-command table for video quality: position 0 sends 0x02 and position 1 sends
     * 0x04. Element 0 is also the fallback for out-of-range positions.
     */
    private byte[] bytesSupportVideoQualityValue = new byte[] {0x02, 0x04};
    /**
     * Position-to-command table for object-detect mode, used like the quality table: position 0
     * sends 0x00 and position 1 sends 0x03.
     */
    private byte[] bytesSupportObjectDetectModes = new byte[] {0x00, 0x03};

    @Override
    public int getSoftwareMotionIndex() {
        return mSoftwareMotionIndex;
    }

    @Override
    public boolean isSupportLiveViewPassword() {
        // This getter and the intercom through multi-HD getters below read fields inherited from
        // ModelTypeGM, so their values are set outside this class.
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
        // Backed by the field spelled bSupportSensorBinging.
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
    public boolean isSupportInstantAlarm() {
        return bSupportInstantAlarm;
    }

    @Override
    public String getVideoSubName() {
        return downloadSubName;
    }

    @Override
    public int getVideoQualityCmdBytesListLength() {
        // Gives 2 here, the exclusive upper bound for positions passed to
        // getVideoQualityCommandByte.
        return bytesSupportVideoQualityValue.length;
    }

    @Override
    public byte getVideoQualityCommandByte(int position) {
        // Positions outside 0..length-1 do not throw; they fall back to the first entry, so
        // position 2 and position -1 both return 0x02.
        if ((position >= 0) && (position < bytesSupportVideoQualityValue.length)) {
            return bytesSupportVideoQualityValue[position];
        }
        return bytesSupportVideoQualityValue[0];
    }

    @Override
    public int getVideoQualitySelection(byte receivedBytes) {
        // Linear reverse lookup from a byte reported by the camera to its table position, the
        // inverse of getVideoQualityCommandByte: 0x04 gives 1.
        for (int i=0; i < bytesSupportVideoQualityValue.length; i++) {
            if (receivedBytes == bytesSupportVideoQualityValue[i]) {
                return i;
            }
        }
        // -1 marks a byte not in the table, such as 0x06 for this model, so callers must check the
        // result before using it as an index.
        return -1;
    }

    @Override
    public int getVideoQualityListResources() {
        // Returns an Android array resource ID for the quality option list, not the list itself.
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

    @Override
    public byte getDetectModeByte(int position) {
        if ((position >= 0) && (position < bytesSupportObjectDetectModes.length)) {
            return bytesSupportObjectDetectModes[position];
        }
        return bytesSupportObjectDetectModes[0];
    }

    /**
     * The int argument is compared with widened byte values; both stored values are non-negative,
     * so 3 matches 0x03 and gives 1.
     */
    @Override
    public int getDetectModeSelection(int receivedBytes) {
        for (int i=0; i < bytesSupportObjectDetectModes.length; i++) {
            if (receivedBytes == bytesSupportObjectDetectModes[i]) {
                return i;
            }
        }
        // Unmatched values such as 1 give -1.
        return -1;
    }

    @Override
    public int getDetectModesListResources() {
        return R.array.detect_mode2;
    }

    @Override
    @Deprecated
    public int getMotionDetectListResources() {
        return R.array.spinner_array_none;
    }

    @Override
    public int getSirenVolumeResourcesId() {
        return R.array.siren_volume;
    }

    @Override
    public int getSirenDuringResourcesId() {
        return R.array.siren_During;
    }

    @Override
    public boolean isSupportFishEyeLens() {
        return bSupportFishEyeLens;
    }

    @Override
    public String[] getCameraChannelList() {
        // Returns null rather than an empty array, so callers must null-check before iterating.
        return null;
    }

    @Deprecated
    public int getSensitivityListResources() {
        // 0 is never a valid Android resource ID, so this names no list.
        return 0;
    }

    @Override
    public boolean isSupportAudio() {
        // The remaining answers are hard-coded literals, so changing one means editing its method
        // body.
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
    public boolean isSupportLightControl() {
        return false;
    }

    @Override
    public boolean isSupportMelody() {
        return false;
    }

    @Override
    public boolean isSupportPTZ() {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return true;
    }

    @Override
    public boolean isSupportScreenOrientation() {
        return true;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }

    @Override
    public boolean isSupportSirenAlarm() {
        return true;
    }

}
