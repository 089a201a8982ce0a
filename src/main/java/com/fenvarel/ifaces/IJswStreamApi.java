package com.fenvarel.ifaces;

import android.content.Context;
import android.view.Surface;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.PtMoveEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.info.JswEmailInfo;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswWifiInfo;

import java.util.Date;

/**
 * Much of this mirrors IJswSubDeviceIpCamApi, which adds a camera index. Keep shared method
 * meanings in step when changing either.
 */
public interface IJswStreamApi {

	void setListener(OnCameraListener listener);
	void checkAdminPassword(String pwd);

	/**
	 * Set user defined admin password to the device
	 */
	void setAdminPassword(String pwd, String oldPwd);
	
	/**
	 * Fetch device information
	 */
	void fetchDeviceInfo();
	
	boolean isNewFirmware();
	
	void updateFirmware(Context context, String firmwarePath);

	/**
	 * Message that unlocks the device
	 */

	void unlockAdminPassword();
	
	/**
	 * Message that query camera status of motion detection, notification
	 * status, and whether support video-mask setting.
	 */
	void fetchMotionDetectInfo();

	/**
	 * Message that turn on/off motion detection
	 */
	void setMotionDetectMode(int mode);
	
	boolean isRecordable();
	
	/**
	 * Message that turn on/off local recording
	 */
	CamRecordStatusEnum getRecordStatus();
	/**
	 * Status changes are reported through onRecordStatudChange on the OnCameraListener given to
	 * setListener.
	 */
	void startRecord();
	
	int getMotionSensitivityType();
	int getMotionDetectType();
	//bit 1:low 2:normal 3:high
	//0 alarm_motion;     1 alarm_sound
	void setMotionSensitivity(int type, int sensitivity );
	
	//level 1~3
	void setMotionDetectLevel(int level);

	/**
	 * Message that query the settings of video quality, resolution, video
	 * frame rate, bit rate
	 */
	void fetchVideoParameters();
	
	/**
	 * param = 0 Message that set the quality of video to lowest
	 * param = 1 Message that set the quality of video to low
	 * param = 2 Message that set the quality of video to normal
	 * param = 3 Message that set the quality of video to good
	 * param = 4 Message that set the quality of video to best
	 */
	void setVideoQuality(int param);

	/**
	 * Message that set the EV of video
	 * 
	 * @param brightness
	 */
	void setVideoBrightness(int brightness);
	
	/**
	 * Message that set the Environment of video Param_0 = Get Environment from -1(None), 0(Indoor), 
	 * 1(NBR's room) or 2(outdoor).
	 * @param environment
	 */
	void setVideoEnvironment(int environment);
	
	/**
	 * Message that set the flip of video
	 */
	void setVideoOrientation(int orientation);
	
	/**
	 * Message that control the device to move left, right, up, or down
	 */
	void moveCamera(PtMoveEnum direction);
	
	// Get mute status
	boolean isMute();
	void setMute(boolean isMute);

	void fetchWifiList(boolean isFull);
	void setWifiInfo(JswWifiInfo wifiInfo);
	
	int getPtConfigNumber();
	void setPtConfig(int ptn);
	void savePtConfig(int ptn);
	
	boolean isSupportMultiHD(); 
	
	/**
	 * proc==0,GMT8-Beijing proc==1,3-Brasil proc==4-Eastern proc==5-Central
	 * proc==6-Mountain proc==7-Pacific proc==8-Alaska proc==9-Hawaii
	 */
	void	setTimeZoneInfo(JswTimezoneInfo timezoneInfo);
	
	void fetchEmail();	
	void setEmail(JswEmailInfo emailInfo);
	void fetchSDCardOverwrite();
	boolean isSupportPtz();
	boolean isSupportAudio();
	
	double getVideoFps();
	int    getVideoWidth();
	int    getVideoHeight();
	
	/**
	 * Playback renders into the given Surface. Pause, resume and stop take no event, so only one
	 * playback can be addressed at a time.
	 */
	void startPlayback(JswEventInfo eventInfo,Surface surface);
	void resumePlayback();
	void pausePlayback();
	void stopPlayback();
	boolean	isSupportIntercom();

	void fetchNotifyEnable();

	void setNotifyEnable(boolean isNotify) ;

	void setSDCardOverwrite(boolean needOverwrite);

	void formatSDCard();

	// start host talking
	void startIntercom();

	// stop host talking
	void stopIntercom();

	void fetchTimeZoneInfo();
	
	DeviceModelEnum getDevModel();
	
	/**
	 * Argument order is new value first, then old, as in setAdminPassword.
	 */
	void setSecurityCode(String pwd, String oldPwd);
	
	/**
	 * Results go to the listener. Unlike the gateway getEventList, there is no ordering flag.
	 */
	void getEventList(Date start,Date end,OnEventListListener listener);
	
	/**
	 * cancelDownload takes a JswEventInfo, so keep the same event reference to cancel this
	 * download.
	 */
	void startDownload(Context context,JswEventInfo eventInfo, String filename, OnEventDownloadListener listener);
	void cancelDownload(JswEventInfo eventInfo);
	
	void changeSurface(Surface surface);
	void startStream(Surface surface);
	void stopStream();
}
