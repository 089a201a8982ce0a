package com.fenvarel.ifaces;

import android.content.Context;
import android.view.Surface;

import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLMotionMask;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.camera.p2pcamera.model.ModelHelper;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.PtMoveEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.info.JswEmailInfo;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswWifiInfo;

import java.util.Date;
import java.util.List;

/**
 * NVSP devcie interface
 */
public interface IJswSubDeviceIpCamApi {
	
	void setListener(OnCameraListener listener);

	/**
	 * Two overloads: one sets only the index, the other also passes a Surface. getCamIndex reads
	 * the index back.
	 */
	void setCamIndex(int camId);
	int  getCamIndex();
	void changeSurface(Surface surface);
	void setCamIndex(int camId, Surface surface);
	
	/**
	 * Set user defined admin password to the device
	 */
	void setAdminPassword(String pwd, String oldPwd);
	
	boolean isSuppourtDoorLock();
	
	Ex_IOCTRLDeviceInfoResp getDevInfo();
			
	/**
	 * Fetch device information
	 */
	void fetchDeviceInfo();
	
	/**
	 * Returns an int, unlike the void updateFirmware below.
	 */
	int updateNewFirmwareOnOTA();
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
		
	int getDetectModeIndex();
	
	int getMotionSensitivityType();
	int getMotionDetectType();
	
	int getMotionDetectionIndex();

	//bit 1:low 2:normal 3:high
	//Param2:Motion detection subtype 0:Alarm   (0-50)
	void setMotionSensitivity(int type, int sensitivity );
	
	void setMotionDetectLevel(int level);

	int getMotionDetectDay();
	int getMotionDetectNight();

	/**
	 * Reads the value that setOutSpeakerVolume writes, documented there as 0 to 5.
	 */
	int getOutSpeakerVolume();
	
	Ex_IOCTRLMotionMask getMotionMaskSetting();
	
	int getSirenVolumePosition();
	int getSirenDuringPosition();
	int getSirenDuration();
	/**
	 * Takes positions rather than raw values: duration first, then volume. getSirenDuringPosition
	 * and getSirenVolumePosition return the current ones.
	 */
	void setSirenSetting(int durationIndex, int volumeIndex);

	int getMelodyVolume(); //max 5
	int getMelodyTrack();
	
	void fetchArmSetting();
	void fetchInstantAlarmStatus();
	void setRfPairring(byte mode);

	void resetCameraConfigs();
	
	/**
	 * Message that query camera status of motion detection, notification
	 * status, and whether support video-mask setting.
	 */
	void fetchNotifyEnable();
	void setNotifyEnable(boolean isNotify) ;
	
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
	int getVideoQuality();
	
	boolean isVideoOn();

	int getEnvironment();

	int getVideoFlip();
	/**
	 * Message that set the EV of video
	 * 
	 * @param brightness
	 */
	void setVideoBrightness(int brightness);
	
	/**
	 * Get current EV value of video
	 */
	int getVideoBrightness();

	/**
	 * Message that set the Environment of video
	 * 
	 * @param environment
	 */
	void setVideoEnvironment(int environment);
	
	/**
	 * Message that set the flip of video
	 * 
	 * @param orientation
	 */
	void setVideoOrientation(int orientation);
	
	/**
	 * Paired with isVideoOn.
	 */
	void setVideoOn(boolean isOn);
	
	//in param true=visible
	void setIsCanLiveView(boolean isCanLiveView); 
	
	void setMotionMask(int length,int value);//0=width 1=height
	
	int getTimeZoneIndex();
	//--- Time zone
	void setTimeZoneInfo(JswTimezoneInfo timezoneInfo);
	void fetchTimeZoneInfo();
	void fetchTimeStamp();
	
	/**
	 * Argument order is the daylight flag, then hour, minute and second as separate ints, then the
	 * zone index.
	 */
	void setTimeStamp(boolean dayLightSaving, int hour, int min, int sec,int timezoneIndex);
	
	Date getEventListStart();
	Date getEventListEnd();
	/**
	 * Takes no range and returns a List directly, unlike IJswStreamApi.getEventList, which
	 * delivers to a listener. See isEventListLastPage.
	 */
	List<JswEventInfo> getEventList();

	//--- Email configuration ---
	void fetchEmail();
	void setEmail(JswEmailInfo emailInfo);
	
	// --- WiFi configuration ---
	void fetchWifiList(boolean isFull);
	//State of WiFi list: 0x01: The operation of message is success. 0x02:WiFi list over max ADDRESS_NUM ,only got ADDRESS_COUNT.
	List<JswWifiInfo> getDetectedWiFi();
	String[] getDetectedWiFiList();
	void setWifiInfo(int index, String pwd);//param1 0 new wifi added
	void setWifiInfo(JswWifiInfo wifiInfo);
	int getConnectedSSID();
	boolean getDayLightSaving();
	JswWifiInfo getWiFiInfo(int index);
	JswWifiInfo getConnectedWiFi();
	
