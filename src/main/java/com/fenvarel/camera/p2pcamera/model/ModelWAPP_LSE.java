/*
 * Describes one camera model's capabilities for the app. Fixed boolean fields and literal returns
 * answer the isSupport queries. Two small byte tables map between list positions and device
 * command values, one for video quality and one for object-detect mode. Each table has a length
 * getter, a position-to-byte getter that falls back to the first entry, and a byte-to-position
 * search that returns -1 when the value is absent. UI lists built from the returned array
 * resources therefore line up with the tables index by index. Several flags read fields not
 * declared here, so their values come from a supertype.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_LSE extends ModelTypeGM implements ModelInterface{

	private String downloadSubName = ".mp4";
	private boolean bSupportIntercom = true;
	private boolean bSupportMotionMask = false;
	private boolean bSupportSensorBinding = false;
	private boolean bSupportSensorSetup = false;
	private boolean bSupportTimeStamp = false;
	private boolean bSupportCloud = false;
	private boolean bSupportRealMultiChannel = true;
	private boolean bSupportFirmwareAutoUpgraid = true;
	private boolean bSupportInstantAlarm = true;
	private boolean bSupportAudio = true;
	private boolean bSupportSirenAlarm = true;
	private boolean bSupportFishEyeLens = false;
	/**
	 * Returned unchanged by getSoftwareMotionIndex; no other code here uses it.
	 */
	private int mSoftwareMotionIndex = 2;
	/**
	 * Command bytes for each entry of the video quality list. getVideoQualitySelection turns a
	 * device byte back into its position here, so the order of entries decides which list item is
	 * shown as selected.
	 */
	private byte[] bytesSupportVideoQualityValue = new byte[]{
			2,
			4,
			6
	};
	/**
	 * Detect-mode values used by getDetectModeByte and getDetectModeSelection; their order gives
	 * the list positions.
	 */
	private byte[] bytesSupportObjectDetectModes = {
			0,
			1,
	};

	@Override
	public int getSoftwareMotionIndex() {
		return mSoftwareMotionIndex;
	}
	@Override
	public boolean isSupportLiveViewPassword() {
		// Reads a field not declared in this class, as do the email, advanced setting, ADPCM and
		// multi-HD getters below.
		return bSupportLiveViewPassword;
	}
	@Override
	public boolean isSupportIntercom() {
		return bSupportIntercom;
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
	public boolean isSupportAudio() {
		return bSupportAudio;
	}
	@Override
	public boolean isSupportInstantAlarm() {
		return bSupportInstantAlarm;
	}
	@Override
	public boolean isSupportSirenAlarm() {
		return bSupportSirenAlarm;
	}

	// download sub file name
	@Override
	public String getVideoSubName() {
		return downloadSubName;
	}

	@Override
	public int getVideoQualityCmdBytesListLength() {
		return bytesSupportVideoQualityValue.length;
	}

	@Override
	public byte getVideoQualityCommandByte(int position) {
		if (position >= 0 && position < bytesSupportVideoQualityValue.length) {
			return bytesSupportVideoQualityValue[position];
		} else {
			return bytesSupportVideoQualityValue[0];
		}
	}

	@Override
	public int getVideoQualitySelection(byte quality) {
		for (int i = 0; i < bytesSupportVideoQualityValue.length; i++) {
			if (quality == bytesSupportVideoQualityValue[i]) {
				return i;
			}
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

	@Override
	public byte getDetectModeByte(int position) {
		if (position >= 0 && position < bytesSupportObjectDetectModes.length)
			return bytesSupportObjectDetectModes[position];
		else
			return bytesSupportObjectDetectModes[0];
	}

	@Override
	public int getDetectModeSelection(int detectMode) {
		for (int i = 0; i < bytesSupportObjectDetectModes.length; i++) {
			if (detectMode == bytesSupportObjectDetectModes[i])
				return i;
		}
		return -1;
	}

    @Override
    public int getDetectModesListResources() {
        return R.array.detect_mode4;
    }

	@Deprecated
	@Override
	public int getMotionDetectListResources() {
		return R.array.spinner_array_none;
	}

	@Override
	public int getSirenVolumeResourcesId() {
		return R.array.spinner_array_none;
	}

	@Override
	public int getSirenDuringResourcesId() {
		return R.array.spinner_array_none;
	}

	@Override
	public boolean isSupportFishEyeLens() {
		return bSupportFishEyeLens;
	}

	@Override
	public String[] getCameraChannelList() {
		return null;
	}

	@Deprecated
	public int getSensitivityListResources() {
		return 0;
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
		return true;
	}
	@Override
	public boolean isSupportMelody() {
		return false;
	}
	@Override
	public boolean isSupportPTZ() {
		return false;
	}
	@Override
	public boolean isSupportPTZ_Advanced() {
		return false;
	}
	@Override
	public boolean isSupportPirDetect() {
		return true;
	}
	@Override
	public boolean isSupportRecordNow() {
		return true;
	}
	@Override
	public boolean isSupportScreenOrientation() {
		return true;
	}
	@Override
	public boolean isSupportSecurityDisable() {
		return false;
	}
	@Override
	public boolean isSupportSwMotionDetect() {
		return false;
	}
}
