/*
 * Builds the advanced settings screen for one camera as titled groups of cards and fills each
 * card's right-hand text once the camera's settings have been fetched. initSubLayout sets up the
 * action bar, then takes the shared CameraSettingHandler and its camera API and starts the fetch,
 * then builds the layout; the layout step reads mCamApi's model capabilities, so it must come
 * after the handler step. The fetch listener moves each callback onto the UI thread. A begin
 * callback shows a loading dialog, a success callback dismisses it and runs updateUI, and a
 * failure callback dismisses it and leaves the screen. Formatting the SD card and firmware updates
 * each go through a confirmation dialog first.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.fenvarel.camera.p2pcamera.SettingAdvancedHelper;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

public class AdvanceCameraSettingMainFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * Joins the simple class name with this instance's hash code in hex, so log lines from two
     * instances of the fragment can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Obtained from CameraSettingHandler.getInstance() in initCameraHandler and used for fetching,
     * for the display string arrays, and in onPause and onDestroy.
     */
    private CameraSettingHandler mCameraSettingHandler;
    private IJswSubDevice mCamera;
    private IJswSubDeviceIpCamApi mCamApi;
    /**
     * One listener instance is created with the fragment and handed to getSettings in
     * initCameraHandler; onPause calls getSettings with null instead.
     */
    private FetchSettingListener mFetchSettingListener = new FetchSettingListener();
    /**
     * Stays null until the first begin callback creates it, which is why both finishing callbacks
     * check for null before dismissing.
     */
    private MProgressDialog loadingView = null;
    /**
     * Set only by the confirm button of the format dialog and read by that dialog's dismiss
     * listener, which uses it to tell a confirmed format from a cancel.
     */
    private boolean isClickFormatSDCard = false;
    /**
     * Shared by the format and firmware-update flows; each flow replaces it with a new dialog from
     * MProgressDialog.getInstance before showing it.
     */
    private MProgressDialog progressDialog;

    //UI component
    UnitViewBundle.CardViewBundle timezoneBundle;
    /**
     * Cards are kept in fields so updateUI can write fetched values into them. The cards made
     * under a capability check (screen orientation, time stamp, sensor setup, melody, relay,
     * siren, motion mask, firmware update) stay null when the model lacks that feature.
     */
    UnitViewBundle.CardViewBundle daylightBundle;
    UnitViewBundle.CardViewBundle videoQualityBundle;
    UnitViewBundle.CardViewBundle environmentBundle;
    UnitViewBundle.CardViewBundle lowlightBundle;
    UnitViewBundle.CardViewBundle screenBundle;
    UnitViewBundle.CardViewBundle timeStampBundle;
    UnitViewBundle.CardViewBundle sensorSetupBundle;
    UnitViewBundle.CardViewBundle wifiBundle;
    UnitViewBundle.CardViewBundle detectBundle;
    UnitViewBundle.CardViewBundle motionMaskBundle;
    UnitViewBundle.CardViewBundle overwriteBundle;
    UnitViewBundle.CardViewBundle devInfoBundle;
    UnitViewBundle.CardViewBundle otaBundle;
    UnitViewBundle.CardViewBundle melodySettingsEnableBundle;
    UnitViewBundle.CardViewBundle melodySettingsNextTrackBundle;
    UnitViewBundle.CardViewBundle melodySettingsNextVolumnBundle;
    UnitViewBundle.CardViewBundle melodySettingsSpeakerVolumnBundle;
    UnitViewBundle.CardViewBundle melodySettingsDoorBellSettingsBundle;
    UnitViewBundle.CardViewBundle melodySettingsDoorUnLockDelayBundle;

    //Siren & Arm
    UnitViewBundle.CardViewBundle armSettingsVolumeBundle;
    UnitViewBundle.CardViewBundle armSettingsDurationBundle;

    private Bundle mBundle;

    /**
     * Creates the fragment and keeps the given bundle in mBundle.
     */
    public static AdvanceCameraSettingMainFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingMainFragment fragment = new AdvanceCameraSettingMainFragment();
        fragment.mBundle = bundle;
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        initCameraHandler();
        inputLayout();
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * Back icon on the left, whose click onActionbarLeftButtonClick forwards to the activity, and
     * the right-hand text view hidden.
     */
    private void setActionBar() {
        actionBar.setTitle(activity.getResources().getString(R.string.camera_advanced_setting));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.getTvRight().setVisibility(View.GONE);
    }

    /**
     * Builds groups top to bottom in display order. Most cards are wired by
     * setBundleAndClickListener with a Keys value and the gateway name. Only the SD-card format
     * card and the firmware-update card get their own click handlers here. Cards shown for every
     * model are always created; the others depend on the model helper's support checks.
     */
    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        UnitViewBundle unitViewBundle1 = getNewUnitView(0, getString(R.string.cameara_security_settings));
        // The two security cards are not kept in fields, so updateUI never writes a value into
        // them.
        setBundleAndClickListener(getNewCardView(0, getString(R.string.camera_password), unitViewBundle1).card, 4148, DeviceMaster.gatewayMaster.getGateway().getName());
        setBundleAndClickListener(getNewCardView(0, getString(R.string.camera_device_security_code), unitViewBundle1).card, 4162, DeviceMaster.gatewayMaster.getGateway().getName());

        UnitViewBundle unitViewBundle2 = getNewUnitView(0, getString(R.string.cameara_timezone_settings));
        timezoneBundle = getNewCardView(0, getString(R.string.camera_timezone), unitViewBundle2);
        // The timezone card shows its own label in the light blue colour as a placeholder until
        // updateTimezoneSettings replaces it with the fetched zone.
        timezoneBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        timezoneBundle.card.setTvRight(getString(R.string.camera_timezone));
        setBundleAndClickListener(timezoneBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_TIMEZONE, DeviceMaster.gatewayMaster.getGateway().getName());
        daylightBundle = getNewCardView(0, getString(R.string.camera_daylightsaving), unitViewBundle2);
        setBundleAndClickListener(daylightBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_DAYLIGHT, DeviceMaster.gatewayMaster.getGateway().getName());

        UnitViewBundle unitViewBundle3 = getNewUnitView(0, getString(R.string.camera_video_settings));
        videoQualityBundle = getNewCardView(0, getString(R.string.cameara_video_quality), unitViewBundle3);
        setBundleAndClickListener(videoQualityBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_VIDEOQUALITY, DeviceMaster.gatewayMaster.getGateway().getName());
        environmentBundle = getNewCardView(0, getString(R.string.cameara_environment_mode), unitViewBundle3);
        setBundleAndClickListener(environmentBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_ENVIRONMENT, DeviceMaster.gatewayMaster.getGateway().getName());
        lowlightBundle = getNewCardView(0, getString(R.string.cameara_low_light_enhancement), unitViewBundle3);
        setBundleAndClickListener(lowlightBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_LOWLIGHT, DeviceMaster.gatewayMaster.getGateway().getName());
        // Each support check here is repeated in updateUI or its helpers before the matching field
        // is touched, because the card exists only when the check passed at build time.
        if (mCamApi.getModelHelper().isSupportScreenOrientation()) {
            screenBundle = getNewCardView(0, getString(R.string.cameara_screen_orientation), unitViewBundle3);
            setBundleAndClickListener(screenBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_ORIENTATION, DeviceMaster.gatewayMaster.getGateway().getName());
        }
        // The time stamp card is created but has no update method in updateUI, so its right-hand
        // text is not filled from fetched values.
        if (mCamApi.getModelHelper().isSupportTimeStamp()) {
            timeStampBundle = getNewCardView(0, getString(R.string.txtTimeStamp), unitViewBundle3);
            setBundleAndClickListener(timeStampBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_TIME_STAMP, DeviceMaster.gatewayMaster.getGateway().getName());
        }

        if (mCamApi.getModelHelper().isSupportSensorSetup()) {
            UnitViewBundle unitViewBundle4 = getNewUnitView(0, getString(R.string.camera_component_settings));
            sensorSetupBundle = getNewCardView(0, getString(R.string.cameara_sensor_setup_settings), unitViewBundle4);
            setBundleAndClickListener(sensorSetupBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_LIST, DeviceMaster.gatewayMaster.getGateway().getName());
        }

        // The relay group below is built inside this branch as well, so the external doorbell and
        // door unlock delay cards exist only on models that support melody.
        if (mCamApi.getModelHelper().isSupportMelody()) {
            UnitViewBundle unitViewMelodySettings = getNewUnitView(0, getString(R.string.cameara_melody_settings));
            melodySettingsEnableBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_OutdoorBellEnable), unitViewMelodySettings);
            setBundleAndClickListener(melodySettingsEnableBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_IS_ENABLE, DeviceMaster.gatewayMaster.getGateway().getName());
            melodySettingsNextTrackBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_NextTrack), unitViewMelodySettings);
            setBundleAndClickListener(melodySettingsNextTrackBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_TRACKS, DeviceMaster.gatewayMaster.getGateway().getName());
            melodySettingsNextVolumnBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_NextVolume), unitViewMelodySettings);
            setBundleAndClickListener(melodySettingsNextVolumnBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_VOLUMN, DeviceMaster.gatewayMaster.getGateway().getName());
            melodySettingsSpeakerVolumnBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_doorbell_speaker_volume), unitViewMelodySettings);
            setBundleAndClickListener(melodySettingsSpeakerVolumnBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_SPEAKER_VOLUMN, DeviceMaster.gatewayMaster.getGateway().getName());
            UnitViewBundle unitViewRelaySettings = getNewUnitView(0, getString(R.string.relay_settings));
            melodySettingsDoorBellSettingsBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_doorbell_external_doorbell), unitViewRelaySettings);
            setBundleAndClickListener(melodySettingsDoorBellSettingsBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_DOOR_BELL_SETTING, DeviceMaster.gatewayMaster.getGateway().getName());
            melodySettingsDoorUnLockDelayBundle = getNewCardView(0, getString(R.string.cameara_melody_settings_door_unlock_delay), unitViewRelaySettings);
            setBundleAndClickListener(melodySettingsDoorUnLockDelayBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_DOOR_UNLOCK_DELAY, DeviceMaster.gatewayMaster.getGateway().getName());
        }

        if (mCamApi.getModelHelper().isSupportSirenAlarm()) {
            UnitViewBundle unitViewArmSetting = getNewUnitView(0, getString(R.string.cameara_siren_arm_settings));
            armSettingsVolumeBundle = getNewCardView(0, getString(R.string.cameara_siren_arm_settings_siren_volume), unitViewArmSetting);
            setBundleAndClickListener(armSettingsVolumeBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_SIREN_ARM_SETTING_VOLUME, DeviceMaster.gatewayMaster.getGateway().getName());
            armSettingsDurationBundle = getNewCardView(0, getString(R.string.cameara_siren_arm_settings_siren_duration), unitViewArmSetting);
            setBundleAndClickListener(armSettingsDurationBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_SIREN_ARM_SETTING_DURATION, DeviceMaster.gatewayMaster.getGateway().getName());
        }

        UnitViewBundle unitViewBundle5 = getNewUnitView(0, getString(R.string.cameara_wifi_setting));
        wifiBundle = getNewCardView(0, getString(R.string.cameara_wifi), unitViewBundle5);
        // Shows the fetching text until updateWiFiSetting writes the connected SSID, or an empty
        // string when no network is reported.
        wifiBundle.card.setTvRight(activity.getString(R.string.camera_advanced_settings_fetching));
        setBundleAndClickListener(wifiBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_WIFI, DeviceMaster.gatewayMaster.getGateway().getName());
        // Adds explanatory text under the WiFi group.
        getUnitViewToExplain(0, this.getString(R.string.cameara_wifi_guide));

        UnitViewBundle unitViewBundle6 = getNewUnitView(0, getString(R.string.cameara_motion_settings));
        detectBundle = getNewCardView(0, getString(R.string.cameara_detect_mode), unitViewBundle6);
        setBundleAndClickListener(detectBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_DETECT, DeviceMaster.gatewayMaster.getGateway().getName());

        if (mCamApi.getModelHelper().isSupportMotionMask()) {
            motionMaskBundle = getNewCardView(0, getString(R.string.camera_advanced_setting_item_title_motion_mask), unitViewBundle6);
            setBundleAndClickListener(motionMaskBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_MOTION_MASKING, DeviceMaster.gatewayMaster.getGateway().getName());
        }

        UnitViewBundle unitViewBundle7 = getNewUnitView(0, getString(R.string.cameara_sdcard_settings));
        // The format card is not kept in a field and not passed to setBundleAndClickListener; its
        // click goes straight to the confirmation dialog.
        UnitViewBundle.CardViewBundle cardViewBundle14 = getNewCardView(0, getString(R.string.cameara_sdcard_format), unitViewBundle7);
        cardViewBundle14.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmFormatDialog();
            }
        });
        overwriteBundle = getNewCardView(0, getString(R.string.cameara_sdcard_overwrite), unitViewBundle7);
        setBundleAndClickListener(overwriteBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_OVERWRITE, DeviceMaster.gatewayMaster.getGateway().getName());
        getUnitViewToExplain(0, this.getString(R.string.cameara_sdcard_guide));

        // A group with a single-space title holds the device information card and, when offered,
        // the firmware-update card.
        UnitViewBundle unitViewBundle8 = getNewUnitView(0, " ");
        devInfoBundle = getNewCardView(0, getString(R.string.cameara_device_information), unitViewBundle8);
        setBundleAndClickListener(devInfoBundle.card, Keys.VALUE_TO_ADVANCE_CAMERA_DEVINFO, DeviceMaster.gatewayMaster.getGateway().getName());

        // Checked once while building, so the firmware-update card appears only if an upgrade was
        // already flagged when the screen was created; updateUI checks the flag again before
        // filling it.
        if (mCamApi.getDevInfo().firmwareNeedUpgrade()) {
            otaBundle = getNewCardView(0, getString(R.string.txtUpdateFW), unitViewBundle8);
            otaBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmOTADialog();
                }
            });
        }

        // A final group with a blank title and no cards closes the list.
        getNewUnitView(0, " ");
    }

    /**
     * When getInstance returns null, mCamera and mCamApi stay unassigned and no fetch is started.
     * Otherwise the general fetch starts first with this fragment's listener, followed by the
     * model-specific fetches. Those calls take no listener here.
     */
    private void initCameraHandler() {
        mCameraSettingHandler = CameraSettingHandler.getInstance();
        if (null != mCameraSettingHandler) {
            mLog.d(TAG, "initCameraHandler()");
            mCamera = mCameraSettingHandler.getCamera();
            mCamApi = mCameraSettingHandler.getCamApi();
            mCameraSettingHandler.getSettings(mFetchSettingListener);
            if (mCamApi.getModelHelper().isSupportMelody()){
                mCameraSettingHandler.fetchRVDPMelodySettings();
                mCameraSettingHandler.fetchRVDPDoorbellIsEnable();
                mCameraSettingHandler.fetchDoorbellSpeakerVolume();
                mCameraSettingHandler.fetchExtensionDoorbellFunctions();
            }
            if (mCamApi.getModelHelper().isSupportSirenAlarm()) {
                mCameraSettingHandler.fetchSirenArmSetting();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        mLog.d(TAG, "onBackPressed()");
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls getSettings again, this time passing null instead of mFetchSettingListener.
        mCameraSettingHandler.getSettings(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); uses mCameraSettingHandler without a null check, unlike
        // initCameraHandler.
        mCameraSettingHandler.unlockAdminPassword();
    }

    /**
     * Adapts the handler's fetch callbacks to this screen. Each callback posts its work with
     * runOnUiThread, so dialogs and card views are touched on the UI thread whichever thread calls
     * it.
     */
    private class FetchSettingListener implements CameraSettingHandler.FetchSettingListener {

        @Override
        public void onFetchSettingSuccess() {
            mLog.d(TAG, "onFetchSettingSuccess()");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A success can arrive before any begin callback has created the dialog, so
                    // the dismiss only runs when one exists.
                    if (null != loadingView) {
                        loadingView.dismiss();
                    }
                    updateUI();
                }
            });
        }

        @Override
        public void onFetchSettingFail() {
            mLog.d(TAG, "onFetchSettingFail()");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingView) {
                        loadingView.dismiss();
                    }
                    // On a failed fetch the screen is left rather than shown with placeholder
                    // values.
                    activity.onBackPressed();
                }
            });
        }

        @Override
        public void onFetchSettingBegin() {
            mLog.d(TAG, "onFetchSettingBegin()");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        }
    }

    /**
     * Each call replaces loadingView with the instance getInstance returns, so the finishing
     * callbacks dismiss only the most recently shown dialog.
     */
    private void showLoadingDialog() {
        mLog.d(TAG, "showLoadingDialog()");
        loadingView = MProgressDialog.getInstance(activity,
                activity.getResources().getString(R.string.cameara_loading),
                activity.getResources().getString(R.string.cameara_loading),
                false, true, 30);
        loadingView.show();
    }

    /**
     * Fills the cards in the same group order as inputLayout. The firmware row needs both the card
     * to exist and the upgrade flag to still be set. The melody and siren updates are gated by the
     * same support checks that created their cards. Sensor setup, time stamp and motion mask cards
     * are not updated here.
     */
    private void updateUI() {
        mLog.d(TAG, "updateUI()");
        if (mCameraSettingHandler != null) {
            updateTimezoneSettings();
            updateVideoSettings();
            updateWiFiSetting();
            updateMotionDetectSettings();
            updateSDCardSettings();
            updateDeviceInformation();
            if (otaBundle != null && mCamApi.getDevInfo().firmwareNeedUpgrade()) {
                updateOTAInformation();
            }
            if (mCamApi.getModelHelper().isSupportMelody()){
                updateMelodyEnable();
                updateMelodySettings();
                updateOutDoorSpeakerVolumn();
                updateExtensionDoorbellFunctions();
            }
            if (mCamApi.getModelHelper().isSupportSirenAlarm()) {
                updateSirenArmSetting();
            }
        }
    }

    /**
     * Writes the timezone text and the daylight saving state as the enable or disable string, both
     * in the light blue colour.
     */
    private void updateTimezoneSettings() {
        timezoneBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        timezoneBundle.card.setTvRight(getTimeZoneString());
        String daylightSavingStr = this.getString(mCamApi.getDayLightSaving() ?
                R.string.camera_enable : R.string.camera_disable);
        daylightBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        daylightBundle.card.setTvRight(daylightSavingStr);
    }

    private void updateVideoSettings() {
        // The device's video quality value is used directly as an index into the handler's string
        // array, so it must lie within that array's bounds.
        String qualityStr = mCameraSettingHandler.getVideoQualityStrings()[mCamApi.getVideoQuality()];
        videoQualityBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        videoQualityBundle.card.setTvRight(qualityStr);
        String[] arrayEnvronment = activity.getResources().getStringArray(R.array.environment_mode);
        environmentBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        // Environment mode, flip and brightness values likewise index string-array resources
        // directly; for example an environment value of 1 shows the second entry of
        // R.array.environment_mode.
        environmentBundle.card.setTvRight(arrayEnvronment[mCamApi.getEnvironment()]);
        // screenBundle exists only when this same check passed in inputLayout.
        if (mCamApi.getModelHelper().isSupportScreenOrientation()) {
            String[] screenFlipStr = activity.getResources().getStringArray(R.array.video_flip);
            screenBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
            screenBundle.card.setTvRight(screenFlipStr[mCamApi.getVideoFlip()]);
        }
        String[] brightnessStr = activity.getResources().getStringArray(R.array.video_brightness);
        lowlightBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        lowlightBundle.card.setTvRight(brightnessStr[mCamApi.getVideoBrightness()]);
    }

    private void updateWiFiSetting() {
        wifiBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        // getConnectedWiFi is called twice: once to test for null and once to read the SSID.
        wifiBundle.card.setTvRight(mCamApi.getConnectedWiFi() == null ? "" :
                mCamApi.getConnectedWiFi().getSSID());
    }

    private void updateMotionDetectSettings() {
        detectBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        detectBundle.card.setTvRight(getDetectModeString());
    }

    /**
     * Shows the auto-delete recording flag as enable or disable on the overwrite card.
     */
    private void updateSDCardSettings() {
        String autoDelStr = this.getString(mCamApi.isAutoDelRec() ?
                R.string.camera_enable : R.string.camera_disable);
        overwriteBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        overwriteBundle.card.setTvRight(autoDelStr);
    }

    private void updateDeviceInformation() {
        devInfoBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        devInfoBundle.card.setTvRight(getDeviceInfo());
    }

    /**
     * Shows the firmware version offered by the server, the same value the confirmation dialog
     * lists as the new version.
     */
    private void updateOTAInformation() {
        otaBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        otaBundle.card.setTvRight(mCamApi.getDevInfo().getServerFwVersion());
    }

    private void updateMelodyEnable() {
        melodySettingsEnableBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        melodySettingsEnableBundle.card.setTvRight(this.getString(mCamApi.isRVDPDoorbellEnable() ?
                R.string.camera_enable : R.string.camera_disable));
    }

    private void updateMelodySettings() {
        // Track and volume values index the handler's arrays directly, so each must be below its
        // array's length.
        String[] arrayNextTrack = mCameraSettingHandler.getRVDPMelodyTrackStrings();
        melodySettingsNextTrackBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        melodySettingsNextTrackBundle.card.setTvRight(arrayNextTrack[mCamApi.getMelodyTrack()]);
        String[] arrayNextVolumn = mCameraSettingHandler.getRVDPMelodyVolumnStrings();
        melodySettingsNextVolumnBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        melodySettingsNextVolumnBundle.card.setTvRight(arrayNextVolumn[mCamApi.getMelodyVolume()]);
    }

    private void updateOutDoorSpeakerVolumn() {
        String[] arrayOutDoorSpeaker = mCameraSettingHandler.getOutDoorSpeakerVolumnStrings();
        melodySettingsSpeakerVolumnBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        // Device values 0, 1, 2 map to list positions 3, 2, 1; any other value to 0
        int volumePosition = 0;
        int value = mCamApi.getOutSpeakerVolume();
        if (value == 0) {
            volumePosition = 3;
        } else if (value == 1) {
            volumePosition = 2;
        } else if (value == 2) {
            volumePosition = 1;
        }
        // The lookup cannot go out of bounds on a device value outside 0 to 2 because those fall
        // back to position 0, but the array must hold at least four entries.
        melodySettingsSpeakerVolumnBundle.card.setTvRight(arrayOutDoorSpeaker[volumePosition]);
    }

    private void updateExtensionDoorbellFunctions() {
        String[] doorbellTitles = mCameraSettingHandler.getExtensionDoorbellStrings();
        melodySettingsDoorBellSettingsBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        // The doorbell card reads relay value "Third" and the unlock delay card reads relay value
        // "First", each as a direct index into its own handler array.
        melodySettingsDoorBellSettingsBundle.card.setTvRight(doorbellTitles[mCamApi.getExtensionDoorbellRelayThird()]);
        String[] unlockTimeTitles = mCameraSettingHandler.getUnLockDurationStrings();
        melodySettingsDoorUnLockDelayBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        melodySettingsDoorUnLockDelayBundle.card.setTvRight(unlockTimeTitles[mCamApi.getExtensionDoorbellRelayFirst()]);
    }

    private void updateSirenArmSetting() {
        mLog.w(TAG, "updateSirenArmSetting()");
        String[] volumeTitle = mCameraSettingHandler.getArmSettingVolumeStrings();
        armSettingsVolumeBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        // Siren volume and duration come back as positions, used directly as indexes into the
        // handler's arrays.
        armSettingsVolumeBundle.card.setTvRight(volumeTitle[mCamApi.getSirenVolumePosition()]);
        String[] durationTitle = mCameraSettingHandler.getArmSettingDurationStrings();
        armSettingsDurationBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        armSettingsDurationBundle.card.setTvRight(durationTitle[mCamApi.getSirenDuringPosition()]);
    }

    /**
     * The positive button carries the cancel label and only dismisses. The negative button carries
     * the confirm label and starts formatting. The dismiss listener runs after either one and
     * leaves the screen only after a confirm.
     */
    private void showConfirmFormatDialog() {
        mLog.d(TAG, "showConfirmFormatDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.cameara_format_tip));
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the dismiss so the dismiss listener sees it and goes back once
                // formatting has been started.
                isClickFormatSDCard = true;
                dialog.dismiss();
                CameraSettingHandler cameraSettingHandler = CameraSettingHandler.getInstance();
                if (null != cameraSettingHandler) {
                    mLog.d(TAG, "Start SD Card Formatting...");
                    // The progress dialog is shown before formatSDCard is called. It is created
                    // only when a handler instance exists; the flag above is set either way.
                    progressDialog = MProgressDialog.getInstance(activity,
                            activity.getResources().getString(R.string.cameara_formating),
                            activity.getResources().getString(R.string.cameara_formating),
                            false, true, 10);
                    progressDialog.show();
                    cameraSettingHandler.formatSDCard();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reset before navigating so that any later dismiss does not trigger a second back
                // press.
                if (isClickFormatSDCard) {
                    isClickFormatSDCard = false;
                    activity.onBackPressed();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the message from the server's firmware version and the device's current version,
     * separated by line breaks, with the warning and continue prompt after a blank line.
     */
    private void showConfirmOTADialog() {
        mLog.d(TAG, "showConfirmOTADialog()");
        String str = "";
        str += this.getText(R.string.FWInfo) + "\n";
        str += this.getText(R.string.NewVersion) + mCamApi.getDevInfo().getServerFwVersion() + "\n";
        str += this.getText(R.string.DeviceVersion) + mCamApi.getDevInfo().getFWVersion() + "\n\n";
        str += this.getText(R.string.upgradeFwWarning) + "\n\n";
        str += this.getText(R.string.PressOKToContinue);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(str);
        builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CameraSettingHandler cameraSettingHandler = CameraSettingHandler.getInstance();
                if (null != cameraSettingHandler) {
                    mLog.d(TAG, "Start Over the Air Updating...");
                    progressDialog = MProgressDialog.getInstance(activity,
                            activity.getResources().getString(R.string.txtUpdateFW),
                            activity.getResources().getString(R.string.txtUpdateFW),
                            false, true, 10);
                    progressDialog.show();
                    // The update is started and the screen is left at once, without waiting for
                    // any result in this method.
                    mCamApi.updateNewFirmwareOnOTA();
                    activity.onBackPressed();
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns null when there is no camera API. Otherwise it looks up the timezone index in the
     * helper's timezone items through parseIndexString, then passes that text to
     * parseDayLightSavingUTC with the flag set to true.
     */
    private String getTimeZoneString() {
        if (mCamApi == null) {
            return null;
        }
        return SettingAdvancedHelper.parseDayLightSavingUTC(parseIndexString(
                mCamApi.getTimeZoneIndex(), SettingAdvancedHelper.mTimeZoneAdapterItems), true);
    }

    /**
     * Uses the model's own list of detect modes, so the same index can show different text on
     * different models.
     */
    private String getDetectModeString() {
        if (mCamApi == null) {
            return null;
        }
        return parseIndexString(mCamApi.getDetectModeIndex(),
                mCamApi.getModelHelper().getDetectModesList());
    }

    /**
     * The device information card shows only the current firmware version.
     */
    private String getDeviceInfo() {
        if (mCamApi == null) {
            return null;
        }
        return mCamApi.getDevInfo().getFWVersion();
    }

    /**
     * Converts a fetched index to display text. For a negative index, such as -1, it returns the
     * fetching text. An index inside the array, for example 2 with five items, returns arrays[2].
     * An index at or past the end, such as 5 with five items, returns null. arrays must not be
     * null whenever the index is zero or more.
     */
    private String parseIndexString(int index, String[] arrays) {
        if (index < 0) {
            return activity.getString(R.string.camera_advanced_settings_fetching);
        }
        if (index < arrays.length) {
            return arrays[index];
        }
        return null;
    }
}
