/*
 * Describes one camera model's capabilities for the app as yes/no queries, a few fixed values and
 * Android array-resource ids for settings lists. Most answers are constants or private fields
 * fixed at construction, while several read flags not declared in this class, so their values come
 * from ModelTypeGM or ModelInterface. Two small byte tables tie list rows to command bytes. The
 * getters turn a row index into a byte, and the selection methods search a byte back to its row.
 * Reordering a table therefore changes which byte every row stands for.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelWAPP_JS extends ModelTypeGM implements ModelInterface{

	/**
	 * Fixed at 1 for this model, whereas ModelWAPP_LS uses 2; nothing in the class reassigns it,
	 * so getSoftwareMotionIndex always returns 1.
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
		// bSupportLiveViewPassword is not declared in this class, so its value is set by the
		// parent type rather than here.
		return bSupportLiveViewPassword;
	}

    /**
     * method isSupportRecordNow
     * description: define support record now
     * @return bSupport
     */
    @Override
    public boolean isSupportRecordNow(){
        // Also a flag from the parent type; ModelWAPP_LS answers true outright instead of reading
        // it.
        return bSupportRecordNow;
    }

    @Override
    public boolean isSupportAudio(){
        return true;
    }

    @Override
    public boolean isSupportSirenAlarm(){
        return false;
    }

    /**
     * method isSupportIntercom
     * description: define support two way audio
     */
    @Override
    public boolean isSupportIntercom(){
        // Two-way audio is off even though isSupportAudio returns true, so listening and talking
        // are gated separately.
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

    /**
     * Package-private and not final, unlike the other flags, so code in the same package can turn
     * PTZ off on an instance after construction.
     */
    boolean bSupportPTZ = true;
    @Override
    public boolean isSupportPTZ(){
        return bSupportPTZ;
    }

    @Override
    public boolean isSupportPTZ_Advanced(){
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
        // Reads the private field declared just below; field initializers run before any method
        // can be called, so the later declaration still yields false.
        return bSupportHwPIRMotionDetect;
    }

	private boolean bSupportHwPIRMotionDetect = false;
	
    @Override
    public boolean isSupportEmailNotify(){
        // bSupportEmailNotify comes from the parent type, so email support follows ModelTypeGM for
        // this model.
        return bSupportEmailNotify;
    }

    /**
     * Includes the leading dot, so a caller can append it directly to a base file name.
     */
    private String downloadSubName = ".mp4";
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
     * Both sensor flags are false here, while ModelWAPP_JSR sets both to true.
     */
    private boolean bSupportSensorBinging = false;
    private boolean bSupportSensorSetup = false;

    @Override
    public boolean isSupportSensorBinding(){
        return bSupportSensorBinging;
    }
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
        // below return flags declared outside this class.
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
	 * Quality command bytes by row: row 0 gives 2, row 1 gives 4, row 2 gives 6. The length, the
	 * row-to-byte lookup and the byte-to-row search all read this one array.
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
        // Out-of-range positions fall back to the first entry, so position 5 or -1 returns 2 and
        // no index exception escapes.
        if( position >= 0 && position < bytesSupportVideoQualityValue.length ){
            return bytesSupportVideoQualityValue[position];
        }
        return bytesSupportVideoQualityValue[0];
    }
    @Override
	public int getVideoQualitySelection(byte command){
        // Linear search: byte 4 returns row 1, while a byte not in the table, such as 3, falls
        // through to -1, which callers must check before using it as a row index.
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
     * Only two detect-mode bytes, 0 and 3, for rows 0 and 1; ModelWAPP_LS adds 1 between them.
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

        // The guard is the inverse of the quality lookup's but has the same effect: index 2 or -1
        // returns the first byte, 0.
        if( index < 0 || index >= bytesSupportObjectDetectModes.length ){
            return bytesSupportObjectDetectModes[0];
        }
        return bytesSupportObjectDetectModes[ index ];
    }
    @Override
    public int getDetectModeSelection(int aw_value_mode){
        // The int argument is compared with each byte widened to int; mode 3 returns row 1, and
        // mode 1 returns -1 because this model has no such entry.
        for( int index = 0; index < bytesSupportObjectDetectModes.length; ++index ){
            if( aw_value_mode == bytesSupportObjectDetectModes[index] ){
                return index;
            }
        }
        return -1;
    }
	
    @Override
	public int getDetectModesListResources(){
    	// ModelWAPP_LS, whose table has three entries, returns detect_mode instead of this array.
    	return R.array.detect_mode2;
    }
    @Deprecated
    @Override
	public int getMotionDetectListResources(){
    	// The same placeholder array is also returned by both siren getters below, matching
    	// isSupportSirenAlarm returning false.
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
