/*
 * Wraps one peer-to-peer IP camera as a sub-device: it sets up a P2PDev with the camera's DID and
 * password, turns API calls into IO-control requests, and turns the device's asynchronous replies
 * into listener callbacks. The inner P2PDevListener receives AV status codes and IO-control
 * replies from P2PDev, parses them into cached settings, and reports through CameraListener, which
 * passes each event to the single-slot listeners and to the list built by addListener. Request
 * methods report only a failed send at once; the result usually arrives later through a reply
 * handler. Event-list search and event download run on worker threads that poll flags set by those
 * handlers.
 */
package com.fenvarel.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.fenvarel.camera.p2p.extend.Ex_DayTime_t;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLArmSetting;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLCloudStorage;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetMotionDetectResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetVideoParameterResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLMotionMask;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraBatteryResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraFwInfoResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraParameters;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRL_InstantAlarm;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRL_LIGHTING;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRL_MelodySetting;
import com.fenvarel.camera.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.camera.p2pcamera.IAVListener;
import com.fenvarel.camera.p2pcamera.IRecvIOCtrlListener;
import com.fenvarel.camera.p2pcamera.P2PDev;
import com.fenvarel.camera.p2pcamera.model.ModelHelper;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.JswWifiStatus;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.enums.PtMoveEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnLiveViewListener;
import com.fenvarel.info.JswEmailInfo;
import com.fenvarel.info.JswMotionDetectInfo;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswVideoParameters;
import com.fenvarel.info.JswWifiInfo;
import com.jswutils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Most getters read values cached in p2PDevListener, so they return defaults such as -1, 0 or null
 * until the matching fetch reply has arrived or a set call has succeeded.
 */
public class JswSubDeviceIpCamV2 extends JswSubDevice implements IJswSubDeviceIpCamApi, IJswSubDeviceIpCamObserver {
    /**
     * Returned unchanged by getPtConfigNumber; savePtConfig and setPtConfig pass their argument to
     * the device without checking it against this count.
     */
    private static final int MAX_PT_SAVE_COUNT = 3;
    /**
     * Static and shared by every instance; the constructor hands it to P2PDev, so initContext must
     * run before the first camera is created or P2PDev receives null.
     */
    private static Context mContext;
    private static final MLog Log = new MLog(true);
    /**
     * The identity hash is appended so that log lines from several cameras of the same class can
     * be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private final CameraListener cameraListener = new CameraListener();
    private final P2PDev p2PDev;
    private final P2PDevListener p2PDevListener = new P2PDevListener();
    /**
     * Non-null while a search runs; getEventList starts no second search while it is set, and the
     * thread clears it as its last step.
     */
    private ThreadGetEventList getEventListThread = null;
    /**
     * Non-null while a download runs; startDownload ignores new requests until the thread clears
     * it at the end of run.
     */
    private ThreadDownloadEvent downloadEventThread = null;
    /**
     * Changed only through setConnected; the AV status handler does not update it, so it reflects
     * what the owner last set.
     */
    private boolean isConnected = false;
    /**
     * Starts true, so audio is off until setMute(false); setCamIndex(int) sends the inverse of
     * this flag along with the channel switch.
     */
    private boolean isMute = true;
    private boolean isVideoOn = true;
    private Ex_IOCTRL_LIGHTING mEx_IOCTRL_LIGHTING;
    /**
     * Guarded by its own monitor in addListener, removeListener, clearListeners and every dispatch
     * loop in CameraListener.
     */
    private final ArrayList<OnCameraListener> fansOnCameraListenerList = new ArrayList<>();
    /**
     * Channel used by startStream and fetchRemoteCameraBatteryInfo; it changes only through the
     * two setCamIndex overloads.
     */
    private int mCamIndex = 0;
    private Ex_IOCTRL_InstantAlarm mEx_IOCTRL_InstantAlarm;
    /**
     * Chooses which handler treats reply type 214: the first reply after construction or
     * resetCameraConfigs only reports the alarm state, later ones toggle it.
     */
    private boolean isFirstTimeFetchAlarmStatus = true;
    private Ex_IOCTRLArmSetting mEx_IOCTRL_ArmSetting;
    private Ex_IOCTRLDoorbellSpeakerVolume mEx_IOCTRL_DoorbellSpeakerVolume;
    private Ex_IOCTRL_MelodySetting mEx_IOCTRL_MelodySetting;
    private Ex_IOCTRLExtensionDoorbellFunctions mEx_IOCTRL_ExtensionDoorbellFunctions;
    /**
     * Replaced by each remote-camera list reply; parameter, battery and firmware replies are
     * dropped while it is still null.
     */
    private Ex_IOCTRLRemoteCameraList remoteListResp = null;

    /**
     * Sets the static hardware-decode flag, which is shared by all P2PDev instances;
     * startPlayback(JswEventInfo, Surface) turns it off, and the next constructed camera turns it
     * on again.
     */
    protected JswSubDeviceIpCamV2(String name, String mSerialId, int appSeq, String did, String pwd) {
        super(JswSubDeviceModelEnum.IPCAM, name, mSerialId, appSeq);
        P2PDev.m_bUsedHwDecode = true;
        p2PDev = new P2PDev(mContext);
        p2PDev.setNetworkAvailable(true);
        p2PDev.setCam_name(name);
        p2PDev.setDev_id1(did);
        p2PDev.setView_pwd(pwd);
        // Runs after the name, DID and password have been stored on p2PDev.
        p2PDev.assembleUID();
        // Created here rather than in initCmdObjects, so the melody getters and fetchMelodySetting
        // work before connect.
        mEx_IOCTRL_MelodySetting = new Ex_IOCTRL_MelodySetting(p2PDev);
    }

    /**
     * Must be called before the first constructor call, because the constructor reads the stored
     * context.
     */
    public static void initContext(Context context) {
        Log.d(JswSubDeviceIpCamV2.class.getSimpleName(), "initContext(): " + context);
        mContext = context;
    }

    private boolean isCanLiveView = true;

    /**
     * The AV and IO-control listeners are registered before startConn so that the first status
     * codes from the connection attempt are not lost; the lighting and instant-alarm objects exist
     * only after this call.
     */
    public void connect() {
        p2PDev.regAVListener(p2PDevListener);
        p2PDev.regRecvIOCtrlListener(p2PDevListener);
        p2PDev.startConn(10);
        initCmdObjects();
    }

    @Override
    public void setIsCanLiveView(boolean isCanLiveView) {
        this.isCanLiveView = isCanLiveView;
    }

    /**
     * Listeners are removed before the connection is stopped, so the stop produces no further
     * callbacks; a running download is told to stop, while an event-list search in progress is
     * left to end through its own timeout.
     */
    protected void disconnect() {
        p2PDev.unregAVListener(p2PDevListener);
        p2PDev.unregRecvIOCtrlListener(p2PDevListener);
        p2PDev.stopConn(true);
        stopDownloadThread();
    }

    /**
     * The field is read once into a local because the download thread sets it to null at the end
     * of its run, possibly between the check and the call.
     */
    private void stopDownloadThread() {
        ThreadDownloadEvent downloadThread = downloadEventThread;
        if (downloadThread != null) {
            downloadThread.notifyToStop();
        }
    }

    /**
     * Each call replaces the lighting and instant-alarm objects, so state parsed from earlier
     * replies is discarded on reconnect.
     */
    protected void initCmdObjects() {
        mEx_IOCTRL_LIGHTING = new Ex_IOCTRL_LIGHTING(p2PDev);
        getModelHelper().isSupportLightControl();
        mEx_IOCTRL_InstantAlarm = new Ex_IOCTRL_InstantAlarm();
        getModelHelper().isSupportInstantAlarm();
    }

    protected void setCamDid(String did) {
        p2PDev.setDev_id1(did);
    }

