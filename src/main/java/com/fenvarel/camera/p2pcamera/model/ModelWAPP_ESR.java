/*
 * Capability table for a further camera model with the same layout. Field flags and inherited
 * ModelTypeGM fields answer the isSupport queries. Two byte tables translate between list
 * positions and quality or detect-mode command bytes in both directions, and array resource IDs
 * name the option lists. Every answer matches ModelWAPP_EI2R except that video quality has a third
 * position, 0x06.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_ESR extends ModelTypeGM implements ModelInterface {
    
	/**
	 * Extension for downloaded video files, returned by getVideoSubName.
	 */
	private String downloadSubName = ".mp4";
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
     * Returned unchanged by getSoftwareMotionIndex.
     */
    private int mSoftwareMotionIndex = 1;
    /**
     * Three quality positions: 0 sends 0x02, 1 sends 0x04 and 2 sends 0x06.
     */
    private byte[] bytesSupportVideoQualityValue = new byte[] {0x02, 0x04, 0x06};
	/**
	 * Detect-mode positions: 0 sends 0x00 and 1 sends 0x03.
	 */
	private byte[] bytesSupportObjectDetectModes = new byte[] {0x00, 0x03};

	public int getSoftwareMotionIndex() {
		return this.mSoftwareMotionIndex;
	}

	public boolean isSupportLiveViewPassword() {
    	// Reads a field inherited from ModelTypeGM; the intercom through multi-HD getters below do
    	// the same, so those values are set outside this class.
    	return this.bSupportLiveViewPassword;
    }

    public boolean isSupportIntercom() {
    	return this.bSupportIntercom;
    }
    
    public boolean isSupportRecordNow() {
    	return this.bSupportRecordNow;
    }
    
    public boolean isSupportEmailNotify() {
    	return this.bSupportEmailNotify;
    }

    public boolean isSupportAdvancedSetting() {
    	return this.bSupportAdvancedSetting;
    }

    public boolean isSupportADPCM() {
    	return this.bSupportADPCM;
    }

    public boolean isSupportSwMotionDetect() {
    	return this.bSupportSwMotionDetect;
    }

    public boolean isSupportPirDetect() {
    	// Answers from the hardware PIR flag, which is false for this model.
    	return this.bSupportHwPIRMotionDetect;
    }

    public boolean isSupportMultiHD() {
    	return this.bSupportMultiHD;
    }

    public boolean isSupportMotionMask() {
    	return this.bSupportMotionMask;
    }

    public boolean isSupportSensorSetup() {
    	return this.bSupportSensorSetup;
    }

    public boolean isSupportSensorBinding() {
    	// Backed by the field spelled bSupportSensorBinging.
    	return this.bSupportSensorBinging;
    }

    public boolean isSupportTimeStamp() {
    	return this.bSupportTimeStamp;
    }

    public boolean isSupportCloud() {
    	return this.bSupportCloud;
    }

    public boolean isSupportRealMultiChannel() {
    	return this.bSupportRealMultiChannel;
    }

	public boolean isSupportFirmwareAutoUpgraid() {
		return this.bSupportFirmwareAutoUpgraid;
	}
	
	public boolean isSupportInstantAlarm() {
		return this.bSupportInstantAlarm;
	}

    @Override
    public String getVideoSubName() {
    	return this.downloadSubName;
    }

    public int getVideoQualityCmdBytesListLength() {
    	return this.bytesSupportVideoQualityValue.length;
    }

    public byte getVideoQualityCommandByte(int position) {
    	// An out-of-range position, such as 3 or -1, returns the first entry, 0x02, instead of
    	// throwing.
    	if ((position >= 0) && (position < bytesSupportVideoQualityValue.length)) {
    		return bytesSupportVideoQualityValue[position];
    	}
    	return bytesSupportVideoQualityValue[0];
    }

    public int getVideoQualitySelection(byte receivedBytes) {
    	// Finds the position of a byte reported by the camera, the inverse of
    	// getVideoQualityCommandByte: 0x06 gives 2.
    	for (int i=0; i < bytesSupportVideoQualityValue.length; i++) {
	    	if (receivedBytes == bytesSupportVideoQualityValue[i]) {
				return i;
	    	}
    	}
        // -1 means the byte is not in the table, so callers must not use it as an index.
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
		// Same fallback as the quality lookup: position 2 returns 0x00.
		if ((position >= 0) && (position < bytesSupportObjectDetectModes.length)) {
			return bytesSupportObjectDetectModes[position];
		}
		return bytesSupportObjectDetectModes[0];
	}

	public int getDetectModeSelection(int receivedBytes) {
		// The int argument is compared with the widened byte values, so 3 matches position 1.
		for (int i=0; i < bytesSupportObjectDetectModes.length; i++) {
			if (receivedBytes == bytesSupportObjectDetectModes[i]) {
				return i;
			}
		}
		// Values such as 1 find no match and give -1.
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
		return R.array.siren_volume;
	}

	public int getSirenDuringResourcesId() {
		return R.array.siren_During;
	}
	
	@Override
	public boolean isSupportFishEyeLens() {
		return this.bSupportFishEyeLens;
	}

	@Override
	public String[] getCameraChannelList() {
		// Null rather than an empty array; callers must null-check.
		return null;
	}

	@Deprecated
	public int getSensitivityListResources() {
		// 0 is not a valid Android resource ID, so this names no list.
		return 0;
	}

	@Override
	public boolean isSupportAudio() {
		// The remaining answers are literals rather than fields.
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
