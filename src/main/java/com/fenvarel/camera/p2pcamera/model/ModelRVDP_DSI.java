/*
 * Camera model whose feature flags are partly boolean fields, some declared here and some
 * inherited from the superclass chain, and partly hard-coded one-line overrides. Video quality and
 * detect mode each use a byte table paired with index lookups. A length getter bounds the index,
 * the byte getter maps an index to a command byte and falls back to entry 0, and the selection
 * getter maps a byte back to its index or -1. Label lists come from R.array resource ids.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelRVDP_DSI extends ModelTypeGM implements ModelInterface {
	
	private String downloadSubName = ".mp4";	
	
	/**
	 * Read only by isSupportPTZ, which therefore reports false.
	 */
	boolean bSupportPTZ = false;
	
	private boolean bSupportHwPIRMotionDetect = false;			//是否支持PIR功能 
	private boolean bSupportMotionMask = true;					//是否支持侦测遮蔽功能
	
	private boolean bSupportSensorBinging = false;				//是否支持pair传感器
	private boolean bSupportSensorSetup = false;				//是否支持sensor设定
	private boolean bSupportTimeStamp = true;					//是否支持主机时间显示	
	private boolean bSupportCloud = true;						//是否支持云存储	
	private boolean bSupportRealMultiChannel = true;			//是否支持真多通道	
	private boolean bSupportFirmwareAutoUpgraid = true;			//是否支持自动升级		
	private boolean bSupportInstantAlarm = false;    			//是否支持实时警报
	
	/**
	 * Not reassigned in this class, so getSoftwareMotionIndex returns 1.
	 */
	private int mSoftwareMotionIndex = 1;	  //弹窗提醒是否打开
    @Override
    public int getSoftwareMotionIndex() {
    	return mSoftwareMotionIndex;
    }
	
	
	@Override
	public boolean isSupportLiveViewPassword() {		
		// bSupportLiveViewPassword and the other fields read here but not declared in this class
		// come from the superclass chain, so their values are set there.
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
		// Reads the PIR field, which is false here, so this model reports no PIR detection.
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
	public boolean isSupportInstantAlarm() {		
		return bSupportInstantAlarm;
	}


	@Override
	public String getVideoSubName() {
		return downloadSubName;
	}
	
	private byte[] bytesSupportVideoQualityValue = {
			(byte)0x02,		// HQ
			(byte)0x04,		// SQ
			(byte)0x06		// LQ
			};
	
	@Override
	public int getVideoQualityCmdBytesListLength(){
		return bytesSupportVideoQualityValue.length;
	}
	
	@Override
	public byte getVideoQualityCommandByte(int index){
		// An index outside 0 to 2 falls back to 0x02, the HQ entry, instead of throwing.
		if(index >= 0 && index < bytesSupportVideoQualityValue.length)
			return bytesSupportVideoQualityValue[index];
		else
			return bytesSupportVideoQualityValue[0];
	}	
	
	@Override
	public int getVideoQualitySelection(byte cmdByte){
		// Reverse of getVideoQualityCommandByte: 0x04 gives 1, and 0x05 gives -1.
		for (int i = 0; i < bytesSupportVideoQualityValue.length; i++) {
			if (cmdByte == bytesSupportVideoQualityValue[i])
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
	
	/**
	 * Two entries only, so the valid detect indexes are 0 and 1, unlike the three-entry table in
	 * ModelRVDP_EGS.
	 */
	private byte[] bytesSupportObjectDetectModes = {
			(byte)0x00,		// off
			(byte)0x03		// human detect
			};
	
	@Override
    public int getDetectModeByteListLength() {
    	return bytesSupportObjectDetectModes.length;
    }

    @Override
    public byte getDetectModeByte(int index) {
    	if(index >= 0 && index < bytesSupportObjectDetectModes.length)
    		return bytesSupportObjectDetectModes[index];
    	else
    		return bytesSupportObjectDetectModes[0];
    }

    @Override
    public int getDetectModeSelection(int value) {
    	// The table byte widens to int before the comparison; 0x03 returns 1, and any value other
    	// than 0x00 or 0x03 returns -1.
    	for (int i = 0; i < bytesSupportObjectDetectModes.length; i++) {
			if (value == bytesSupportObjectDetectModes[i])
				return i;
		}
    	return -1;
    }
    
    @Override
	public int getDetectModesListResources(){
		// The interface pairs each label in this list with the byte at the same position in the
		// two-entry table above.
		return R.array.detect_mode2;
	}
    
    /**
     * Returns the same array resource as both siren getters below.
     */
    @Override
	@Deprecated
	public int getMotionDetectListResources(){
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
	public String[] getCameraChannelList() {		
		// Returns null rather than an empty array, so callers must check before iterating.
		return null;
	}
	
	@Deprecated
    public int getSensitivityListResources(){
		return 0;
	}
	@Override
	public boolean isSupportAudio() {		return true;	}	
	@Override
	public boolean isSupportCaptureLiveVideo() {		return true;	}	
	@Override
	public boolean isSupportDoorLock1() {		return true;	}	
	@Override
	public boolean isSupportDoorLock2() {		return true;	}
	@Override
	public boolean isSupportDownloadVideoFile() {		return true;	}
	@Override
	public boolean isSupportFishEyeLens() {		return false;	}
	@Override
	public boolean isSupportLightControl() {		return false;	}
	@Override
	public boolean isSupportMelody() {		return true;	}	
	@Override
	public boolean isSupportPTZ_Advanced() {		return false;	}	
	@Override
	public boolean isSupportScreenOrientation() {		return true;	}
	@Override
	public boolean isSupportSecurityDisable() {		return false;	}	
	@Override
	public boolean isSupportSirenAlarm() {		return false;	}
	
}
