/*
 * Capability table for another camera model, laid out like its sibling classes. Field flags and
 * inherited ModelTypeGM fields answer the isSupport queries, and byte arrays map list positions to
 * quality and detect-mode command bytes and back. Array resource IDs name the option lists. In
 * this model the quality table has three entries and both sensor features are off. The siren is
 * reported unsupported, and its lists are placeholders.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_ES extends ModelTypeGM implements ModelInterface {
	//Video File Expand Name
	private String downloadSubName = ".mp4";

	/**
	 * Package-private unlike the other flags, so classes in this package can read or set it
	 * directly; isSupportPTZ returns it.
	 */
	boolean bSupportPTZ = true;
	private boolean bSupportHwPIRMotionDetect = false;
	private boolean bSupportMotionMask = true;
	/**
	 * Both sensor flags are false here, so isSupportSensorBinding and isSupportSensorSetup answer
	 * false.
	 */
	private boolean bSupportSensorBinging = false;
	private boolean bSupportSensorSetup = false;
	private boolean bSupportTimeStamp = true;
	private boolean bSupportCloud = true;
	private boolean bSupportRealMultiChannel = true;
	private boolean bSupportFirmwareAutoUpgraid = true;
	private boolean bSupportInstantAlarm = false;
	private int mSoftwareMotionIndex = 1;
	/**
	 * Three quality positions: 0 maps to 0x02, 1 to 0x04 and 2 to 0x06.
	 */
	private byte[] bytesSupportVideoQualityValue = new byte[] {0x02, 0x04, 0x06};
	private byte[] bytesSupportObjectDetectModes = new byte[] {0x00, 0x03};

	public int getSoftwareMotionIndex() {
		return mSoftwareMotionIndex;
	}

	public boolean isSupportLiveViewPassword() {
		// This getter and several below read fields inherited from ModelTypeGM, so their values
		// are set outside this class.
		return bSupportLiveViewPassword;
	}

	public boolean isSupportIntercom() {
		return bSupportIntercom;
	}

	public boolean isSupportRecordNow() {
		return bSupportRecordNow;
	}

	public boolean isSupportPTZ() {
		return bSupportPTZ;
	}

	public boolean isSupportEmailNotify() {
		return bSupportEmailNotify;
	}

	public boolean isSupportAdvancedSetting() {
		return bSupportAdvancedSetting;
	}

	public boolean isSupportADPCM() {
		return bSupportADPCM;
	}

	public boolean isSupportSwMotionDetect() {
		return bSupportSwMotionDetect;
	}

	public boolean isSupportPirDetect() {
		return bSupportHwPIRMotionDetect;
	}

	public boolean isSupportMultiHD() {
		return bSupportMultiHD;
	}

	public boolean isSupportMotionMask() {
		return bSupportMotionMask;
	}

	public boolean isSupportSensorSetup() {
		return bSupportSensorSetup;
	}

	public boolean isSupportSensorBinding() {
		return bSupportSensorBinging;
	}

	public boolean isSupportTimeStamp() {
		return bSupportTimeStamp;
	}

	public boolean isSupportCloud() {
		return bSupportCloud;
	}

	public boolean isSupportRealMultiChannel() {
		return bSupportRealMultiChannel;
	}

	public boolean isSupportFirmwareAutoUpgraid() {
		return bSupportFirmwareAutoUpgraid;
	}

	public boolean isSupportInstantAlarm() {
		return bSupportInstantAlarm;
	}

	public String getVideoSubName() {
		return downloadSubName;
	}

	public int getVideoQualityCmdBytesListLength() {
		// Gives 3, the exclusive upper bound for positions passed to getVideoQualityCommandByte.
		return bytesSupportVideoQualityValue.length;
	}

	public byte getVideoQualityCommandByte(int position) {
		// Out-of-range positions fall back to the first entry instead of throwing: position 3 or
		// -1 yields 0x02.
		if ((position >= 0) && (position < bytesSupportVideoQualityValue.length)) {
			return bytesSupportVideoQualityValue[position];
		}
		return bytesSupportVideoQualityValue[0];
	}

	public int getVideoQualitySelection(byte receivedBytes) {
		// Reverse lookup of a byte reported by the camera; 0x06 gives 2.
		for (int i=0; i < bytesSupportVideoQualityValue.length; i++) {
			if (receivedBytes == bytesSupportVideoQualityValue[i]) {
				return i;
			}
		}
		// -1 for bytes not in the table, such as 0x08; callers must check before indexing with it.
		return -1;
	}

	public int getVideoQualityListResources() {
		return R.array.video_quality_gm;
	}

	public int getVideoBrightnessListResources() {
		return R.array.video_brightness;
	}

	public int getVideoFlipListResources() {
		return R.array.video_flip;
	}

	public int getVideoEnvironmentListResources() {
		return R.array.environment_mode;
	}

	public int getDetectModeByteListLength() {
		return bytesSupportObjectDetectModes.length;
	}

	public byte getDetectModeByte(int position) {
		if ((position >= 0) && (position < bytesSupportObjectDetectModes.length)) {
			return bytesSupportObjectDetectModes[position];
		}
		return bytesSupportObjectDetectModes[0];
	}

	/**
	 * The int argument is compared with widened byte values: 0 gives 0 and 3 gives 1.
	 */
	public int getDetectModeSelection(int receivedBytes) {
		for (int i=0; i < bytesSupportObjectDetectModes.length; i++) {
			if (receivedBytes == bytesSupportObjectDetectModes[i]) {
				return i;
			}
		}
		return -1;
	}

	public int getDetectModesListResources() {
		return R.array.detect_mode2;
	}

	@Deprecated
	public int getMotionDetectListResources() {
		return R.array.spinner_array_none;
	}
	
	public int getSirenVolumeResourcesId() {
		// Both siren lists resolve to spinner_array_none, which matches isSupportSirenAlarm
		// returning false below.
		return R.array.spinner_array_none;
	}

	public int getSirenDuringResourcesId() {
		return R.array.spinner_array_none;
	}

	@Override
	public boolean isSupportFishEyeLens() {
		return false;
	}

	@Override
	public String[] getCameraChannelList() {
		// Null, not an empty array; callers must null-check.
		return null;
	}

	@Deprecated
	public int getSensitivityListResources() {
		// 0 is not a valid Android resource ID, so this returns no list.
		return 0;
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
	public boolean isSupportLightControl() {
		return false;
	}

	@Override
	public boolean isSupportMelody() {
		return false;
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
		return false;
	}

}
