/*
 * Holds default capability flags and fallback answers for the GM model family. Subclasses such as
 * ModelWAPP_CS read these package fields or hide them with same-named fields.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelTypeGM {

	boolean bSupportLiveViewPassword = true;

	boolean bSupportIntercom = true;

	boolean bSupportRecordNow = true;

	protected byte[] bytesSupportVideoQualityValue = {2,4,5};
	
	boolean bSupportPTZ = false;

	boolean bSupportEmailNotify = true;

	boolean bSupportAdvancedSetting = true;

	boolean bSupportADPCM = false;

	boolean bSupportSwMotionDetect = true;

	boolean bSupportMultiHD = true;

	public int getDoorchimeTypeListResources(){
		return R.array.spinner_array_none;
	}

	public boolean isSupportLightSchedule(){
		return false;
	}

	/**
	 * The list getters differ on the empty case: this one and getRfSensorList return empty arrays,
	 * while the door chime and light mode getters return null, so callers must check each one
	 * separately.
	 */
	public byte[] getDetectModesList(){
		return new byte[0];
	}

	public int[] getDoorChimeMelodyList(){
		return null;
	}
	public byte[] getExtDoorChimeDuringList(){
		return  null;
	}

	public int[] getLightAutoModeList(){return null;}

	public int[] getRfSensorList(){
		return new int[0];
	}

	public boolean isSupportDoorChimeMelody() {
		return false;
	}

	public boolean isSupportBiDirectionalIntercom(){
		return false;
	}

	public boolean isCameraHub(){return false;}

	public boolean isRVDP(){
		return false;
	}
}
