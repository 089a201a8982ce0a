package com.fenvarel.ifaces;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;

/**
 * JSW listener
 */
public interface OnCameraListener {
	
	// current camera disconnected
	void onDisconnect(GeneralResultEnum result);
	/**
	 * Record and playback changes arrive as enum values. Command results come through the success
	 * and fail callbacks, each tagged with the IpCamCmdEnum that was sent.
	 */
	void onRecordStatudChange(CamRecordStatusEnum status);
	void onPlaybackStatusChange(PlaybackStatusEnum playbackStatus);
	
	/**
	 * called when the first frame of video stream is shown.
	 */
	void onFirstVideoFrame();
	
	/**
	 * Camera command callback
	 * @param sendCmdType
	 * @param data
	 */
	void onCameraCommandSuccess(IpCamCmdEnum sendCmdType, Object data);
	
	/**
	 * Camera command call back
	 * @param sendCmdType
	 * @param status
	 */
	void onCameraCommandFail(IpCamCmdEnum sendCmdType, GeneralResultEnum status);

}