	// --- Record config---
	/**
	 * Message that turn on/off local recording
	 */
	void fetchSDCardOverwrite();
	boolean isAutoDelRec();

	void setSDCardOverwrite(boolean needOverwrite);
	void formatSDCard();
	void fetchSensorList();
	//--- end record config---
	
	/**
	 * [OTT Extend] 检测是否为新固件
	 * @return
	 */
	boolean isNewFirmware();
	
	/**
	 * [OTT Extend] PT configuration
	 */
	boolean isSupportPtz();
	
	boolean isSupportAudio();
	
	boolean isSupportIntercom();
	
	boolean isSupportCloud();
	
	/**
	 * Message that control the device to move left, right, up, or down
	 */
	void moveCamera(int horizontal, int vertical);
	/**
	 * Enum overload of the two-int moveCamera above.
	 */
	void moveCamera(PtMoveEnum direction);	

	/**
	 * [OTT Extend] Check for OTT only, according to the Did, bDevice and
	 * Channel too bring the last saved position to move
	 */
	void calibrationPT();
	
	void fetchLightSettings();
	
	// Get out speaker volume status. (0~5) Param = 0~5
	void setOutSpeakerVolume(int param0);
	void fetchDoorbellSpeakerVolume();
	void fetchMelodySetting();

	boolean isMute();
	void setMute(boolean isMute);
	// in: @status, 0:Disable Mute use & switch ON out speaker 1:Enable Mute use
	void setLightStatus(int status);
	// in: @status, 0:Turn off light, 1:Turn on light
	// Get if system light is on
	int getLightStatus();
	int getLightBrightness();
	void updateLightLevel(int level);
	
	/**
	 * Volume runs 1 to 5 here, matching the max of 5 noted on getMelodyVolume.
	 */
	void setMelodyTrackAndVolumn(int track,int value);//param1 0~max,param2 1~5,

	void fetchMotionMaskInfo();
	
	int getPtConfigNumber();
	void setPtConfig(int ptn);
	void savePtConfig(int ptn);
	
	boolean isSupportMultiHD(); 

	void fetchRemoteCameraList();
	Ex_IOCTRLRemoteCameraList getRemoteCameraData();
	void fetchRemoteCameraParameters(int channel);
	void fetchRemoteCameraBatteryInfo();

	String getCameraName();
	
	// for add Remote camera
	void setRfAddDevices(boolean isreplay,SensorInfo data);
	
	/**
	 * Sets all three relays in one call. Each can be read back with the matching
	 * getExtensionDoorbellRelay getter.
	 */
	void setExtensionDoorbellFunctions(int firstRelay,int secondRelay, int thirdRelay);
	void fetchExtensionDoorbellFunctions();
	
	int getExtensionDoorbellRelayFirst();
	int getExtensionDoorbellRelaySecond();
	int getExtensionDoorbellRelayThird();
	
	void fetchFunctionStatus();
	
	void fetchAdvancedList();
	
	/**
	 * Each door has its own call, and both take the password as a plain String.
	 */
	void unlockDoor01(String password);
	void unlockDoor02(String password);
	
	// --- cloud setting ---
	void fetchCloudInfo();
	/**
	 * Unlike most setters here, returns an int, as setCloudSn does.
	 */
	int setCloudService(int enable, int plan, String accountID, String scretKey, String sn);
	
	String getCloudStorageExpireDate();
	int  setCloudSn(String sn);
	boolean isCloudStoregeExpired();
	boolean isCloudStoreOverwrite();
	int getCloudReserveEventIndex();
	int  getCloudCategory();
	// --- end cloud setting ----

	void startDownload(Context context, JswEventInfo eventInfo, String filename, OnEventDownloadListener listener);
	void cancelDownload(JswEventInfo eventInfo);
	
	
	/**
	 * [OTT Extend] Get a single image from the video stream
	 */
	boolean startGetOnePicFromRealStream();
	
	/**
	 * Overload that starts from a long position on a channel and reports to a download listener.
	 * The other overload takes an event and a Surface.
	 */
	void startPlayback(long position, int channel, OnEventDownloadListener listener);
	void startRecord();
	boolean isRecordable();
	/**
	 * Paired with setIsCanLiveView, where true means visible.
	 */
	boolean isCanLiveView();
	
	void startStream(Surface surface);
	void stopStream();
	void pausePlayback();
	void resumePlayback();
	void stopPlayback();
	void startPlayback(JswEventInfo eventInfo,Surface surface);
	boolean isRVDPDoorbellEnable();
	void setRVDPDoorbellEnable(boolean on);
	void fetchRVDPDoorbellIsEnable();
	boolean isDoorBell();
	double getVideoFps();
	int getVideoWidth();
	int getVideoHeight();
	void stopIntercom();
	void startIntercom();
	
	boolean isEventListLastPage();
	DeviceModelEnum getDevModel();
	ModelHelper getModelHelper();
	/**
	 * New value first, old second, matching setAdminPassword(pwd, oldPwd).
	 */
	void setSecurityCode(String newCode, String oldCode);
	void checkAdminPassword(String pwd);

}
