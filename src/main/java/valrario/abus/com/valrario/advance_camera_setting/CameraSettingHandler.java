/*
 * Loads and changes an IP camera's settings through the camera API, and tells UI listeners when a
 * batch of reads finishes. The most recently created handler is kept in a static field. Its
 * constructor registers an inner listener on the API, so every command reply arrives in
 * onCameraCommandSuccess or onCameraCommandFail. Fetch methods clear a per-setting boolean flag
 * before sending a request, and the success handler sets it again; once every required flag is
 * set, the settings listener gets onFetchSettingSuccess. Most setters send a change, raise
 * onFetchSettingBegin and re-read that setting, so the read-back reply ends the loading state the
 * same way.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.CountDownTimer;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.FormatExtStorageResult;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswWifiInfo;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;

public class CameraSettingHandler {
    private MLog mLog = new MLog(true, true);
    /**
     * The instance's hash code in hex is appended so log lines from separate handlers built by
     * createHandler can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private BasicActivity activity = null;
    private IJswSubDevice mCamera = null;
    private IJswSubDeviceIpCamApi mCamApi = null;

    private static CameraSettingHandler mInstance = null;

    private FetchSettingListener mListener = null;
    private CheckAdminPasswordListener mCheckPWDListener = null;
    private RVDPStatusListener mRVDPStatusListener = null;
    private CameraListener mCameraListener = new CameraListener();

    /**
     * Each flag is true when the matching reply has arrived or no request is pending, and false
     * between the fetch call and its success reply; checkCancelWaiting requires the first six,
     * plus the siren flag on models that support a siren alarm.
     */
    private boolean isGetDeviceInfo = false;
    private boolean isGetWifiInfo = false;
    private boolean isGetTimezoneInfo = false;
    private boolean isGetMotionDetectInfo = false;
    private boolean isGetVideoParameters = false;
    private boolean isGetSDCardOverwrite = false;
    private boolean isGetSirenArmSetting = false;

    /**
     * True from getSettings until checkCancelWaiting reports success or the timer reports failure;
     * the timer reads it so a finished fetch is not also reported as failed.
     */
    public boolean isWaiting = false;
    public FormatExtStorageResult formatResult = null;

    CountDownTimer cancelTimer = null;

    /**
     * Private so instances come only from createHandler. The listener is registered only when an
     * API is given; without one no reply ever arrives, so the flags never change after
     * getSettings.
     */
    private CameraSettingHandler(BasicActivity act, IJswSubDevice camera, IJswSubDeviceIpCamApi camApi) {
        activity = act;
        mCamera = camera;
        mCamApi = camApi;
        if (mCamApi != null)
            mCamApi.setListener(mCameraListener);
    }

    /**
     * Each call replaces the stored instance, so getInstance returns the handler from the most
     * recent call, or null before the first one.
     */
    public static CameraSettingHandler createHandler(BasicActivity act, IJswSubDevice camera,
            IJswSubDeviceIpCamApi camApi) {
        mInstance = new CameraSettingHandler(act, camera, camApi);
        return mInstance;
    }

    public static CameraSettingHandler getInstance() {
        return mInstance;
    }

    public void setRVDPStatusListener(RVDPStatusListener l) {
        mRVDPStatusListener = l;
    }

    public IJswSubDevice getCamera() {
        return mCamera;
    }

    public IJswSubDeviceIpCamApi getCamApi() {
        return mCamApi;
    }

    // get setting
    public void getSettings(FetchSettingListener l) {
        // The listener is stored before the null check, so passing null clears any earlier
        // listener and starts no fetch.
        mListener = l;
        mLog.d(TAG, "getSettings()");
        if (mListener != null) {
            mListener.onFetchSettingBegin();

            // All flags are raised first and each getter below clears only its own, so the siren
            // flag stays set and does not hold up completion unless fetchSirenArmSetting is called
            // separately. With no API nothing is cleared or sent, and only the timer ends the
            // wait, with onFetchSettingFail.
            isWaiting = true;
            isGetDeviceInfo = true;
            isGetWifiInfo = true;
            isGetTimezoneInfo = true;
            isGetMotionDetectInfo = true;
            isGetVideoParameters = true;
            isGetSDCardOverwrite = true;
            isGetSirenArmSetting = true;

            // fetch data
            getWifiInfo(false);
            getDeviceInfo();
            getTimezoneInfo();
            getVideoParam();
            getDetectMode();
            getSDCardOverwrite();

            // waiting until timeout
            final long TIMEOUT = 1000 * 30;
            final long COUNT_DOWN_INTERVAL = 1000;
            // Cancelling the earlier timer stops a previous getSettings round from reporting
            // failure in the middle of this one.
            if (cancelTimer != null) {
                cancelTimer.cancel();
            }
            cancelTimer = new CountDownTimer(TIMEOUT, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer is not cancelled on success, so this check is what keeps a
                    // completed fetch from also being reported as failed 30 s later.
                    if (isWaiting) {
                        // call back
                        if (mListener != null) {
                            mListener.onFetchSettingFail();
                        }

                        isWaiting = false;
                    }
                }
            }.start();
        }
    }

    public void getDeviceInfo() {
        if (mCamApi != null) {
            mLog.d(TAG, "getDeviceInfo()");
            // Each getter clears its flag before sending, so a reply that comes back quickly sets
            // it to true rather than being overwritten afterwards.
            isGetDeviceInfo = false;
            mCamApi.fetchDeviceInfo();
        }
    }

    public void getDetectMode() {
        if (mCamApi != null) {
            mLog.d(TAG, "getDetectMode()");

            isGetMotionDetectInfo = false;
            mCamApi.fetchMotionDetectInfo();
        }
    }

    public void getTimezoneInfo() {
        if (mCamApi != null) {
            mLog.d(TAG, "getTimezoneInfo()");

            isGetTimezoneInfo = false;
            mCamApi.fetchTimeZoneInfo();
        }
    }

    public void getVideoParam() {
        if (mCamApi != null) {
            mLog.d(TAG, "getVideoParam()");

            isGetVideoParameters = false;
            mCamApi.fetchVideoParameters();
        }
    }

    public void getWifiInfo(boolean scan) {
        if (mCamApi != null) {
            mLog.d(TAG, "getWifiInfo()");

            isGetWifiInfo = false;
            mCamApi.fetchWifiList(scan);
        }
    }

    public void getSDCardOverwrite() {
        if (mCamApi != null) {
            mLog.d(TAG, "getSDCardOverwrite()");

            isGetSDCardOverwrite = false;
            mCamApi.fetchSDCardOverwrite();
        }
    }

    /**
     * Runs after every successful reply, not only during getSettings, so one read-back after a
     * setter can fire onFetchSettingSuccess. Example: setVideoQuality clears isGetVideoParameters;
     * when FETCH_VIDEOPARAM succeeds it turns true again and, with the other five true, the
     * listener gets success.
     */
    private void checkCancelWaiting() {
        mLog.d(TAG, "checkCancelWaiting()\n" + " , isGetDeviceInfo= " + isGetDeviceInfo +
                "\n, isGetWifiInfo= " + isGetWifiInfo +
                "\n, isGetTimezoneInfo= " + isGetTimezoneInfo +
                "\n, isGetVideoParameters= " + isGetVideoParameters +
                "\n, isGetMotionDetectInfo= " + isGetMotionDetectInfo +
                "\n, isGetSDCardOverwrite= " + isGetSDCardOverwrite);
        if (isGetDeviceInfo && isGetWifiInfo && isGetTimezoneInfo && isGetVideoParameters
                && isGetMotionDetectInfo && isGetSDCardOverwrite) {
            // On siren-capable models the siren flag is an extra condition; it is false only after
            // fetchSirenArmSetting and until FETCH_SIREN_ARM_SETTING succeeds.
            if (mCamApi.getModelHelper().isSupportSirenAlarm()) {
                if (!isGetSirenArmSetting)
                    return;
            }
            isWaiting = false;
            // call back
            if (mListener != null) {
                mListener.onFetchSettingSuccess();
            }
        }
    }

    /**
     * Receives every reply from the camera API once the constructor has registered it.
     */
    private class CameraListener implements OnCameraListener {
        public void onCameraCommandFail(final IpCamCmdEnum command, final GeneralResultEnum error) {
            mLog.d(TAG, "onCameraCommandFail(), cmd= " + command.toString()
                    + ", err= " + error.toString());
            // Failure handling runs on the UI thread because it shows toasts and calls UI
            // listeners.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Only these four commands get handling here. Failed reads used by
                    // getSettings, apart from the Wi-Fi list, leave their flags cleared, so a
                    // pending getSettings then ends only through its timer.
                    if (IpCamCmdEnum.CHECK_ADMIN_PASSWORD == command) {
                        if (mCheckPWDListener != null) {
                            mCheckPWDListener.onCheckFail(error);
                        }
                    } else if (IpCamCmdEnum.SET_ADMIN_PASSWORD == command) {
                        MessageTools.showToastBlackBG(activity,
                                activity.getResources().getString(R.string.setting_fail));
                    } else if (IpCamCmdEnum.SET_SECURITYCODE == command) {
                        MessageTools.showToastBlackBG(activity,
                                activity.getResources().getString(R.string.setting_fail));
                    } else if (command == IpCamCmdEnum.FETCH_LISTWIFI) {
                        MessageTools.showToastBlackBG(activity,
                                activity.getResources().getString(R.string.cameara_search_fail));
                        // A failed Wi-Fi search still calls onWifiSearchSuccess, so the search
                        // listener hears back either way.
                        if (wifiSearchListener != null) {
                            wifiSearchListener.onWifiSearchSuccess();
                        }

                        // This marks the Wi-Fi read as done, but this path does not call
                        // checkCancelWaiting, so completion is only rechecked on the next success
                        // reply.
                        isGetWifiInfo = true;
                    }
                }
            });

        }

        public void onCameraCommandSuccess(IpCamCmdEnum command, Object data) {
            mLog.d(TAG, "onCameraCommandSuccess(), cmd= " + command.toString());

            // Each FETCH_* case sets the flag its fetch method cleared, while the other cases log
            // or start side effects. Every case except CHECKOUT_ADMIN goes on to the completion
            // check.
            switch (command) {
                case SET_SECURITYCODE:
                    // Uses the code saved by setSecurityCode to update the gateway's record of the
                    // camera.
                    updateCamera();
                    break;
                case CHECK_ADMIN_PASSWORD:
                    if (mCheckPWDListener != null) {
                        mCheckPWDListener.onCheckSuccess();
                    }
                    break;
                case CHECKOUT_ADMIN:
                    mLog.w(TAG, "CHECKOUT_ADMIN");
                    // Returns instead of breaking, so this reply never reaches checkCancelWaiting.
                    return;
                case FETCH_DEVICEINFO:
                    isGetDeviceInfo = true;
                    break;
                case FETCH_LISTWIFI:
                    if (wifiSearchListener != null) {
                        wifiSearchListener.onWifiSearchSuccess();
                    }
                    isGetWifiInfo = true;
                    break;
                case FETCH_TIMEZONE:
                    isGetTimezoneInfo = true;
                    break;
                case FETCH_VIDEOPARAM:
                    isGetVideoParameters = true;
                    break;
                case FETCH_MOTIONDETECT:
                    isGetMotionDetectInfo = true;
                    break;
                case FETCH_SENSOR_LIST:
                    mLog.d(TAG, "FETCH_SENSOR_LIST()");
                    break;
                case FETCH_SDCARDOVERWRITE:
                    isGetSDCardOverwrite = true;
                    break;
                case FETCH_SIREN_ARM_SETTING:
                    isGetSirenArmSetting = true;
                    break;
                default:
                    break;
            }
            checkCancelWaiting();
        }

        public void onFirstVideoFrame() {

        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum status) {
        }

        @Override
        public void onRecordStatudChange(CamRecordStatusEnum status) {
        }

        @Override
        public void onDisconnect(GeneralResultEnum error) {
        }
    }

    public interface FetchSettingListener {
        void onFetchSettingBegin();

        void onFetchSettingSuccess();

        void onFetchSettingFail();
    }

    public interface FormatListener {
        void onFormatSuccess();

        void onFormatFail(GeneralResultEnum error);
    }

    public interface CheckAdminPasswordListener {
        void onCheckSuccess();

        void onCheckFail(GeneralResultEnum error);
    }

    public interface RVDPStatusListener {

        void onFetchRVDPDoorbellStatus();

        void onFetchRVDPDoorbellMelody();
    }

    public interface WifiSearchListener {
        void onWifiSearchSuccess();
    }

    public void setCheckPWDListener(CheckAdminPasswordListener l) {
        mCheckPWDListener = l;
    }

    /**
     * Without an API the check fails at once with CMD_FAIL; with one, the result arrives later
     * through a CHECK_ADMIN_PASSWORD success or failure reply.
     */
    public void checkAdminPassword(String pwd) {
        if (mCamApi != null) {
            mCamApi.checkAdminPassword(pwd);
        } else if (mCheckPWDListener != null) {
            mCheckPWDListener.onCheckFail(GeneralResultEnum.CMD_FAIL);
        }
    }

    public void unlockAdminPassword() {
        if (mCamApi != null) {
            // The check listener is dropped first, so results of earlier password checks that
            // arrive afterwards reach no one.
            mCheckPWDListener = null;
            mCamApi.unlockAdminPassword();
        }
    }

    /**
     * Each of these getters returns a string array from app resources; only getDetectLevelStrings
     * and getMotionDetectStrings depend on camera state.
     */
    public String[] getVideoQualityStrings() {
        return activity.getResources().getStringArray(R.array.video_quality_gm_new2);
    }

    public String[] getRVDPMelodyTrackStrings() {
        return activity.getResources().getStringArray(R.array.melody_tracks);
    }

    public String[] getRVDPMelodyVolumnStrings() {
        return activity.getResources().getStringArray(R.array.melody_volume);
    }

    public String[] getOutDoorSpeakerVolumnStrings() {
        return activity.getResources().getStringArray(R.array.doorbell_speaker_volume);
    }

    public String[] getExtensionDoorbellStrings() {
        return activity.getResources().getStringArray(R.array.extension_doorbell);
    }

    public String[] getUnLockDurationStrings() {
        return activity.getResources().getStringArray(R.array.unlock_duration);
    }

    public String[] getArmSettingVolumeStrings() {
        return activity.getResources().getStringArray(R.array.siren_volume_from_app2CamPlus);
    }

    public String[] getArmSettingDurationStrings() {
        return activity.getResources().getStringArray(R.array.siren_during_from_app2CamPlus);
    }

    /**
     * Sensitivity types 1 and 2 select different arrays; any other type returns null, which
     * callers must handle.
     */
    public String[] getDetectLevelStrings() {
        if (mCamApi.getMotionSensitivityType() == 1)
            return activity.getResources().getStringArray(R.array.motion_detection);
        else if (mCamApi.getMotionSensitivityType() == 2)
            return activity.getResources().getStringArray(R.array.motion_detection_gm);
        else
            return null;
    }

    /**
     * Sends the change, starts the loading state and re-reads the value, like most setters below;
     * the re-read's success reply ends loading through checkCancelWaiting.
     */
    public void setTimezone(String tz, boolean useDST) {
        mLog.d(TAG, "setTimezone(), " + tz);
        JswTimezoneInfo tzInfo = new JswTimezoneInfo(tz, useDST);

        if (mCamApi != null) {
            mCamApi.setTimeZoneInfo(tzInfo);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getTimezoneInfo();
    }

    public void setVideoQuality(int val) {
        if (mCamApi != null) {
            mCamApi.setVideoQuality(val);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getVideoParam();
    }

    public void setVideoBrightness(int val) {
        if (mCamApi != null) {
            mCamApi.setVideoBrightness(val);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getVideoParam();
    }

    public void setVideoOrientation(int val) {
        if (mCamApi != null) {
            mCamApi.setVideoOrientation(val);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getVideoParam();
    }

    public void setVideoEnvirionment(int val) {
        if (mCamApi != null) {
            mCamApi.setVideoEnvironment(val);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getVideoParam();
    }

    public void setSDCardOverwrite(boolean val) {
        if (mCamApi != null) {
            mCamApi.setSDCardOverwrite(val);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getSDCardOverwrite();
    }

    /**
     * Returns null with no API; detect type 3 uses detect_mode, and every other type uses
     * detect_mode2.
     */
    public String[] getMotionDetectStrings() {
        if (mCamApi == null) {
            return null;
        }
        String[] detectArray = null;

        if (mCamApi.getMotionDetectType() == 3) {
            detectArray = activity.getResources().getStringArray(R.array.detect_mode);
        } else {
            detectArray = activity.getResources().getStringArray(R.array.detect_mode2);
        }

        return detectArray;
    }

    public void setMotionDetectMode(int index) {
        if (mCamApi != null) {
            mCamApi.setMotionDetectMode(index);
        }

        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }

        getDetectMode();
    }

    /**
     * Unlike setMotionDetectMode this raises no onFetchSettingBegin, yet the re-read still clears
     * isGetMotionDetectInfo and its reply can fire onFetchSettingSuccess.
     */
    public void setModtionDetectLevel(int index) {
        if (mCamApi != null) {
            mCamApi.setMotionDetectLevel(index);
        }

        getDetectMode();
    }

    public void setMotionSensitivity(int type, int val) {
        mLog.d(TAG, "setMotionSensitivity(), " + type + " " + val);
        if (mCamApi != null) {
            mCamApi.setMotionSensitivity(type, val);
        }

        getDetectMode();
    }

    public void setAdminPassword(String oldPwd, String pwd) {
        if (mCamApi != null) {
            mCamApi.setAdminPassword(oldPwd, pwd);
        }
    }

    /**
     * Held until the SET_SECURITYCODE success reply, where updateCamera needs the new code; it is
     * saved even when no API is present.
     */
    private String newCodeSave = "";

    public void setSecurityCode(String oldCode, String code) {
        newCodeSave = code;
        if (mCamApi != null) {
            mCamApi.setSecurityCode(oldCode, code);
        }
    }

    public void formatSDCard() {
        if (mCamApi != null) {
            mCamApi.formatSDCard();
        }
    }

    private void updateCamera() {
        // store the new security code in the gateway's copy of the camera
        mLog.d(TAG, "updateCamera()");
        // The new sub-device copies every field passed from mCamera except the security code,
        // which comes from newCodeSave; the mCamera field itself is not reassigned.
        IJswSubDevice newCamera = SubDeviceFactory.createSubDeviceIpCam(
                mCamera.getName(),
                mCamera.getLocation(),
                mCamera.getSerialId(),
                mCamera.getCamDid(),
                newCodeSave,
                mCamera.isInArmList(),
                mCamera.isInPartArmList(),
                mCamera.isInPanicList(),
                mCamera.isInRecordList(),
                mCamera.isIn24h_AlarmList());
        // Hands the rebuilt device to the gateway held by DeviceMaster.
        DeviceMaster.gatewayMaster.getGateway().updateSubDevice(newCamera);
    }

    /**
     * Only raises the loading callback and sends no request, so nothing started here ends it.
     */
    public void showLoading() {
        if (mListener != null) {
            mListener.onFetchSettingBegin();
        }
    }

    private WifiSearchListener wifiSearchListener = null;

    /**
     * The listener is stored before fetching so the FETCH_LISTWIFI reply, success or failure, can
     * reach it. It stays set afterwards, so Wi-Fi replies from getSettings also notify it.
     */
    public void searchWifi(WifiSearchListener listener) {
        wifiSearchListener = listener;
        getWifiInfo(true);
    }

    public void setWifiInfo(JswWifiInfo wifiInfo) {
        // A null Wi-Fi info is dropped without any callback.
        if (mCamApi != null && wifiInfo != null) {
            mCamApi.setWifiInfo(wifiInfo);
        }
    }

    public void setOutdoorbellEnable(boolean enable) {
        if (mCamApi != null) {
            mCamApi.setRVDPDoorbellEnable(enable);
        }
    }

    /**
     * These doorbell fetches touch none of the completion flags.
     */
    public void fetchRVDPDoorbellIsEnable() {
        if (mCamApi != null) {
            mCamApi.fetchRVDPDoorbellIsEnable();
        }
    }

    public void fetchRVDPMelodySettings() {
        if (mCamApi != null) {
            mCamApi.fetchMelodySetting();
        }
    }

    public void fetchDoorbellSpeakerVolume() {
        if (mCamApi != null) {
            mCamApi.fetchDoorbellSpeakerVolume();
        }
    }

    public void fetchExtensionDoorbellFunctions() {
        if (mCamApi != null) {
            mCamApi.fetchExtensionDoorbellFunctions();
        }
    }

    /**
     * Clears the siren flag so that, on siren-capable models, checkCancelWaiting waits for the
     * FETCH_SIREN_ARM_SETTING reply before reporting success.
     */
    public void fetchSirenArmSetting() {
        if (mCamApi != null) {
            mLog.d(TAG, "fetchArmSetting()");
            isGetSirenArmSetting = false;
            mCamApi.fetchArmSetting();
        }
    }
}