    protected void setCamPassword(String pwd) {
        p2PDev.setView_pwd(pwd);
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    protected void setListener(SubDeviceListener listener) {
        cameraListener.fansSubDeviceListener = listener;
    }

    /**
     * Only the listener is replaced while a search is running. Otherwise a missing start or end
     * date selects the last 24 hours, for example endTime = now and startTime = now − 86,400,000
     * ms. The cache is cleared and its bounds recorded before the thread starts, so
     * getEventListStart and getEventListEnd reflect this request at once.
     */
    protected void getEventList(Date startTime, Date endTime, OnEventListListener onEventListListener) {
        cameraListener.fansOnEventListListener = onEventListListener;
        if (getEventListThread == null) {
            if ((startTime == null) || (endTime == null)) {
                endTime = new Date();
                startTime = new Date(endTime.getTime() - 1000 * 60 * 60 * 24);
            }
            p2PDevListener.clearEventCache();
            p2PDevListener.eventCacheStartTime.setTime(startTime.getTime());
            p2PDevListener.eventCacheEndTime.setTime(endTime.getTime());
            getEventListThread = new ThreadGetEventList(startTime, endTime);
            getEventListThread.start();
        }
    }

    public void setLiveViewListener(OnLiveViewListener listener) {
        p2PDevListener.fansOnLiveViewListener = listener;
    }

    public void setListener(PairListener listener) {
        cameraListener.fansPairListener = listener;
    }

    @Override
    public String getCamDid() {
        return p2PDev.getDev_id1();
    }

    @Override
    public String getCamPassword() {
        return p2PDev.getView_pwd();
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public boolean isStreaming() {
        return p2PDev.isStartAV();
    }

    /**
     * UNKW until a device-info reply has been handled by handleDeviceInfo.
     */
    @Deprecated
    @Override
    public DeviceModelEnum getDevModel() {
        return p2PDevListener.devModel;
    }

    /**
     * mParam is the model helper that P2PDev uses; the isSupport getters in this class all read
     * their answers from it.
     */
    @Override
    public ModelHelper getModelHelper() {
        return p2PDev.mParam;
    }

    @Override
    public boolean isSupportMultiHD() {
        return p2PDev.mParam.isSupportMultiHD();
    }

    /**
     * mDevInfo is filled by the device-info reply, so this reads an empty response object before
     * fetchDeviceInfo has been answered.
     */
    @Override
    public boolean isNewFirmware() {
        return p2PDevListener.mDevInfo.isNewFirmware();
    }

    @Override
    public void setListener(OnCameraListener listener) {
        cameraListener.fansOnCameraListener = listener;
    }

    /**
     * The frame counter is reset so that onFirstVideoFrame fires again for this stream; the stream
     * opens on the channel held in mCamIndex.
     */
    @Override
    public void startStream(Surface surface) {
        p2PDevListener.videoFrameCounter = 0;
        p2PDev.setSurface(surface);
        p2PDev.startAV(1, 0, mCamIndex, 0, true);
    }

    /**
     * Uses the same first startAV argument, 2, as the other playback overload, while live view
     * uses 1 and event download uses 3; no surface is set here, so the one set last is reused.
     */
    @Override
    public void startPlayback(long time, int camIndex, OnEventDownloadListener listener) {
        cameraListener.fansOnEventDownloadListener = listener;
        p2PDev.startAV(2, 0, (byte) camIndex, time, false);
    }

    @Override
    public void changeSurface(Surface surface) {
        p2PDev.setSurface(surface);
    }

    @Override
    public void stopStream() {
        p2PDev.stopAV();
    }

    /**
     * Returns false without sending when not connected or while m_bEnterLiveView is set; the
     * picture arrives later through updateVFrame as GET_SNAPSHOT success, or AV code 5214 reports
     * GET_SNAPSHOT failure.
     */
    @Override
    public boolean startGetOnePicFromRealStream() {
        if (p2PDev != null && p2PDev.isConnected() && !p2PDev.m_bEnterLiveView) {
            p2PDev.startGetOnePicFromRealStream();
            return true;
        }
        return false;
    }

    /**
     * The flag is stored first and the sound setting is changed before audio is started or
     * stopped, so the isMute getter and the device agree after the call.
     */
    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        p2PDev.setSound(!isMute);
        if (this.isMute) {
            p2PDev.audioStop();
        } else {
            p2PDev.audioStart();
        }
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setVideoOn(boolean isVideoOn) {
        this.isVideoOn = isVideoOn;
        if (isVideoOn) {
            p2PDev.videoStart();
        } else {
            p2PDev.videoStop();
        }
    }

    @Override
    public boolean isVideoOn() {
        return isVideoOn;
    }

    /**
     * When P2PDev reports it cannot record now, nothing is sent and no callback is made; status
     * changes otherwise arrive through AV code 5114 and onRecordStatudChange.
     */
    @Override
    public void startRecord() {
        if (p2PDev.isManuRecable()) {
            p2PDev.manuRecStart();
        } else {
            Log.w(TAG, "startRecord(): Now busy! Cancel!");
        }
    }

    @Override
    public boolean isCanLiveView() {
        return isCanLiveView;
    }

    @Override
    public boolean isSupportIntercom() {
        return p2PDev.mParam.isSupportIntercom();
    }

    @Override
    public boolean isRecordable() {
        return p2PDev.mParam.isSupportRecordNow();
    }

    /**
     * Also true after the cache is cleared, so it reads true before any search reply has arrived.
     */
    @Override
    public boolean isEventListLastPage() {
        return p2PDevListener.eventCacheLastPage;
    }

    /**
     * Returns a copy taken under the cache lock, so a caller can iterate it while replies keep
     * appending to the cache.
     */
    @Override
    public List<JswEventInfo> getEventList() {
        return p2PDevListener.copyEventCache();
    }

    /**
     * A new Date is returned so callers cannot change the stored bounds through the returned
     * object.
     */
    @Override
    public Date getEventListStart() {
        return new Date(p2PDevListener.eventCacheStartTime.getTime());
    }

    @Override
    public Date getEventListEnd() {
        return new Date(p2PDevListener.eventCacheEndTime.getTime());
    }

    @Override
    public Ex_IOCTRLDeviceInfoResp getDevInfo() {
        return p2PDevListener.mDevInfo;
    }

    @Override
    public int getVideoFlip() {
        return p2PDevListener.posVideoFlip;
    }

    @Override
    public int getVideoQuality() {
        return p2PDevListener.posVideoQuality;
    }

    @Override
    public int getEnvironment() {
        return p2PDevListener.posEnvironmentMode;
    }

    @Override
    public int getVideoBrightness() {
        return p2PDevListener.posVideoBrightness;
    }

    @Override
    public boolean getDayLightSaving() {
        return p2PDevListener.bDaylightSaving;
    }

    @Override
    public boolean isRVDPDoorbellEnable() {
        return p2PDevListener.isRVDPDoorbellEnable;
    }

    /**
     * The default index of 15 is held until a timezone reply or a successful setTimeZoneInfo
     * changes it.
     */
    @Override
    public int getTimeZoneIndex() {
        return p2PDevListener.posTimeZone;
    }

    @Override
    public int getMotionDetectionIndex() {
        return p2PDevListener.posMotionDetection;
    }

    @Override
    public int getDetectModeIndex() {
        return p2PDevListener.posDetectMode;
    }

    @Override
    public int getMotionDetectDay() {
        return p2PDevListener.motionDetectDay;
    }

    @Override
    public int getMotionDetectNight() {
        return p2PDevListener.motionDetectNight;
    }

    @Override
    public Ex_IOCTRLMotionMask getMotionMaskSetting() {
        return p2PDevListener.maskResp;
    }

    @Override
    public boolean isAutoDelRec() {
        return p2PDev.isAutoDelRec();
    }

    /**
     * Copies the list entries, not the JswWifiInfo objects, so changing an entry changes the
     * cached one too.
     */
    @Override
    public List<JswWifiInfo> getDetectedWiFi() {
        List<JswWifiInfo> wifiList = new ArrayList<>();
        for (JswWifiInfo info : p2PDevListener.wifiList) {
            wifiList.add(info);
        }
        return wifiList;
    }

    /**
     * Each SSID byte array is decoded with the platform default charset, then trim drops leading
     * and trailing characters up to U+0020, which includes NUL padding bytes.
     */
    @Override
    public String[] getDetectedWiFiList() {
        String[] res = new String[p2PDevListener.wifiList.size()];
        for (int i = 0; i < p2PDevListener.wifiList.size(); i++) {
            res[i] = new String(p2PDevListener.wifiList.get(i).getSSID()).trim();
        }
        return res;
    }

    /**
     * Returns the index of the first entry whose status is CONNECTED, or -1; handleFetchWiFi
     * chooses wifiConnected as the last entry whose status is not NONE, so the two can point at
     * different entries.
     */
    @Override
    public int getConnectedSSID() {
        int n = -1;
        for (int i = 0; i < p2PDevListener.wifiList.size(); i++) {
            JswWifiInfo item = p2PDevListener.wifiList.get(i);
            if (item.getWifiStatus() == JswWifiStatus.CONNECTED) {
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * Positions at or beyond the list size give null; position must not be negative, since
     * ArrayList.get throws for it.
     */
    @Override
    public JswWifiInfo getWiFiInfo(int position) {
        if (position < p2PDevListener.wifiList.size()) {
            return p2PDevListener.wifiList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public JswWifiInfo getConnectedWiFi() {
        return p2PDevListener.wifiConnected;
    }

    @Override
    public boolean isSupportPtz() {
        return p2PDev.mParam.isSupportPTZ();
    }

    @Override
    public void fetchSensorList() {
        p2PDev.sendIOCtrl_fetchSensorList();
    }

    @Override
    public void setRfPairring(byte enable) {
        p2PDev.sendIOCtrl_setRfPairring(enable);
    }

    @Override
    public void setRfAddDevices(boolean enable, SensorInfo sensorInfo) {
        p2PDev.sendIOCtrl_setRfAddDevices(enable, sensorInfo);
    }

    @Override
    public void savePtConfig(int config) {
        p2PDev.sendIOCtrl_PTAction(13, config);
    }

    @Override
    public void setPtConfig(int config) {
        p2PDev.sendIOCtrl_PTAction(12, config);
    }

    @Override
    public void calibrationPT() {
        p2PDev.sendIOCtrl_PTAction(16, 0);
    }

    @Override
    public void moveCamera(int cmd, int value) {
        p2PDev.sendIOCtrl_PTAction(cmd, value);
    }

    /**
     * Each direction is sent as its PT action code with value 2; any other enum value sends
     * nothing.
     */
    @Override
    public void moveCamera(PtMoveEnum move) {
        switch (move) {
            case UP:
                p2PDev.sendIOCtrl_PTAction(1, 2);
                break;
            case DOWN:
                p2PDev.sendIOCtrl_PTAction(2, 2);
                break;
            case LEFT:
                p2PDev.sendIOCtrl_PTAction(3, 2);
                break;
            case RIGHT:
                p2PDev.sendIOCtrl_PTAction(4, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void startIntercom() {
        p2PDev.sendIOCtrl_intercomStart();
    }

    @Override
    public void stopIntercom() {
        p2PDev.sendIOCtrl_intercomStop();
    }

    /**
     * Pause and end flags are cleared before startAV so the new playback does not start in a stale
     * state. Hardware decoding is switched off for every P2PDev, and audio is started regardless
     * of isMute, which stays unchanged.
     */
    @Override
    public void startPlayback(JswEventInfo info, Surface surface) {
        p2PDev.setSurface(surface);
        p2PDev.setPlaybackPause(false);
        p2PDev.setPlaybackEnd(false);
        P2PDev.m_bUsedHwDecode = false;
        p2PDev.startAV(2, 0, (byte) 0, info.getTime().getTime(), true);
        p2PDev.setSound(true);
        p2PDev.audioStart();
    }

    @Override
    public void stopPlayback() {
        p2PDev.stopAV();
    }

    @Override
    public String getCameraName() {
        return p2PDev == null ? "" : p2PDev.getCam_name();
    }

    /**
     * The new code is remembered before the send: the device's answer, read by
     * handleSetPasswordResp, can arrive before the send call returns.
     */
    @Override
    public void setSecurityCode(String oldCode, String newCode) {
        this.p2PDevListener.requestNewSecurityCode = newCode;
        int ret = p2PDev.sendIOCtrl_changePassword(oldCode.getBytes(), newCode.getBytes());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_SECURITYCODE, retCode);
        }
    }

    @Override
    public void checkAdminPassword(String code) {
        // Set before sending: the answer can arrive before the send call returns.
        this.p2PDevListener.requestAuthAdmin = P2PDevListener.REQ_AUTH_ADMIN_LOGIN;
        int ret = p2PDev.sendIOCtrl_loginAdmin(code.getBytes());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        Log.w(TAG, "checkAdminPassword(): retCode= " + retCode.toString() + ", ret= " + ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, retCode);
        }
    }

    /**
     * Nothing is recorded before sending, because handleSetAdminPasswordResp decides the result
     * from the reply's first byte alone.
     */
    @Override
    public void setAdminPassword(String oldCode, String newCode) {
        int ret = p2PDev.sendIOCtrl_changeAdminPassword(oldCode.getBytes(), newCode.getBytes());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_ADMIN_PASSWORD, retCode);
        }
    }

    @Override
    public void unlockAdminPassword() {
        // Set before sending: the answer can arrive before the send call returns.
        this.p2PDevListener.requestAuthAdmin = P2PDevListener.REQ_AUTH_ADMIN_LOGOUT;
        int ret = p2PDev.sendIOCtrl_logoutAdmin();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.CHECKOUT_ADMIN, retCode);
        }
    }

    @Override
    public void unlockDoor01(String pwd) {
        // Set before sending: the answer can arrive before the send call returns.
        this.p2PDevListener.unlockDoorNumber = 1;
        int ret = p2PDev.sendIOCtrl_unlockDoor((byte) 0x01, pwd.getBytes());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_01, retCode);
        }
    }

    @Override
    public void unlockDoor02(String pwd) {
        // Set before sending: the answer can arrive before the send call returns.
        this.p2PDevListener.unlockDoorNumber = 2;
        int ret = p2PDev.sendIOCtrl_unlockDoor((byte) 0x02, pwd.getBytes());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_02, retCode);
        }
    }

    /**
     * The reply, type 214, is handled by the first-time or the later handler depending on
     * isFirstTimeFetchAlarmStatus. The first answer only reports an active alarm; each later
     * answer makes the handler send a stop or start command, so calling this again changes the
     * alarm state on the device.
     */
    @Override
    public void fetchInstantAlarmStatus() {
        byte[] param = new byte[8];
        Arrays.fill(param, (byte) 0);
        int ret = p2PDev.sendIOCtrl_outer(213, param, param.length);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_INSTANT_ALARM_STATUS, retCode);
        }
    }

    /**
     * After this, the next alarm-status reply is treated as the first one again and does not send
     * a toggle command.
     */
    @Override
    public void resetCameraConfigs() {
        isFirstTimeFetchAlarmStatus = true;
    }

    /**
     * The level is written into the cached lighting object and the whole object is serialized, so
     * a status stored earlier by setLightStatus goes out in the same request. connect must have
     * run, since the object is created in initCmdObjects.
     */
    @Override
    public void updateLightLevel(int level) {
        mEx_IOCTRL_LIGHTING.setBrightness(level);
        byte cmdBuf[] = mEx_IOCTRL_LIGHTING.getBytes();
        int ret = p2PDev.sendIOCtrl_outer(208, cmdBuf, cmdBuf.length);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.UPDATE_LIGHT_LEVEL, retCode);
        }
    }

    /**
     * Both light getters return 0 before connect has created the lighting object.
     */
    @Override
    public int getLightStatus() {
        return mEx_IOCTRL_LIGHTING == null ? 0 : mEx_IOCTRL_LIGHTING.getStatus();
    }

    @Override
    public int getLightBrightness() {
        return mEx_IOCTRL_LIGHTING == null ? 0 : mEx_IOCTRL_LIGHTING.getBrightness();
    }

    /**
     * The reply, type 211, overwrites the cached lighting object through setData and then reports
     * FETCH_LIGHT_SETTINGS success.
     */
    @Override
    public void fetchLightSettings() {
        byte cmdBuf[] = new byte[8];
        int ret = p2PDev.sendIOCtrl_outer(210, cmdBuf, cmdBuf.length);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_LIGHT_SETTINGS, retCode);
        }
    }

    /**
     * Changes only the cached object; nothing reaches the device until the next updateLightLevel.
     */
    @Override
    public void setLightStatus(int status) {
        mEx_IOCTRL_LIGHTING.setStatus(status);
    }

    /**
     * Answered by reply type 6; handleFormatSDCard also calls this after a successful format so
     * the cached device info is refreshed.
     */
    @Override
    public void fetchDeviceInfo() {
        int ret = p2PDev.sendIOCtrl_fetchDeviceStatus();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_DEVICEINFO, retCode);
        }
    }

    @Override
    public void fetchTimeZoneInfo() {
        int ret = p2PDev.sendIOCtrl_fetchTimeZone();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_TIMEZONE, retCode);
        }
    }

    @Override
    public void fetchTimeStamp() {
        int ret = p2PDev.sendIOCtrl_fetchTimeStampStatus();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_TIME_STAMP, retCode);
        }
    }

    /**
     * Both flags are cleared before sending so FETCH_VIDEOPARAM success is reported once both the
     * parameter reply and the brightness reply have arrived. A failed first send does not stop the
     * second one.
     */
    @Override
    public void fetchVideoParameters() {
        p2PDevListener.isGetVideoParam = false;
        p2PDevListener.isGetBrightness = false;
        int ret = p2PDev.sendIOCtrl_fetchVideoParameter();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_VIDEOPARAM, retCode);
        }
        ret = p2PDev.sendIOCtrl_fetchVideoBrightness();
        retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_VIDEO_BRIGHTNESS, retCode);
        }
    }

    @Override
    public void fetchWifiList(boolean refresh) {
        int ret = p2PDev.sendIOCtrl_fetchWifiStatus(refresh);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_LISTWIFI, retCode);
        }
    }

    /**
     * The return codes of both sends are ignored, so a failed send produces no callback.
     */
    @Override
    public void fetchCloudInfo() {
        p2PDev.sendIOCtrl_fetchCloudParameter();
        p2PDev.sendIOCtrl_fetchCloudDeadline();
    }

    /**
     * Returns the length of the model's detect-mode list, not a mode value.
     */
    @Override
    public int getMotionDetectType() {
        return p2PDev.mParam.getDetectModeByteListLength();
    }

    @Override
    public int getMotionSensitivityType() {
        return p2PDev.mParam.getSensitivityList().length;
    }

    /**
     * Both flags are cleared, then three requests go out, answered by types 68, 78 and 34. Types
     * 78 and 34 both set the sensitivity flag, so FETCH_MOTIONDETECT success can be reported more
     * than once: if 68 arrives first, each of 78 and 34 reports it again. The mask is fetched last
     * with its own callback.
     */
    @Override
    public void fetchMotionDetectInfo() {
        p2PDevListener.isGetMotionDetectMode = false;
        p2PDevListener.isGetMotionSensitivity = false;
        int ret = p2PDev.sendIOCtrl_fetchDetectMode();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_MOTIONDETECT, retCode);
        }
        ret = p2PDev.sendIOCtrl_fetchMotionEnhancement();
        retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_MOTIONDETECT, retCode);
        }
        ret = p2PDev.sendIOCtrl_fetchMotionDetect();
        retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_MOTIONDETECT, retCode);
        }

        this.fetchMotionMaskInfo();
    }

    @Override
    public void fetchMotionMaskInfo() {
        int ret = p2PDev.sendIOCtrl_fetchMotionMaskStatus();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_MOTION_MASK, retCode);
        }
    }

    /**
     * One reply, type 18, answers both the function status and the SD-card overwrite state, so a
     * failed send is reported under both commands and handleFetchOnOffValue reports both
     * successes.
     */
    @Override
    public void fetchFunctionStatus() {
        int ret = p2PDev.sendIOCtrl_fetchFunctionStatus();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_FUNCTION_STATUS, retCode);
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_SDCARDOVERWRITE, retCode);
        }
    }

    @Deprecated
    @Override
    public void fetchSDCardOverwrite() {
        int ret = p2PDev.sendIOCtrl_fetchFunctionStatus();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_SDCARDOVERWRITE, retCode);
        }
    }

    /**
     * Success or failure of FETCH_ADVANCED_LIST is reported at once from the connection state
     * alone; the individual fetches are then sent in any case and each reports its own failure.
     * Cloud info is fetched only when the model supports cloud.
     */
    @Override
    public void fetchAdvancedList() {
        if (p2PDev.isConnected()) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_ADVANCED_LIST, null);
        } else {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_ADVANCED_LIST, GeneralResultEnum.CONNECT_FAIL);
        }
        this.fetchFunctionStatus();
        this.fetchDeviceInfo();
        this.fetchTimeZoneInfo();
        this.fetchVideoParameters();
        this.fetchMotionDetectInfo();
        this.fetchWifiList(true);
        if (p2PDev.mParam.isSupportCloud()) {
            this.fetchCloudInfo();
        }
    }

    /**
     * Like the other set methods, success is reported as soon as the send is accepted, without
     * waiting for a reply, and the cached values are updated at the same moment.
     */
    @Override
    public void setTimeZoneInfo(JswTimezoneInfo timeZoneInfo) {
        int ret = p2PDev.sendIOCtrl_setTimeZone(timeZoneInfo.getTimezone(), timeZoneInfo.isDaylightSaving());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_TIMEZONE, retCode);
        } else {
            p2PDevListener.bDaylightSaving = timeZoneInfo.isDaylightSaving();
            p2PDevListener.posTimeZone = timeZoneInfo.getTimeZoneIndex();
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_TIMEZONE, timeZoneInfo);
        }
    }

    @Override
    public void setTimeStamp(boolean show, int style, int color, int x, int y) {
        int ret = p2PDev.sendIOCtrl_setTimeStampFeatures(show, style, color, x, y);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_TIME_STAMP, retCode);
        } else {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_TIME_STAMP, null);
        }
    }

    /**
     * The log shows the command byte the model maps the selection to, while the selection index
     * itself is passed to the send; posVideoQuality stores that index.
     */
    @Override
    public void setVideoQuality(int selection) {
        Log.w(TAG, "setVideoQuality()= " + selection);
        Log.w(TAG, "p2PDev.mParam.getVideoQualitySelection((byte) selection)()= " + p2PDev.mParam.getVideoQualityCommandByte((byte) selection));
        int ret = p2PDev.sendIOCtrl_setVideoQuality(selection);
        Log.w(TAG, "ret= " + ret);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        Log.w(TAG, "retCode= " + retCode);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, retCode);
        } else {
            p2PDevListener.posVideoQuality = selection;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_VIDEOPARAM, null);
        }
    }

    @Override
    public void setVideoOrientation(int flip) {
        int ret = p2PDev.sendIOCtrl_setVideoFlip(flip);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, retCode);
        } else {
            p2PDevListener.posVideoFlip = flip;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_VIDEOPARAM, null);
        }
    }

    @Override
    public void setVideoEnvironment(int envri) {
        int ret = p2PDev.sendIOCtrl_setVideoEnvironment(envri);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, retCode);
        } else {
            p2PDevListener.posEnvironmentMode = envri;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_VIDEOPARAM, null);
        }
    }

    @Override
    public void setVideoBrightness(int brightness) {
        int ret = p2PDev.sendIOCtrl_setVideoBrightness(brightness);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, retCode);
        } else {
            p2PDevListener.posVideoBrightness = brightness;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_VIDEOPARAM, null);
        }
    }

    /**
     * No success is reported here; it arrives only through reply type 30, which handleSetWiFi
     * reports as SET_WIFIINFO success carrying the result byte.
     */
    @Override
    public void setWifiInfo(JswWifiInfo wifiInfo) {
        Ex_SWifiAp ap = new Ex_SWifiAp(wifiInfo.getDataSSID(), wifiInfo.getDataMode(), wifiInfo.getDataEncType(), wifiInfo.getDataSignal(), wifiInfo.getDataStatus());
        int ret = p2PDev.sendIOCtrl_connectWifiAp(ap, wifiInfo.getDataPassword());
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_WIFIINFO, retCode);
        }
    }

    /**
     * A position outside the cached list does nothing and reports nothing. Here success is
     * reported once the send is accepted and again when reply type 30 arrives, so SET_WIFIINFO
     * success is delivered twice for one call.
     */
    @Override
    public void setWifiInfo(int position, String pwd) {
        JswWifiInfo wifiInfo = this.getWiFiInfo(position);
        if (wifiInfo != null) {
            // The password is stored on the cached list entry itself, so it stays there until the
            // list is replaced by the next Wi-Fi fetch.
            wifiInfo.setPassword(pwd);
            Ex_SWifiAp ap = new Ex_SWifiAp(wifiInfo.getDataSSID(), wifiInfo.getDataMode(), wifiInfo.getDataEncType(), wifiInfo.getDataSignal(), wifiInfo.getDataStatus());
            int ret = p2PDev.sendIOCtrl_connectWifiAp(ap, wifiInfo.getDataPassword());
            GeneralResultEnum retCode = this.parseP2PRetCode(ret);
            if (retCode != GeneralResultEnum.SUCCESS) {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_WIFIINFO, retCode);
            } else {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_WIFIINFO, null);
            }
        }
    }

    @Override
    public void setMotionDetectMode(int mode) {
        int ret = p2PDev.sendIOCtrl_setDetectMode(mode);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONDETECT, retCode);
        } else {
            p2PDevListener.posDetectMode = mode;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_MOTIONDETECT, null);
        }
    }

    /**
     * Values are inverted before sending and inverted back by handleFetchMotionDetectSensitivity,
     * for example day 30 is sent as 70 and a reply byte of 70 reads back as 30; the cache keeps
     * the caller's values.
     */
    @Override
    public void setMotionSensitivity(int dayValue, int nightValue) {
        int ret = p2PDev.sendIOCtrl_setMotionEnhancement(100 - dayValue, 100 - nightValue);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONSENSITIVITY, retCode);
        } else {
            p2PDevListener.motionDetectDay = dayValue;
            p2PDevListener.motionDetectNight = nightValue;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_MOTIONSENSITIVITY, null);
        }
    }

    @Override
    public void setMotionDetectLevel(int level) {
        int ret = p2PDev.sendIOCtrl_setMotionDetect(level);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONDETECT, retCode);
        } else {
            p2PDevListener.posMotionDetection = level;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_MOTIONDETECT, null);
        }
    }

    /**
     * On success the cached mask is replaced by a new object built from the two arguments, and
     * that object is passed with the callback.
     */
    @Override
    public void setMotionMask(int column, int areabit) {
        int ret = p2PDev.sendIOCtrl_setMotionMaskBits(column, areabit);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTION_MASK, retCode);
        } else {
            p2PDevListener.maskResp = new Ex_IOCTRLMotionMask(column, areabit);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_MOTION_MASK, p2PDevListener.maskResp);
        }
    }

    /**
     * The outcome comes through reply type 40: result 0 reports FORMAT_SDCARD success and
     * refetches device info, any other result reports CMD_FAIL.
     */
    @Override
    public void formatSDCard() {
        int ret = p2PDev.sendIOCtrl_setSDCardToErase();
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.FORMAT_SDCARD, retCode);
        }
    }

    @Override
    public void setSDCardOverwrite(boolean state) {
        int ret = p2PDev.sendIOCtrl_setSDCardOverwrite(state);
        GeneralResultEnum retCode = this.parseP2PRetCode(ret);
        if (retCode != GeneralResultEnum.SUCCESS) {
            cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_SDCARDOVERWRITE, retCode);
        } else {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_SDCARDOVERWRITE, state);
        }
    }

    /**
     * path must name a file, not an existing directory, which is rejected with CMD_FAIL. While a
     * download is running the call only replaces the listener. The target file is produced when
     * handleRecordPlayControlResp has refactorEventFile rename the device's stored file to it.
     */
    @Override
    public void startDownload(Context context, JswEventInfo info, String path, OnEventDownloadListener listener) {
        cameraListener.fansOnEventDownloadListener = listener;
        if (downloadEventThread == null) {
            File dire = new File(path);
            if (dire.isDirectory()) {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.DOWNLOAD_EVENT, GeneralResultEnum.CMD_FAIL);
            } else {
                downloadEventThread = new ThreadDownloadEvent(context, info, dire);
                downloadEventThread.start();
            }
        }
    }

    /**
     * The info argument is not used. With a live download thread only its cancel flag is set, and
     * the thread then stops the download itself; otherwise the stop is sent directly.
     */
    @Override
    public void cancelDownload(JswEventInfo info) {
        if (downloadEventThread != null && downloadEventThread.isAlive()) {
            downloadEventThread.notifyToCancel();
        } else {
            p2PDev.manual_stopDownload(true);
        }
    }

    @Override
    public int getCamIndex() {
        return this.mCamIndex;
    }

    /**
     * Switches the channel in place, without restarting the stream, and sends the current sound
     * state with it.
     */
    @Override
    public void setCamIndex(int index) {
        this.mCamIndex = index;
        this.p2PDev.sendIOCtrl_chgCamIndex(mCamIndex, !isMute);
    }

    /**
     * Does nothing when the index is unchanged. Otherwise the stream is stopped, the calling
     * thread sleeps 500 ms, and the stream restarts on the new channel. Any exception is caught
     * and ignored; if stopStream throws, mCamIndex keeps its old value.
     */
    @Override
    public void setCamIndex(int index, Surface surface) {
        Log.d(TAG, "Reset Stream index= " + index);
        if (this.mCamIndex != index) {
            try {
                this.stopStream();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.mCamIndex = index;
                this.startStream(surface);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isSupportAudio() {
        return p2PDev.mParam.isSupportAudio();
    }

    @Override
    public boolean isSupportCloud() {
        return p2PDev.mParam.isSupportCloud();
    }

    @Override
    public boolean isCloudStoreOverwrite() {
        return p2PDevListener.bCloudOverwrite;
    }

    @Override
    public int getCloudReserveEventIndex() {
        return p2PDevListener.posReserveEvent;
    }

    @Override
    public int getCloudCategory() {
        return p2PDevListener.cloudCategory;
    }

    @Override
    public int getMelodyTrack() {
        return mEx_IOCTRL_MelodySetting.getMelodyTrack();
    }

    @Override
    public int getMelodyVolume() {
        return mEx_IOCTRL_MelodySetting.getMelodyVolume();
    }

    /**
     * The melody object sends the request; its cached track and volume change only when reply type
     * 98 arrives.
     */
    @Override
    public void setMelodyTrackAndVolumn(int track, int volume) {
        mEx_IOCTRL_MelodySetting.sendMelodySetting(track, volume);
    }

    /**
     * Returns 0 until a reply of type 201 or 199 has created the volume object.
     */
    @Override
    public int getOutSpeakerVolume() {
        if (mEx_IOCTRL_DoorbellSpeakerVolume != null) {
            return mEx_IOCTRL_DoorbellSpeakerVolume.getOutVolume();
        }
        return 0;
    }

    /**
     * Only sends; the cached volume is replaced when reply type 199 arrives.
     */
    @Override
    public void setOutSpeakerVolume(int speaker_out_volume) {
        p2PDev.sendIOCtrl_DoorbellSpeakerVolume(speaker_out_volume);
    }

    @Override
    public void fetchExtensionDoorbellFunctions() {
        p2PDev.sendIOCtrl_fetchExtensionDoorbellFunctions();
    }

    /**
     * The three relay getters return 0 until a reply of type 197 or 195 has created the functions
     * object.
     */
    @Override
    public int getExtensionDoorbellRelayFirst() {
        if (mEx_IOCTRL_ExtensionDoorbellFunctions != null) {
            return mEx_IOCTRL_ExtensionDoorbellFunctions.getRelay_1Pos();
        }
        return 0;
    }

    @Override
    public int getExtensionDoorbellRelaySecond() {
        if (mEx_IOCTRL_ExtensionDoorbellFunctions != null) {
            return mEx_IOCTRL_ExtensionDoorbellFunctions.getRelay_2Pos();
        }
        return 0;
    }

    @Override
    public int getExtensionDoorbellRelayThird() {
        if (mEx_IOCTRL_ExtensionDoorbellFunctions != null) {
            return mEx_IOCTRL_ExtensionDoorbellFunctions.getRelay_3Pos();
        }
        return 0;
    }

    /**
     * The cached object is updated before the send, so a reply of type 197 or 195 must have
     * created it first, usually through fetchExtensionDoorbellFunctions.
     */
    @Override
    public void setExtensionDoorbellFunctions(int a, int b, int c) {
        mEx_IOCTRL_ExtensionDoorbellFunctions.setData(a, b, c);
        p2PDev.sendIOCtrl_ExtensionDoorbellfunctions(a, b, c);
    }

    @Override
    public void fetchArmSetting() {
        p2PDev.sendIOCtrl_fetchArmSetting();
    }

    /**
     * The siren getters read an object created only by handleSirenArmSetting, so a reply of type
     * 187 or 189, such as the answer to fetchArmSetting, must have arrived first.
     */
    @Override
    public int getSirenVolumePosition() {
        return mEx_IOCTRL_ArmSetting.getSirenVolumePosition();
    }

    @Override
    public void setSirenSetting(int volume, int duringPos) {
        p2PDev.sendIOCtrl_SirenSetting(volume, duringPos);
    }

    @Override
    public int getSirenDuringPosition() {
        return mEx_IOCTRL_ArmSetting.getSirenDuringPosition();
    }

    @Override
    public int getSirenDuration() {
        return mEx_IOCTRL_ArmSetting.getSirenDuring();
    }

    @Override
    public String getCloudStorageExpireDate() {
        return p2PDevListener.cloudStoreExpireDate;
    }

    @Override
    public boolean isCloudStoregeExpired() {
        return p2PDevListener.bCloudStorageExpired;
    }

    /**
     * Model numbers 33 to 35 and 601 to 604 count as doorbells; handleDeviceInfo maps these
     * numbers to GMAPP3D, GMAPP3E, GMAPP3F and the four RVDP models.
     */
    @Override
    public boolean isDoorBell() {
        switch (p2PDev.mParam.getModel()) {
            case 33:
            case 34:
            case 35:
                return true;
            case 601:
            case 602:
            case 603:
            case 604:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isSuppourtDoorLock() {
        // Only model number 601, which handleDeviceInfo maps to RVDP_JS, reports door-lock
        // support.
        switch (p2PDev.mParam.getModel()) {
            case 601:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void fetchEmail() {

    }

    /**
     * An eight-byte payload with byte 1 set to 1 is sent under type 79; the raw send code is
     * returned without parseP2PRetCode, so any negative value means failure.
     */
    @Override
    public int updateNewFirmwareOnOTA() {
        byte[] isOtaUpdateComplete = new byte[8];
        Arrays.fill(isOtaUpdateComplete, (byte) 0x00);
        isOtaUpdateComplete[0] = 0x00;
        isOtaUpdateComplete[1] = 0x01;
        return p2PDev.sendIOCtrl_outer(79, isOtaUpdateComplete, 8);
    }

    @Override
    public void fetchNotifyEnable() {

    }

    @Override
    public int getPtConfigNumber() {
        return MAX_PT_SAVE_COUNT;
    }

    /**
     * The reply, type 40962, replaces remoteListResp and so discards parameters, battery levels
     * and firmware info gathered for the previous list.
     */
    @Override
    public void fetchRemoteCameraList() {
        p2PDev.sendIOCtrl_fetchRemoteCameraList();
    }

    @Override
    public void fetchRemoteCameraBatteryInfo() {
        p2PDev.sendIOCtrl_fetchRemoteCameraBatteryInfo(mCamIndex);
    }

    /**
     * The parameter shadows the field of the same name, so the channel requested here is the
     * argument, not the current stream channel.
     */
    @Override
    public void fetchRemoteCameraParameters(int mCamIndex) {
        p2PDev.sendIOCtrl_fetchRemoteCameraParameters(mCamIndex);
    }

    @Override
    public Ex_IOCTRLRemoteCameraList getRemoteCameraData() {
        return remoteListResp;
    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void resumePlayback() {

    }

    @Override
    public double getVideoFps() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public void updateFirmware(Context context, String path) {

    }

    @Override
    public void setEmail(JswEmailInfo emailInfo) {

    }

    @Override
    public void setNotifyEnable(boolean enable) {

    }

    /**
     * Byte 1 carries the flag, the same byte handleFetchRVDPDoorbellisEnable reads back. The
     * cached flag is updated whatever the send returns.
     */
    @Override
    public void setRVDPDoorbellEnable(boolean isRVDPDoorbellEnable) {
        byte[] rvdpEnable = new byte[8];
        Arrays.fill(rvdpEnable, (byte) 0x00);
        if (isRVDPDoorbellEnable) {
            rvdpEnable[1] = 0x01;
        } else {
            rvdpEnable[1] = 0x00;
        }
        p2PDev.sendIOCtrl_outer(159, rvdpEnable, 8);
        p2PDevListener.isRVDPDoorbellEnable = isRVDPDoorbellEnable;
    }

    @Override
    public void fetchRVDPDoorbellIsEnable() {
        if (p2PDev != null) {
            byte[] isRVDPDoorbellEnable = new byte[8];
            Arrays.fill(isRVDPDoorbellEnable, (byte) 0x00);
            p2PDev.sendIOCtrl_outer(156, isRVDPDoorbellEnable, 8);
        }
    }

    @Override
    public void fetchMelodySetting() {
        mEx_IOCTRL_MelodySetting.fetchMelodySetting();
    }

    @Override
    public void fetchDoorbellSpeakerVolume() {
        p2PDev.sendIOCtrl_fetchDoorbellSpeakerVolume();
    }

    /**
     * Both cloud setters return the raw send code, leaving its interpretation to the caller.
     */
    @Override
    public int setCloudService(int serverMode, int cloudpid, String ip, String username, String password) {
        return p2PDev.sendIOCtrl_setCloudService(serverMode, cloudpid, ip, username, password);
    }

    @Override
    public int setCloudSn(String sn) {
        return p2PDev.sendIOCtrl_setCloudSn(sn);
    }

    /**
     * A listener already in the list, by equals, is not added a second time.
     */
    @Override
    public void addListener(OnCameraListener onCameraListener) {
        synchronized (fansOnCameraListenerList) {
            if (!fansOnCameraListenerList.contains(onCameraListener)) {
                fansOnCameraListenerList.add(onCameraListener);
            }
        }
    }

    @Override
    public void removeListener(OnCameraListener onCameraListener) {
        synchronized (fansOnCameraListenerList) {
            fansOnCameraListenerList.remove(onCameraListener);
        }
    }

    @Override
    public void clearListeners() {
        synchronized (fansOnCameraListenerList) {
            fansOnCameraListenerList.clear();
        }
    }

    /**
     * Any non-negative code counts as success; the five listed negative codes map to specific
     * results and every other negative value, for example -5, maps to UNKNOWN.
     */
    private GeneralResultEnum parseP2PRetCode(int code) {
        if (code >= 0) {
            return GeneralResultEnum.SUCCESS;
        } else if (code == -3) {
            return GeneralResultEnum.TIMEOUT;
        } else if (code == -6) {
            return GeneralResultEnum.DEVICE_NOT_ONLINE;
        } else if (code == -14) {
            return GeneralResultEnum.SESSION_CLOSED_CALLED;
        } else if (code == -12) {
            return GeneralResultEnum.SESSION_CLOSED_REMOTE;
        } else if (code == -11) {
            return GeneralResultEnum.INVALID_SESSION_HANDLE;
        } else {
            return GeneralResultEnum.UNKNOWN;
        }
    }

    /**
     * Reported from CameraListener: success on authentication, AV code 5009, and failure on any
     * connect-failure code.
     */
    public interface PairListener {
        void onConnectSuccess(JswSubDeviceIpCamV2 subDeviceIpCamV2);

        void onConnectFail(JswSubDeviceIpCamV2 subDeviceIpCamV2);
    }

    protected interface SubDeviceListener {
        void onConnectSuccess(JswSubDeviceIpCamV2 subDeviceIpCamV2);

        void onConnectFail(JswSubDeviceIpCamV2 subDeviceIpCamV2);
    }

    /**
     * Holds one slot per listener kind, each replaced by its setter; the OnCameraListener events
     * also go to every listener in fansOnCameraListenerList.
     */
    private class CameraListener implements OnDeviceConnectListener, OnCameraListener, OnEventListListener, OnEventDownloadListener {

        private SubDeviceListener fansSubDeviceListener = null;
        private PairListener fansPairListener = null;
        private OnCameraListener fansOnCameraListener = null;
        private OnEventListListener fansOnEventListListener = null;
        private OnEventDownloadListener fansOnEventDownloadListener = null;

        /**
         * AV code 5001 arrives here and nothing is reported; callers learn of a usable connection
         * only through OnAuthSuccess.
         */
        @Override
        public void OnConnectSuccess(JswP2PDevice device) {

        }

        /**
         * Only the sub-device and pair listeners are told; camera listeners learn of a dropped
         * session separately through onDisconnect for AV code 5006.
         */
        @Override
        public void OnConnectFail(JswP2PDevice device, GeneralResultEnum cameraConnectStatus) {
            if (fansSubDeviceListener != null) {
                fansSubDeviceListener.onConnectFail(JswSubDeviceIpCamV2.this);
            }
            if (fansPairListener != null) {
                fansPairListener.onConnectFail(JswSubDeviceIpCamV2.this);
            }
        }

        @Override
        public void OnAuthSuccess(JswP2PDevice device) {
            if (fansSubDeviceListener != null) {
                fansSubDeviceListener.onConnectSuccess(JswSubDeviceIpCamV2.this);
            }
            if (fansPairListener != null) {
                fansPairListener.onConnectSuccess(JswSubDeviceIpCamV2.this);
            }
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onCameraCommandSuccess(IpCamCmdEnum.CAM_CONNECT, null);
            }
            // The live list is iterated while its lock is held, so a listener must not add or
            // remove listeners from inside this callback: doing so on the same thread ends the
            // loop with ConcurrentModificationException.
            synchronized (fansOnCameraListenerList) {
                for (OnCameraListener l : fansOnCameraListenerList) {
                    l.onCameraCommandSuccess(IpCamCmdEnum.CAM_CONNECT, null);
                }
            }
        }

        @Override
        public void onRecordStatudChange(CamRecordStatusEnum status) {
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onRecordStatudChange(status);
            }
            synchronized (fansOnCameraListenerList) {
                for (OnCameraListener l : fansOnCameraListenerList) {
                    l.onRecordStatudChange(status);
                }
            }
        }

        @Override
        public void onFirstVideoFrame() {
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onFirstVideoFrame();
            }
            synchronized (fansOnCameraListenerList) {
                for (OnCameraListener l : fansOnCameraListenerList) {
                    l.onFirstVideoFrame();
                }
            }
        }

        @Override
        public void onDisconnect(GeneralResultEnum cameraConnectStatus) {
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onDisconnect(cameraConnectStatus);
            }
            synchronized (fansOnCameraListenerList) {
                for (OnCameraListener l : fansOnCameraListenerList) {
                    l.onDisconnect(cameraConnectStatus);
                }
            }
        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum status) {
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onPlaybackStatusChange(status);
            }
            synchronized (fansOnCameraListenerList) {
                for (OnCameraListener l : fansOnCameraListenerList) {
                    l.onPlaybackStatusChange(status);
                }
            }
        }

        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmd, Object result) {
            if (fansOnCameraListener != null) {
                // The single listener receives the same result as listeners registered through
                // addListener().
                fansOnCameraListener.onCameraCommandSuccess(cmd, result);
            }
            List<OnCameraListener> listeners;
            synchronized (fansOnCameraListenerList) {
                Log.d(TAG, "onCameraCommandSuccess(), cmd= " + cmd.name());
                listeners = new ArrayList<>(fansOnCameraListenerList);
            }
            // A copy of the list is iterated, so a listener may add or remove listeners from
            // inside this callback. An exception from one listener is logged and the remaining
            // listeners are still called.
            for (OnCameraListener l : listeners) {
                try {
                    l.onCameraCommandSuccess(cmd, result);
                } catch (Exception e) {
                    Log.e(TAG, "onCameraCommandSuccess(), listener exception: " + e.toString());
                }
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmd, GeneralResultEnum result) {
            // Unlike the success path, listeners are called while the lock is held, and one
            // exception from a listener ends the loop, so listeners after it are not called.
            Log.w(TAG, "onCameraCommandFail(), cam= " + p2PDev.getCam_name() + ", cmd= " + cmd);
            if (fansOnCameraListener != null) {
                fansOnCameraListener.onCameraCommandFail(cmd, result);
            }
            try {
                synchronized (fansOnCameraListenerList) {
                    for (OnCameraListener l : fansOnCameraListenerList) {
                        l.onCameraCommandFail(cmd, result);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        /**
         * Each event is tagged with this sub-device's serial id before forwarding, which changes
         * the objects in the list passed in.
         */
        @Override
        public void OnEventSearchResult(List<JswEventInfo> search) {
            for (JswEventInfo eventInfo : search) {
                eventInfo.setSubDeviceId(getSerialId());
            }
            if (fansOnEventListListener != null) {
                fansOnEventListListener.OnEventSearchResult(search);
            }
        }

        @Override
        public void OnEventSearchFinish() {
            if (fansOnEventListListener != null) {
                fansOnEventListListener.OnEventSearchFinish();
            }
        }

        @Override
        public void onRecordPlayStart(int fileSize) {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onRecordPlayStart(fileSize);
            }
        }

        @Override
        public void onDownloadBegin() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadBegin();
            }
        }

        @Override
        public void onDownloadCancel() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadCancel();
            }
        }

        @Override
        public void onDownloadPause() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadPause();
            }
        }

        @Override
        public void onDownloadResume() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadResume();
            }
        }

        @Override
        public void onDownloadProgress(int progress, int availableSize) {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadProgress(progress, availableSize);
            }
        }

        @Override
        public void onDownloadFinish() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadFinish();
            }
        }

        @Override
        public void onDownloadFail() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadFail();
            }
        }

        @Override
        public void onDownloadVoidFile() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadVoidFile();
            }
        }

        @Override
        public void onDownloadSDBusy() {
            if (fansOnEventDownloadListener != null) {
                fansOnEventDownloadListener.onDownloadSDBusy();
            }
        }

    }

    /**
     * Receives P2PDev's AV status codes and IO-control replies, parses them into the cached fields
     * below, and reports through cameraListener; the outer class's getters read these fields
     * directly.
     */
    private class P2PDevListener implements IAVListener, IRecvIOCtrlListener {
        /**
         * Threshold for handleAVInfo's first-frame check; with the counter reset to 0,
         * onFirstVideoFrame fires on the second frame.
         */
        private static final int VIDEO_FRAME_COUNTER_1ST = 1;
        /**
         * Values of requestAuthAdmin; 0 means no pending request, which
         * handleAuthAdminPasswordResp treats as a login reply.
         */
        private static final int REQ_AUTH_ADMIN_LOGIN = 1;
        private static final int REQ_AUTH_ADMIN_LOGOUT = 2;
        private int videoFrameCounter = 0;
        private int requestAuthAdmin = 0;
        private String requestNewSecurityCode = null;

        private DeviceModelEnum devModel = DeviceModelEnum.UNKW;

        private final JswVideoParameters videoParam = new JswVideoParameters();
        /**
         * These two flags gate FETCH_VIDEOPARAM success until both the parameter and the
         * brightness replies are in; fetchVideoParameters clears them.
         */
        private boolean isGetVideoParam = false;
        private boolean isGetBrightness = false;

        private final JswMotionDetectInfo motionDetectInfo = new JswMotionDetectInfo();
        /**
         * These two flags gate FETCH_MOTIONDETECT success; fetchMotionDetectInfo clears them, and
         * replies 68, 78 and 34 set them.
         */
        private boolean isGetMotionDetectMode = false;
        private boolean isGetMotionSensitivity = false;

        private final List<JswWifiInfo> wifiList = new ArrayList<>();
        private JswWifiInfo wifiConnected = null;

        private boolean bDaylightSaving = false;

        private boolean isRVDPDoorbellEnable = false;

        private int posTimeZone = 15;
        private int posVideoQuality = -1;
        private int posVideoFlip = -1;
        private int posEnvironmentMode = -1;
        private int posVideoBrightness = -1;
        /**
         * Upper bounds for the motion-detection level in handleFetchMotionDetectLevel: device mode
         * 3 accepts 0 to 2, other modes accept 0 to 1.
         */
        private final int MOTION_DETECTION_OFF_LOW_HIGH = 3;
        private final int MOTION_DETECTION_LOW_HIGH = 2;
        private int posDetectMode = -1;
        private int motionDetectDay = 0;
        private int motionDetectNight = 0;
        private int posMotionDetection = 0;

        private final Ex_IOCTRLDeviceInfoResp mDevInfo = new Ex_IOCTRLDeviceInfoResp();
        private Ex_IOCTRLMotionMask maskResp = null;

        private boolean bCloudOverwrite = false;
        private boolean bCloudStorageExpired = false;
        private int posReserveEvent = -1;
        private int cloudCategory = -1;
        private String cloudStoreExpireDate = null;

        /**
         * The cache bounds are changed in place with setTime, never replaced, so the Date objects
         * returned by the outer getters are always fresh copies.
         */
        private final Date eventCacheStartTime = new Date();
        private final Date eventCacheEndTime = new Date();
        private boolean eventCacheLastPage = true;
        private final ArrayList<JswEventInfo> eventCacheList = new ArrayList<>();

        /**
         * Set by unlockDoor01 or unlockDoor02 before sending; 0 until one of them has been called.
         */
        private int unlockDoorNumber = 0;

        private OnLiveViewListener fansOnLiveViewListener = null;

        private P2PDevListener() {
        }

        /**
         * Every decoded bitmap from P2PDev is reported as GET_SNAPSHOT success carrying the
         * bitmap.
         */
        @Override
        public void updateVFrame(Bitmap bmp, Object userData) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.GET_SNAPSHOT, bmp);
        }

        /**
         * Both AV info callbacks are handled the same way.
         */
        @Override
        public void updateAVInfo(int arg1, Object arg2, int arg3, int arg4) {
            handleAVInfo(arg1, arg2, arg3, arg4);
        }

        @Override
        public void updateAVInfo2(int arg1, Object arg2, int arg3, int arg4) {
            handleAVInfo(arg1, arg2, arg3, arg4);
        }

        /**
         * Dispatches on the reply type; types not listed are ignored. Several handlers index into
         * data without a null or length check, so they rely on P2PDev passing a full payload.
         */
        @Override
        public void onRecvIOCtrlData(int typeInfo, Object obj, byte[] data) {
            Log.v(TAG, "codeInfo= " + typeInfo);
            switch (typeInfo) {
                case 12: {
                    handleInstantAlarmEventNotify(data);
                    break;
                }
                case 28: {
                    handleFetchWiFi(data);
                    break;
                }
                case 30: {
                    handleSetWiFi(data);
                    break;
                }
                case 6: {
                    handleDeviceInfo(data);
                    break;
                }
                case 40: {
                    handleFormatSDCard(data);
                    break;
                }
                case 11: {
                    handleEventListResp(data);
                    break;
                }
                case 8: {
                    this.handleRecordPlayControlResp(data);
                    break;
                }
                case 22: {
                    this.handleSetPasswordResp(data);
                    break;
                }
                case 26: {
                    handleFetchVideoParam(data);
                    break;
                }
                case 129: {
                    this.handleFetchVideoBrightness(data);
                    break;
                }
                case 143: {
                    this.handleSetDoorLockResp(data);
                    break;
                }
                case 48: {
                    handleAuthAdminPasswordResp(data);
                    break;
                }
                case 50: {
                    handleSetAdminPasswordResp(data);
                    break;
                }
                case 57: {
                    handleFetchTimeZone(data);
                    break;
                }
                case 115: {
                    this.handleFetchTimeStamp(data);
                    break;
                }
                case 68: {
                    handleFetchMotionDetectMode(data);
                    break;
                }
                case 9: {
                    handleFetchPtComand(data);
                    break;
                }
                case 78: {
                    handleFetchMotionDetectSensitivity(data);
                    break;
                }
                case 34: {
                    handleFetchMotionDetectLevel(data);
                    break;
                }
                case 163: {
                    this.handleFetchMotionMask(data);
                    break;
                }
                case 18: {
                    this.handleFetchOnOffValue();
                    break;
                }
                // get cloud parameters
                case 175: {
                    this.handleFetchCloudParameter(data);
                    break;
                }
                // get cloud deadline
                case 171: {
                    this.handleFetchCloudLimit(data);
                    break;
                }
                // sensor list
                case 181: {
                    this.handleFFetchSensorList(data);
                    break;
                }
                case 177: {
                    this.handleSetSensorPairing(data);
                    break;
                }
                case 179: {
                    this.handleSensorAddUpdateDelete(data);
                    break;
                }
                case 187: {
                    this.handleSirenArmSetting(data);
                    break;
                }
                case 189: {
                    this.handleSirenArmSetting(data);
                    break;
                }
                case 211: {
                    this.handleFetchLightSettings(data);
                    break;
                }
                // The first reply after construction or resetCameraConfigs only reports state and
                // clears the flag; every later reply goes to the handler that sends a toggle
                // command.
                case 214: {
                    Log.v(TAG, "isFirstTimeFetchAlarmStatus= " + isFirstTimeFetchAlarmStatus);
                    if (isFirstTimeFetchAlarmStatus) {
                        isFirstTimeFetchAlarmStatus = false;
                        this.handleFetchInstantAlarmStatusFirstTime(data);
                    } else {
                        this.handleFetchInstantAlarmStatus(data);
                    }
                    break;
                }
                case 157: {
                    this.handleFetchRVDPDoorbellisEnable(data);
                    break;
                }
                case 153: {
                    this.handleFetchRVDPDoorbellMelody(data);
                    break;
                }
                case 98: {
                    this.handleSetRVDPDoorbellMelody(data);
                    break;
                }
                case 201: {
                    this.handleFetchDoorbellSpeakerVolumn(data);
                    break;
                }
                case 199: {
                    this.handleSetDoorbellSpeakerVolumn(data);
                    break;
                }
                case 197: {
                    this.handleFetchExtensionDoorbellFunctions(data);
                    break;
                }
                case 195: {
                    this.handleSetExtensionDoorbellFunctions(data);
                    break;
                }
                case 40962: {
                    remoteListResp = new Ex_IOCTRLRemoteCameraList(data);
                    cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_REMOTE_CAMERA_LIST, remoteListResp);
                    break;
                }
                // A parameter reply is kept only while a list exists; it then asks for that
                // channel's battery and new-firmware info, whose replies, types 40448 and 40965,
                // update the same list.
                case 40964: {
                    Ex_IOCTRLRemoteCameraParameters parameter = new Ex_IOCTRLRemoteCameraParameters(data);
                    if (remoteListResp != null) {
                        remoteListResp.addParameter(parameter);
                        p2PDev.sendIOCtrl_fetchRemoteCameraBatteryInfo(parameter.getChannel());
                        p2PDev.sendIOCtrl_fetchRemoteCameraNewFwInfo(parameter.getChannel());
                        cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_REMOTE_CAMERA_GET_PARAMETER, parameter);
                    }
                    break;
                }
                // Replies shorter than 16 bytes are dropped before parsing.
                case 40448: {
                    if (data == null || data.length < 16) {
                        break;
                    }
                    if (remoteListResp != null) {
                        Ex_IOCTRLRemoteCameraBatteryResp resp = new Ex_IOCTRLRemoteCameraBatteryResp(data);
                        remoteListResp.setBatteryLevel(resp.getChannel(), resp.getCapacity());
                        cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_REMOTE_CAMERA_BATTERY_INFO, resp);
                    }
                    break;
                }
                // Stored on the list and logged only; no callback is made for firmware info.
                case 40965: {
                    if (data == null || data.length < 16) {
                        break;
                    }
                    if (remoteListResp != null) {
                        Ex_IOCTRLRemoteCameraFwInfoResp resp = new Ex_IOCTRLRemoteCameraFwInfoResp(data);
                        remoteListResp.setNewFwInfo(resp.getChannel(), resp.getFwVersion(), resp.getMcuVersion());
                        Log.d(TAG, "Remote camera new fw resp, channel=" + resp.getChannel() + " fw=" + Packet.getVersion_big(resp.getFwVersion()) + " mcu=" + Packet.getVersion_big(resp.getMcuVersion()));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * 5009 resets the frame counter, clears the event cache and reports authentication; 5006
         * stops a running download and reports both a connect failure and a disconnect; the other
         * listed failure codes report only a connect failure.
         */
        private void handleAVInfo(int type, Object obj, int arg3, int arg4) {
            switch (type) {
                case 5009:
                    videoFrameCounter = 0;
                    clearEventCache();
                    cameraListener.OnAuthSuccess(null);
                    break;
                case 5114:
                    // arg4 of 1, 2 and 3 map to RECORDING, FORMATING and NO_SDCARD; any other
                    // value, 0 included, maps to IDLE.
                    cameraListener.onRecordStatudChange(arg4 == 1 ? CamRecordStatusEnum.RECORDING : arg4 == 2 ? CamRecordStatusEnum.FORMATING : arg4 == 3 ? CamRecordStatusEnum.NO_SDCARD : CamRecordStatusEnum.IDLE);
                    break;
                case 5214:
                    cameraListener.onCameraCommandFail(IpCamCmdEnum.GET_SNAPSHOT, null);
                    break;
                case 5215:
                    p2PDev.decodeSnapshot();
                    break;
                case 5115:
                    // Trace after a reset: the first frame raises the counter from 0 to 1, which
                    // is not above 1, so nothing fires; the second raises it to 2 and fires
                    // onFirstVideoFrame; after that the first test fails and the counter stays at
                    // 2.
                    if (videoFrameCounter <= VIDEO_FRAME_COUNTER_1ST && ++videoFrameCounter > VIDEO_FRAME_COUNTER_1ST) {
                        cameraListener.onFirstVideoFrame();
                    }
                    if (fansOnLiveViewListener != null) {
                        fansOnLiveViewListener.onAddFpsCount();
                    }
                    break;
                case 5000:
                case 5002:
                case 5007:
                    cameraListener.OnConnectFail(null, GeneralResultEnum.CONNECT_FAIL);
                    break;
                case 5001:
                    cameraListener.OnConnectSuccess(null);
                    break;
                case 5006:
                    stopDownloadThread();
                    cameraListener.OnConnectFail(null, GeneralResultEnum.SESSION_CLOSED_REMOTE);
                    cameraListener.onDisconnect(GeneralResultEnum.SESSION_CLOSED_REMOTE);
                    break;
                case 5004:
                    cameraListener.OnConnectFail(null, GeneralResultEnum.WRONG_PASSWORD);
                    break;
                case 5003:
                    cameraListener.OnConnectFail(null, GeneralResultEnum.NO_SUCH_DEVICE);
                    break;
                case 5005:
                    cameraListener.OnConnectFail(null, GeneralResultEnum.DEVICE_NOT_ONLINE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Layout: a little-endian channel index at offset 0, the end flag at byte 9, the entry
         * count at byte 10, then 12-byte entries from offset 12. Replies shorter than 12 bytes are
         * ignored entirely. The count is a signed byte, so values above 127 read as negative and
         * no entry is parsed.
         */
        private void handleEventListResp(byte[] data) {
            List<JswEventInfo> eventList = new ArrayList<>();
            if (data.length >= 12) {
                int wCamIndex = Packet.byteArrayToInt_Little(data, 0);
                int bEndFlag = data[8 + 1];
                int bIndexCount = data[8 + 2];
                int pageAll = data[8 + 3] & 0xFF;
                if (bIndexCount > 0) {
                    for (int i = 0; i < bIndexCount; i++) {
                        // Parsing stops at the first entry whose bytes up to type and status run
                        // past the data: with a count of 3 and 40 bytes, entries 0 and 1 need 22
                        // and 34 bytes, entry 2 needs 46, so two events are kept.
                        if (8 + 4 + i * 12 + 10 > data.length) {
                            break;
                        }
                        // each entry: 8-byte time followed by 4 bytes of event info
                        byte[] tmpByte = new byte[8];
                        System.arraycopy(data, (8 + 4 + i * 12), tmpByte, 0, tmpByte.length);

                        Ex_DayTime_t tt = new Ex_DayTime_t(tmpByte);
                        // The month is lowered by one before conversion, as handleFetchCloudLimit
                        // also does for its date.
                        tt.month = (byte) (tt.month - 1);
                        byte bEventType = data[8 + 4 + i * 12 + 8];
                        byte bEventStatus = data[8 + 4 + i * 12 + 9];
                        JswEventInfo eventInfo = new JswEventInfo(JswSubDeviceModelEnum.IPCAM,"Cam","Cam", "Cam", new Date(tt.getTimeInMillis(true)));
                        eventInfo.setCamIndex(wCamIndex);
                        eventInfo.setEventStatus(bEventStatus);
                        eventInfo.setEventType(bEventType);
                        eventInfo.setDownloadSubName(getModelHelper().getVideoSubName());
                        eventList.add(eventInfo);
                    }
                }
                // Replies that arrive with no search running are discarded. The events are
                // appended before the thread is told to stop, so its later read of the cache
                // already includes them.
                ThreadGetEventList eventListThread = getEventListThread;
                if (eventListThread != null) {
                    synchronized (eventCacheList) {
                        eventCacheList.addAll(eventList);
                    }
                    // Each reply overwrites the flag, so after a multi-channel search it reflects
                    // the last channel that answered.
                    eventCacheLastPage = bEndFlag != 0;
                    eventListThread.notifyToStop();
                }
            }
        }

        /**
         * Each reply of at least 12 bytes is first reported as a playback status change built from
         * its command, then the specific cases below run; other commands produce only that status
         * change.
         */
        private void handleRecordPlayControlResp(byte[] data) {
            if (data == null || data.length < 12) {
                return;
            }
            Ex_IOCTRLPlayRecordResp respData = new Ex_IOCTRLPlayRecordResp(data, 0);
            cameraListener.onPlaybackStatusChange(PlaybackStatusEnum.getInstance(respData.getCmd()));
            switch (respData.getCmd()) {
                case 15:
                    cameraListener.onDownloadProgress(respData.getPercentage(), respData.getAvailableSize());
                    break;
                case 16:
                    cameraListener.onDownloadBegin();
                    break;
                case 17:
                    cameraListener.onDownloadPause();
                    break;
                case 18:
                    cameraListener.onDownloadResume();
                    break;
                case 19:
                    if (downloadEventThread != null) {
                        downloadEventThread.notifyToCancel();
                    }
                    cameraListener.onDownloadCancel();
                    cameraListener.onDownloadFinish();
                    break;
                // The device's stored file is renamed to the requested path before the thread is
                // stopped; the rename result is not checked, and onDownloadFinish is reported
                // either way.
                case 20:
                    if (downloadEventThread != null) {
                        downloadEventThread.refactorEventFile();
                        downloadEventThread.notifyToStop();
                    }
                    cameraListener.onDownloadFinish();
                    break;
                case 21:
                    if (downloadEventThread != null) {
                        downloadEventThread.notifyToStop();
                    }
                    cameraListener.onDownloadFail();
                    cameraListener.onDownloadFinish();
                    break;
                case 0:
                    cameraListener.onRecordPlayStart(respData.getFileSize());
                    break;
                case 255:
                    if (downloadEventThread != null) {
                        downloadEventThread.notifyToStop();
                    }
                    cameraListener.onDownloadFail();
                    break;
                case 240:
                    if (downloadEventThread != null) {
                        downloadEventThread.notifyToStop();
                    }
                    cameraListener.onDownloadVoidFile();
                    break;
                case 241:
                    if (downloadEventThread != null) {
                        downloadEventThread.notifyToStop();
                    }
                    cameraListener.onDownloadSDBusy();
                    break;
                default:
                    break;
            }
        }

        /**
         * Success needs a zero first byte and a pending new code; the pending code is cleared only
         * on success, and any other reply, including one with nothing pending, is reported as
         * WRONG_PASSWORD.
         */
        private void handleSetPasswordResp(byte[] data) {
            if (data[0] == 0 && requestNewSecurityCode != null) {
                requestNewSecurityCode = null;
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_SECURITYCODE, null);
            } else {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_SECURITYCODE, GeneralResultEnum.WRONG_PASSWORD);
            }
        }

        private void handleFetchCloudParameter(byte[] data) {
            Ex_IOCTRLCloudStorage cloudStorage = new Ex_IOCTRLCloudStorage();
            cloudStorage.setData(data);
            bCloudOverwrite = cloudStorage.bOverwrite();
            posReserveEvent = cloudStorage.getReserverEventIndex();
            cloudCategory = cloudStorage.getCloudCategory();

            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_CLOUD_PARAM, cloudStorage);
        }

        /**
         * A parse error is logged and the previous expiry values stay cached, yet
         * FETCH_CLOUD_LIMIT success is still reported.
         */
        private void handleFetchCloudLimit(byte[] data) {
            try {
                Ex_DayTime_t eLimit = new Ex_DayTime_t(data);
                eLimit.month -= 1;
                bCloudStorageExpired = eLimit.isExpire();
                cloudStoreExpireDate = eLimit.getLocalTime(false);
            } catch (Exception e) {
                Log.e(TAG, "GET_CLOUD_LIMIT_RESP Exception:" + e.toString());
            }

            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_CLOUD_LIMIT, null);
        }

        private void handleFFetchSensorList(byte[] data) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_SENSOR_LIST, data);
        }

        /**
         * A null payload is ignored without any callback.
         */
        private void handleFetchLightSettings(byte[] data) {
            if (data != null) {
                mEx_IOCTRL_LIGHTING.setData(data);
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_LIGHT_SETTINGS, null);
            }
        }

        /**
         * Only an active alarm is reported, with payload 0; an inactive alarm produces no
         * callback.
         */
        private void handleFetchInstantAlarmStatusFirstTime(byte[] data) {
            if (data != null && mEx_IOCTRL_InstantAlarm != null) {
                mEx_IOCTRL_InstantAlarm.setData(data);
                Log.w(TAG, "isAlarming= " + mEx_IOCTRL_InstantAlarm.isAlarming());
                if (mEx_IOCTRL_InstantAlarm.isAlarming()) {
                    cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_INSTANT_ALARM_STATUS, 0);
                }
            }
        }

        /**
         * The current state is reversed: an alarming device gets the stop command and an idle one
         * the start command, each as the first byte of an eight-byte payload sent under type 212.
         */
        private void handleFetchInstantAlarmStatus(byte[] data) {
            if (data != null && mEx_IOCTRL_InstantAlarm != null) {
                mEx_IOCTRL_InstantAlarm.setData(data);
                Log.w(TAG, "isAlarming= " + mEx_IOCTRL_InstantAlarm.isAlarming());
                if (mEx_IOCTRL_InstantAlarm.isAlarming()) {
                    int cmd = mEx_IOCTRL_InstantAlarm.setStop();
                    byte[] cmdBuff = new byte[8];
                    Arrays.fill(cmdBuff, (byte) 0x00);
                    cmdBuff[0] = (byte) cmd;
                    p2PDev.sendIOCtrl_outer(212, cmdBuff, cmdBuff.length);
                } else {
                    int cmd = mEx_IOCTRL_InstantAlarm.setStart();
                    byte[] cmdBuff = new byte[8];
                    Arrays.fill(cmdBuff, (byte) 0x00);
                    cmdBuff[0] = (byte) cmd;
                    p2PDev.sendIOCtrl_outer(212, cmdBuff, cmdBuff.length);
                }
            }
        }

        /**
         * When the alarm is activated, payload 0 means alarming and 1 means not alarming;
         * otherwise only event type 176 is reported, as REMOTE_DEVICE_OFFLINE with the camera
         * index.
         */
        private void handleInstantAlarmEventNotify(byte[] data) {
            if (data != null && mEx_IOCTRL_InstantAlarm != null) {
                mEx_IOCTRL_InstantAlarm.setData_BeNotified(data);
                if (mEx_IOCTRL_InstantAlarm.isActivated()) {
                    if (mEx_IOCTRL_InstantAlarm.isAlarming()) {
                        cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_INSTANT_ALARM_STATUS, 0);
                    } else {
                        cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_INSTANT_ALARM_STATUS, 1);
                    }
                } else {
                    if (mEx_IOCTRL_InstantAlarm.getEventType() == 176) {
                        cameraListener.onCameraCommandSuccess(IpCamCmdEnum.REMOTE_DEVICE_OFFLINE, mEx_IOCTRL_InstantAlarm.getCamIndex());
                    }
                }
            }
        }

        /**
         * Called for both reply types 187 and 189, creating a new object each time, and both are
         * reported as FETCH_SIREN_ARM_SETTING.
         */
        private void handleSirenArmSetting(byte[] data) {
            Log.w(TAG, "handleSirenArmSetting");
            mEx_IOCTRL_ArmSetting = new Ex_IOCTRLArmSetting();
            mEx_IOCTRL_ArmSetting.setData(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_SIREN_ARM_SETTING, data);
        }

        private void handleSetSensorPairing(byte[] data) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_SENSOR_PAIRING, data);
        }

        private void handleSensorAddUpdateDelete(byte[] data) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_SENSOR_ADD_UPDATE_DELETE, data);
        }

        private void handleFetchTimeStamp(byte[] data) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_TIME_STAMP, data);
        }

        private void handleFetchRVDPDoorbellisEnable(byte[] data) {
            if (data == null) {
                return;
            }
            // Byte 1 zero means disabled; any non-zero value means enabled.
            if (data[1] == 0x00) {
                JswSubDeviceIpCamV2.this.p2PDevListener.isRVDPDoorbellEnable = false;
            } else {
                JswSubDeviceIpCamV2.this.p2PDevListener.isRVDPDoorbellEnable = true;
            }
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_RVDP_DOORBELL_STATUS, data);
        }

        private void handleFetchRVDPDoorbellMelody(byte[] data) {
            mEx_IOCTRL_MelodySetting.setData(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_RVDP_DOORBELL_MELODY, data);
        }

        private void handleSetRVDPDoorbellMelody(byte[] data) {
            mEx_IOCTRL_MelodySetting.setData(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_RVDP_DOORBELL_MELODY, data);
        }

        private void handleFetchDoorbellSpeakerVolumn(byte[] data) {
            mEx_IOCTRL_DoorbellSpeakerVolume = new Ex_IOCTRLDoorbellSpeakerVolume(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_DOORBELL_SPEAKER_VOLUMN, data);
        }

        private void handleSetDoorbellSpeakerVolumn(byte[] data) {
            mEx_IOCTRL_DoorbellSpeakerVolume = new Ex_IOCTRLDoorbellSpeakerVolume(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_DOORBELL_SPEAKER_VOLUMN, data);
        }

        private void handleFetchExtensionDoorbellFunctions(byte[] data) {
            mEx_IOCTRL_ExtensionDoorbellFunctions = new Ex_IOCTRLExtensionDoorbellFunctions();
            mEx_IOCTRL_ExtensionDoorbellFunctions.getData(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_DOORBELL_EXTENSION_FUNCTION, data);
        }

        private void handleSetExtensionDoorbellFunctions(byte[] data) {
            mEx_IOCTRL_ExtensionDoorbellFunctions = new Ex_IOCTRLExtensionDoorbellFunctions();
            mEx_IOCTRL_ExtensionDoorbellFunctions.getData(data);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_DOORBELL_EXTENSION_FUNCTION, data);
        }

        private void handleFetchPtComand(byte[] data) {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_PT_ACTION_CMD, data);
        }

        /**
         * A pending logout is reported as CHECKOUT_ADMIN success regardless of the payload.
         * Otherwise byte 0 of zero is login success, and a non-zero byte 0 is WRONG_PASSWORD when
         * byte 1 is zero and LOCKED_BY_OTHERS when it is not. The pending tag is reset in both
         * branches.
         */
        private void handleAuthAdminPasswordResp(byte[] data) {
            if (requestAuthAdmin == REQ_AUTH_ADMIN_LOGOUT) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.CHECKOUT_ADMIN, null);
                requestAuthAdmin = 0;
            } else {
                requestAuthAdmin = 0;
                if (data[0] == 0) {
                    cameraListener.onCameraCommandSuccess(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, null);
                } else {
                    if (data[1] == 0) {
                        cameraListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.WRONG_PASSWORD);
                    } else {
                        cameraListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.LOCKED_BY_OTHERS);
                    }
                }
            }
        }

        /**
         * Byte 0 of 0 is success, 1 is WRONG_PASSWORD, and any other value is CMD_FAIL.
         */
        private void handleSetAdminPasswordResp(byte[] data) {
            if (data[0] == 0) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_ADMIN_PASSWORD, null);
            } else if (data[0] == 1) {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_ADMIN_PASSWORD, GeneralResultEnum.WRONG_PASSWORD);
            } else {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.SET_ADMIN_PASSWORD, GeneralResultEnum.CMD_FAIL);
            }
        }

        /**
         * Byte 2 holds the result, 1 for success and 0 for a wrong password. unlockDoorNumber, set
         * by the last request, picks which door's command is reported. It is never
         * cleared, so a later response is attributed to that same door.
         */
        private void handleSetDoorLockResp(byte[] data) {
            if (data[2] == 0 && unlockDoorNumber == 1) {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_01, GeneralResultEnum.WRONG_PASSWORD);
            } else if (data[2] == 0 && unlockDoorNumber == 2) {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_02, GeneralResultEnum.WRONG_PASSWORD);
            } else if (data[2] == 1 && unlockDoorNumber == 1) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.UNLOCK_DOOR_01, null);
            } else if (data[2] == 1 && unlockDoorNumber == 2) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.UNLOCK_DOOR_02, null);
            } else {
                if (unlockDoorNumber == 1) {
                    cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_01, GeneralResultEnum.UNKNOWN);
                } else if (unlockDoorNumber == 2) {
                    cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR_02, GeneralResultEnum.UNKNOWN);
                } else {
                    cameraListener.onCameraCommandFail(IpCamCmdEnum.UNLOCK_DOOR, GeneralResultEnum.UNKNOWN);
                }
            }
        }

        /**
         * The reported index is clamped from above to the model's list: with five levels a value
         * of 7 becomes 4; negative values pass through. With an empty list nothing is reported and
         * the brightness flag stays false, so FETCH_VIDEOPARAM is not reported for that fetch.
         */
        private void handleFetchVideoBrightness(byte[] data) {
            Ex_IOCTRLGetVideoBrightnessResp brightnessResp = new Ex_IOCTRLGetVideoBrightnessResp();
            brightnessResp.setData(data, 0);
            int m_nParamIndex = brightnessResp.getBrightnessValue();
            int len = p2PDev.mParam.getVideoBrightnessList().length;
            if (len <= 0) {
                Log.w(TAG, "handleMessage(IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP): Invalid brightness!");
            } else {
                posVideoBrightness = m_nParamIndex >= len ? len - 1 : m_nParamIndex;
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_VIDEO_BRIGHTNESS, null);
                isGetBrightness = true;
                videoParam.setBrightness(posVideoBrightness);
                if (isGetVideoParam && isGetBrightness) {
                    cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_VIDEOPARAM, videoParam);
                }
            }
        }

        /**
         * The device's quality byte is mapped to a selection index; an unknown byte becomes 0, and
         * so does any index of 3 or more, for example 4 becomes 0. The flag is then set, and
         * success is reported only if brightness has arrived too.
         */
        private void handleFetchVideoParam(byte[] data) {
            Ex_IOCTRLGetVideoParameterResp respData = new Ex_IOCTRLGetVideoParameterResp();

            respData.setData(data, 0);
            int bQuality = respData.getQuality();
            int m_nParamIndex = p2PDev.mParam.getVideoQualitySelection((byte) bQuality);
            if (m_nParamIndex < 0) {
                Log.w(TAG, "handleMessage(IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP): Invalid video quality!");
                m_nParamIndex = 0;
            }
            posVideoQuality = m_nParamIndex < 3 ? m_nParamIndex : 0;
            posEnvironmentMode = respData.getEnvironment();
            posVideoFlip = respData.getOrientation();
            isGetVideoParam = true;
            videoParam.setVideoQuality(posVideoQuality);
            videoParam.setEnvironment(posEnvironmentMode);
            videoParam.setOrientation(posVideoFlip);
            if (isGetVideoParam && isGetBrightness) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_VIDEOPARAM, videoParam);
            }
        }

        private void handleFetchTimeZone(byte[] data) {
            JswTimezoneInfo obj = new JswTimezoneInfo();
            obj.setData(data);
            posTimeZone = obj.getTimeZoneIndex();
            bDaylightSaving = obj.isDaylightSaving();
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_TIMEZONE, obj);
        }

        private void handleFetchMotionDetectMode(byte[] data) {
            Ex_IOCTRLGetMotionDetectResp respData = new Ex_IOCTRLGetMotionDetectResp();
            respData.setData(data, 0);
            // The device value is mapped to the model's detect-mode selection index before
            // caching, so posDetectMode holds an index, not the raw value.
            posDetectMode = p2PDev.mParam.getDetectModeSelection(respData.getSensitivity());
            motionDetectInfo.setDetectMode(posDetectMode);

            isGetMotionDetectMode = true;
            if (isGetMotionDetectMode && isGetMotionSensitivity) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_MOTIONDETECT, motionDetectInfo);
            }
        }

        /**
         * Each byte is inverted, matching setMotionSensitivity: a day byte of 80 gives 20. Bytes
         * above 100 give negative values, for example 200 gives -100. Success is reported once the
         * mode reply has also arrived.
         */
        private void handleFetchMotionDetectSensitivity(byte[] data) {
            motionDetectDay = 100 - (data[0] & 0xFF);
            motionDetectNight = 100 - (data[1] & 0xFF);
            motionDetectInfo.setDayDetectSensitivity(motionDetectDay);
            motionDetectInfo.setNightDetectSensitivity(motionDetectNight);
            isGetMotionSensitivity = true;
            if (isGetMotionDetectMode) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_MOTIONDETECT, motionDetectInfo);
            }
        }

        /**
         * Out-of-range levels fall back to 0: on a device whose mode is not 3, a level of 2
         * becomes 0, while in mode 3 it is kept.
         */
        private void handleFetchMotionDetectLevel(byte[] data) {
            Ex_IOCTRLGetMotionDetectResp respData = new Ex_IOCTRLGetMotionDetectResp();
            respData.setData(data, 0);
            posMotionDetection = respData.getSensitivity();
            if (p2PDev.getDevMode() == 3) {
                if (posMotionDetection >= MOTION_DETECTION_OFF_LOW_HIGH) {
                    posMotionDetection = 0;
                }
            } else {
                if (posMotionDetection >= MOTION_DETECTION_LOW_HIGH) {
                    posMotionDetection = 0;
                }
            }
            isGetMotionSensitivity = true;
            motionDetectInfo.setDetetctLevel(posMotionDetection);
            if (isGetMotionDetectMode && isGetMotionSensitivity) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_MOTIONDETECT, motionDetectInfo);
            }
        }

        private void handleFetchMotionMask(byte[] data) {
            maskResp = new Ex_IOCTRLMotionMask();
            maskResp.setData(data, 0);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_MOTION_MASK, maskResp);
        }

        /**
         * The reply payload is not read; the SD-card overwrite value is taken from
         * p2PDev.isAutoDelRec.
         */
        private void handleFetchOnOffValue() {
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_FUNCTION_STATUS, null);
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_SDCARDOVERWRITE, p2PDev.isAutoDelRec());
        }

        /**
         * The model number comes from p2PDev.mParam, not from the payload just parsed; for example
         * 411 maps to WAPP_LSE, and any number not listed maps to UNKW.
         */
        private void handleDeviceInfo(byte[] data) {
            mDevInfo.setData(data, 0);
            devModel = p2PDev.mParam.getModel() == 1 ? DeviceModelEnum.DWS : p2PDev.mParam.getModel() == 2 ? DeviceModelEnum.DWH : p2PDev.mParam.getModel() == 3 ? DeviceModelEnum.WAPP : p2PDev.mParam.getModel() == 11 ? DeviceModelEnum.GMAPP : p2PDev.mParam.getModel() == 21 ? DeviceModelEnum.GMAPP2 : p2PDev.mParam.getModel() == 31 ? DeviceModelEnum.GMAPP3 : p2PDev.mParam.getModel() == 41 ? DeviceModelEnum.GMAPP4 : p2PDev.mParam.getModel() == 51 ? DeviceModelEnum.GMAPP5 : p2PDev.mParam.getModel() == 32 ? DeviceModelEnum.GMAPP3B : p2PDev.mParam.getModel() == 33 ? DeviceModelEnum.GMAPP3D : p2PDev.mParam.getModel() == 34 ? DeviceModelEnum.GMAPP3E : p2PDev.mParam.getModel() == 35 ? DeviceModelEnum.GMAPP3F : p2PDev.mParam.getModel() == 101 ? DeviceModelEnum.GMPT : p2PDev.mParam.getModel() == 111 ? DeviceModelEnum.GMPT2 : p2PDev.mParam.getModel() == 121 ? DeviceModelEnum.GMPT3 : p2PDev.mParam.getModel() == 401 ? DeviceModelEnum.WAPP_CS : p2PDev.mParam.getModel() == 410 ? DeviceModelEnum.WAPP_LS : p2PDev.mParam.getModel() == 411 ? DeviceModelEnum.WAPP_LSE : p2PDev.mParam.getModel() == 420 ? DeviceModelEnum.WAPP_EHS : p2PDev.mParam.getModel() == 501 ? DeviceModelEnum.WAPP_ES : p2PDev.mParam.getModel() == 511 ? DeviceModelEnum.WAPP_ESR : p2PDev.mParam.getModel() == 521 ? DeviceModelEnum.WAPPJS : p2PDev.mParam.getModel() == 531 ? DeviceModelEnum.WAPPJSR : p2PDev.mParam.getModel() == 541 ? DeviceModelEnum.WAPPEI2R : p2PDev.mParam.getModel() == 601 ? DeviceModelEnum.RVDP_JS : p2PDev.mParam.getModel() == 602 ? DeviceModelEnum.RVDP_ES : p2PDev.mParam.getModel() == 603 ? DeviceModelEnum.RVDP_DSI : p2PDev.mParam.getModel() == 604 ? DeviceModelEnum.RVDP_EGS : DeviceModelEnum.UNKW;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_DEVICEINFO, mDevInfo);
        }

        private void handleFormatSDCard(byte[] data) {
            Ex_IOCTRLFormatExtStorageResp formatResp = new Ex_IOCTRLFormatExtStorageResp();
            formatResp.setData(data, 0);
            if (formatResp.getResult() == 0) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FORMAT_SDCARD, formatResp.getResult());
                fetchDeviceInfo();
            } else {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.FORMAT_SDCARD, GeneralResultEnum.CMD_FAIL);
            }
        }

        /**
         * Every reply is reported as success, with the first byte passed as an unsigned result
         * value for the caller to interpret.
         */
        private void handleSetWiFi(byte[] data) {
            int bResult = data[0] & 0xff;
            cameraListener.onCameraCommandSuccess(IpCamCmdEnum.SET_WIFIINFO, bResult);
        }

        /**
         * Replies of at least 40 bytes replace the list. The count is length / 36, and entries
         * start at 4 + 36 × i: 76 bytes give 2 entries at offsets 4 and 40. wifiConnected becomes
         * the last entry whose status is not NONE, or an empty info object. Shorter replies parse
         * only the connected network at offset 4, leave the list unchanged and report null.
         */
        private void handleFetchWiFi(byte[] data) {
            if (data.length >= (4 + 36)) {
                wifiList.clear();
                int wifi_count = data.length / 36;
                Log.d(TAG, "handleFetchWiFi(): byte=" + data.length + ", SSID count=" + wifi_count);
                int idx_connet_wifi = -1;
                JswWifiInfo info;
                for (int i = 0; i < wifi_count; i++) {
                    info = new JswWifiInfo();
                    info.setData(data, 4 + i * 36);
                    wifiList.add(info);
                    Log.d(TAG, "wifi: i=" + i + ", info.getWifiStatus()=" + info.getWifiStatus());
                    if (info.getWifiStatus() != JswWifiStatus.NONE) {
                        idx_connet_wifi = i;
                    }
                }
                info = new JswWifiInfo();
                wifiConnected = idx_connet_wifi != -1 ? wifiList.get(idx_connet_wifi) : info;
                List<JswWifiInfo> wApList = new ArrayList<>();
                for (JswWifiInfo info_t : wifiList) {
                    wApList.add(info_t);
                }
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_LISTWIFI, wApList);
            } else {
                int wifi_count = data.length / 36;
                Log.d(TAG, "handleFetchWiFi(): byte=" + data.length + ", SSID count=" + wifi_count);
                JswWifiInfo info = new JswWifiInfo();
                info.setDataConnect(data, 4);
                wifiConnected = info;
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_LISTWIFI, null);
            }
        }

        /**
         * Both bounds are set to the current time and the last-page flag to true, the same values
         * the getters show before any search.
         */
        private void clearEventCache() {
            Date date = new Date();
            eventCacheStartTime.setTime(date.getTime());
            eventCacheEndTime.setTime(date.getTime());
            eventCacheLastPage = true;
            synchronized (eventCacheList) {
                eventCacheList.clear();
            }
        }

        private ArrayList<JswEventInfo> copyEventCache() {
            synchronized (eventCacheList) {
                return new ArrayList<>(eventCacheList);
            }
        }
    }

    /**
     * Requests events for each camera channel in turn, waits for handleEventListResp to signal
     * each reply, then reports the collected cache.
     */
    private class ThreadGetEventList extends Thread {
        private Date startTime;
        private Date endTime;
        private boolean isGetEventList = false;

        ThreadGetEventList(Date startTime, Date endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public void run() {
            super.run();

            // Numbers of channels
            int wCamIndex = p2PDev.mParam.getCameraChannelCount();
            int sIOCtrlRet = 0;
            // Get data via every channel
            for (int wEnd = 0; wEnd < wCamIndex; wEnd++) {
                // The flag is cleared before each channel's request, so a quick reply during the
                // send is not lost.
                isGetEventList = false; // before the request: a quick reply sets it while this sends
                sIOCtrlRet = p2PDev.sendIOCtrl_fetchEvents(wEnd, startTime.getTime(), endTime.getTime());
                // Either of these two send codes ends the search for all remaining channels.
                if (sIOCtrlRet == -5000 || sIOCtrlRet == -5002) {
                    break;
                }
                // Each channel waits at most 150 × 100 ms = 15 seconds before the loop moves on.
                for (int i = 0; i < 150; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isGetEventList) {
                        break;
                    }
                }
            }
            // Only the flag of the last channel tried decides the outcome, so if an earlier
            // channel answered and the last one timed out, CMD_FAIL is reported even though the
            // cache holds events.
            if (isGetEventList) {
                cameraListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_EVENT_LIST, p2PDevListener.copyEventCache());
            } else {
                cameraListener.onCameraCommandFail(IpCamCmdEnum.FETCH_EVENT_LIST, GeneralResultEnum.CMD_FAIL);
            }
            // The cached events and the finish signal are delivered whether the search succeeded
            // or failed.
            cameraListener.OnEventSearchResult(p2PDevListener.copyEventCache());
            cameraListener.OnEventSearchFinish();
            // Cleared only after all callbacks, so a getEventList call made from inside them does
            // not start a new search.
            getEventListThread = null;
        }

        public void notifyToStop() {
            isGetEventList = true;
        }
    }

    /**
     * Switches P2PDev from live view into download mode for one event and waits until a reply
     * handler or a cancel ends the wait.
     */
    private class ThreadDownloadEvent extends Thread {
        private Context mContext;
        private JswEventInfo jswEventInfo;
        private File mFile;

        private volatile boolean isDownloadComplete = false;
        private volatile boolean isDownloadCancel = false;

        protected ThreadDownloadEvent(Context context, JswEventInfo jswEventInfo, File mFile) {
            this.mContext = context;
            this.jswEventInfo = jswEventInfo;
            this.mFile = mFile;
        }

        @Override
        public void run() {
            super.run();
            // The live stream is stopped and, after a 10 ms pause, AV restarts in download mode at
            // the event's time and channel.
            p2PDev.stopAV();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            p2PDev.startAV(3, 0, jswEventInfo.getCamIndex(), jswEventInfo.getTime().getTime(), false);
            // This polls every 200 ms until a playback-control response calls notifyToStop() or
            // notifyToCancel(). disconnect() or a remote session close also ends it through
            // notifyToStop().
            while (!isDownloadComplete) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // On cancel the device is told to stop, and the loop ends without waiting for any
                // reply.
                if (isDownloadCancel) {
                    p2PDev.manual_stopDownload(true);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isDownloadComplete = true;
                }
            }
            // Cleared last, so startDownload accepts a new request only after this thread has
            // finished.
            downloadEventThread = null;
        }

        /**
         * The device writes the file under the storage path, named from the event time plus the
         * model's video suffix; renameTo moves it to the requested file and returns false if the
         * source does not exist or the rename fails.
         */
        public boolean refactorEventFile() {
            File mOldFile = new File(p2PDev.getStoragePath() + "/" + P2PDev.getVideoFileName(jswEventInfo.getTime().getTime()) + p2PDev.mParam.getVideoSubName());
            if (mOldFile.isFile() && mOldFile.exists()) {
                return mOldFile.renameTo(mFile);
            } else {
                return false;
            }
        }

        public void notifyToCancel() {
            isDownloadCancel = true;
        }

        public void notifyToStop() {
            isDownloadComplete = true;
        }

    }

}
