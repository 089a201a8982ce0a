package com.fenvarel.ifaces;

import com.fenvarel.enums.CamRecordStatusEnum;

/**
 * Note：stream engine callback 
 */
public interface OnStreamEngineListener {
	void onAudioData();	//audio data call back
	void onFirstVideoFrame(); //video first frame data call back	
	/**
	 * Reports each new record state as a CamRecordStatusEnum value.
	 */
	void onRecordStatudChange(CamRecordStatusEnum mStatus);	//record state change callback

}
