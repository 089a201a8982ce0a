/*
 * Capability contract that camera model classes answer, so callers can branch on features without
 * knowing the model class. The boolean queries report support for a feature, and the int resource
 * getters return array resource ids for labels; the shown models return R.array values. Two
 * index/byte trios translate between a list position and a command byte: the length getter bounds
 * the index, the byte getter maps an index to a byte, and the selection getter maps a byte back to
 * its index.
 */
package com.fenvarel.camera.p2pcamera.model;

public interface ModelInterface {

    boolean isSupportADPCM();										// 是否支持ADPCM音频格式

    boolean isSupportCaptureLiveVideo();                            // 是否支持直播抓拍
    
    boolean isSupportTimeStamp();                                	// 是否支持主机内置时间戳

    boolean isSupportCloud();                                		// 是否支持云存储服务

    boolean isSupportRealMultiChannel();                            // 是否支持真多通道

    boolean isSupportFirmwareAutoUpgraid();                         // 是否支持在线固件自动升级

    boolean isSupportSirenAlarm();                                  // 是否支持警号告警

    boolean isSupportInstantAlarm();                                // 是否支持实时告警

    boolean isSupportSensorSetup();                                 // 是否支持传感器设置

    boolean isSupportSensorBinding();                               // 是否支持传感器对码

    boolean isSupportLiveViewPassword();                            // 是否支持直播锁功能

    boolean isSupportIntercom();                                    // 是否支持对讲功能

    boolean isSupportRecordNow();                                   // 是否支持当前录制

    boolean isSupportAudio();                                       // 是否支持专用语音通道

    boolean isSupportPTZ();                                         // 是否支持圆底板的矫正

    boolean isSupportPTZ_Advanced();                         		// 是否支持PTZ进阶功能

    boolean isSupportSwMotionDetect();                              // 是否支持侦测

    boolean isSupportPirDetect();                                   // 是否支持PIR侦测

    boolean isSupportMotionMask();                                  // 是否支持侦测之侦测遮蔽区域功能

    boolean isSupportMultiHD();                                     // 是否支持家庭多门铃

    boolean isSupportEmailNotify();                                	// 是否支持电子邮件通知

    boolean isSupportAdvancedSetting();                             // 是否支持进阶设置

    boolean isSupportLightControl();            					// 是否支持灯光控制权限(设为false时,app根据sticker权限判断)

    boolean isSupportSecurityDisable();            					// 是否支持安全模式关闭（设为true时,app根据sticker权限禁能安全模式关闭）

    boolean isSupportDoorLock1();            						// 是否支持一字门锁

    boolean isSupportDoorLock2();            						// 是否支持十字门锁

    boolean isSupportMelody();            							// 是否支持门铃旋律

    boolean isSupportDownloadVideoFile();                           // 是否支持回放

    boolean isSupportFishEyeLens(); 								// 是否支持鱼眼

    boolean isSupportScreenOrientation();                           // 是否支持画面翻转

    boolean isCameraHub();											// 是否支持单门铃多门铃

    /**
     * The shown implementations return null rather than an empty array, so callers need a null
     * check.
     */
    String[] getCameraChannelList();                                // 获取门铃通道列表

    String getVideoSubName();                                       // 获取视频文件后缀名

    /**
     * Valid indexes run from 0 to this length minus 1; in the shown models that gives 3 entries.
     */
    int getVideoQualityCmdBytesListLength();                        // 获取画质模式命令byte长度

    byte getVideoQualityCommandByte(int index);                     // 获取画质模式命令byte

    /**
     * Shown implementations return -1 when the byte is not in the table, and the forward lookup
     * falls back to entry 0 for a bad index.
     */
    int getVideoQualitySelection(byte cmdByte);                     // 获取画质模式命令byte的index

    int getVideoQualityListResources();                             // 获取画质清晰度文本list

    int getVideoBrightnessListResources();                          // 获取亮度list

    int getVideoFlipListResources();                                // 获取旋转list

    int getVideoEnvironmentListResources();                         // 获取环境模式list

    int getDetectModeByteListLength();										// 获取侦测文本list长度

    byte getDetectModeByte(int index);										// 获取侦测文本对应的byte

    /**
     * Takes an int while getDetectModeByte returns a byte, so the table byte widens to int before
     * the comparison; values 0x80 and above would widen to negative numbers, and the shown tables
     * use only smaller values.
     */
    int getDetectModeSelection(int value);									// 获取模式命令byte的index

    int getDetectModesListResources();										// 获取侦测文本list

    int getMotionDetectListResources();                             // 获取侦测列表

    /**
     * The shown models return a fixed 1 or 2.
     */
    int getSoftwareMotionIndex();

    int getSirenVolumeResourcesId();                                // 获取警号音量文本list

    int getSirenDuringResourcesId();                                // 获取警号持续时间文本list

}
