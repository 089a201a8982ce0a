/*
 * Builds the edit screen for one IP camera sub-device, with a name field, a read-only device ID, a
 * password field, an optional advanced-settings card and a room picker. setVirtualData clears the
 * container and rebuilds every card from the cached device list. The edited name, password and
 * room live in fields, so they survive the rebuilds that room selection and unlockAdminPassword
 * trigger. Save builds a new sub-device from those edits plus the camera's current list flags and
 * hands it to the gateway. A two-second timer recolors the advanced card when the connection state
 * changes, and opening advanced settings first needs an admin password check through
 * CameraSettingHandler.
 */
package valrario.abus.com.valrario.manage_components;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.Timer;
import java.util.TimerTask;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.advance_camera_setting.CameraSettingHandler;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.PasswordInputFilter;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

/**
 * Sub-screen built through getInstance, after which UnitViewFragment's initSubLayout hook does the
 * actual setup; it shares actionBar, main, activity and subFragmentListener with the base class.
 */
public class ComponentCameraFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true);
    /**
     * Appending the identity hash lets log lines from two instances of this fragment be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Set only by getInstance and not stored as fragment arguments; setVirtualData reads the
     * "name" and "subSerialid" keys from it.
     */
    private Bundle mBundle;
    private IJswSubDevice mCamera;
    private IJswSubDeviceIpCamApi mCamApi;

    private String devLocation;
    private String devName;
    private String devPassword;
    /**
     * Once true, rebuilds keep the typed password instead of reloading the camera's stored one.
     */
    private boolean isPasswordEdited = false;
    /**
     * Index into both Constant.roomsName and Constant.roomsIcon; it is turned into a room string
     * only when saving.
     */
    int iconIndex;
    /**
     * Timer period in milliseconds, so the connection state is polled every two seconds.
     */
    private final int uiUpdatePeriods = 2000;
    private UnitViewBundle.CardViewBundle advancedBundle;
    /**
     * True for the fixed list of model numbers checked in setVirtualData; for those models
     * advancedBundle is never created, and every use of it is guarded by this flag.
     */
    boolean isSpecialModel;
    /**
     * Kept as a field so onDestroy can compare identity before clearing the static room-selection
     * hook.
     */
    private SelectRoomIconListener mSelectRoomIconListener = new SelectRoomIconListener();
    private CheckAdminPasswordListener mCheckAdminPasswordListener = new CheckAdminPasswordListener();
    /**
     * The admin password dialog currently shown; the check callbacks dismiss it and set it back to
     * null.
     */
    private AlertDialog authPwdDlg = null;

    /**
     * Null while no timer runs; createTimer starts one only in that state.
     */
    private Timer timer = null;

    public static ComponentCameraFragment getInstance(Bundle bundle) {
        ComponentCameraFragment instance = new ComponentCameraFragment();
        instance.mBundle = bundle;
        return instance;
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();

        // The hook is a single static slot, so only the most recently registered screen receives
        // room selections.
        SelectRoomIconFragment.iSelectIcon = mSelectRoomIconListener;

        setVirtualData();

        createTimer();
    }

    private void setActionBar() {
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.IPCAM, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no camera matched the serial ID, nothing is saved but the screen still
                // closes.
                if (mCamera != null) {
                    mLog.i(TAG, "onClick(), save Ipcam= " + mCamera.getCamDid());
                    String room = Tools.toRoomString(iconIndex);
                    // The camera is disconnected only when the password differs from the stored
                    // one and it is currently connected; an unchanged password or an offline
                    // camera skips this.
                    if (!devPassword.equals(mCamera.getCamPassword()) && mCamera.isConnected()) {
                        mLog.i(TAG, "disconnect!, Ipcam= " + mCamera.getCamDid());
                        DeviceMaster.gatewayMaster.getGateway().setIpCamDisconnect(mCamera);
                    }

                    // Name, room and password come from the edits, serial ID and DID from the
                    // existing camera, and the five list flags are copied so the camera keeps its
                    // arm, part-arm, panic, record and 24h memberships.
                    IJswSubDevice sub = SubDeviceFactory.createSubDeviceIpCam(devName, room, mCamera.getSerialId(), mCamera.getCamDid(),
                            devPassword, mCamera.isInArmList(), mCamera.isInPartArmList(), mCamera.isInPanicList(),
                            mCamera.isInRecordList(), mCamera.isIn24h_AlarmList());

                    DeviceMaster.gatewayMaster.getGateway().updateSubDevice(sub);
                }
                activity.onBackPressed();

                try {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Called on init, after a room selection and from unlockAdminPassword; each call removes all
     * views and adds every card again, so card fields such as advancedBundle point at the newest
     * views.
     */
    private void setVirtualData() {
        mLog.i(TAG, "setVirtualData()");
        main.removeAllViews();
        int labelName = 0;
        String name = activity.getResources().getString(R.string.name);
        UnitViewBundle smsBundle = getNewUnitView(labelName, name);
        UnitViewBundle.CardViewBundle nameBundle = getNewCardView(0, mBundle.getString("name"), smsBundle);

        nameBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        nameBundle.card.getTvTitle().setVisibility(View.GONE);
        nameBundle.card.getEditText().setVisibility(View.VISIBLE);
        // Names are capped at 15 characters.
        nameBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        // The bundle name seeds devName only once, so a rebuild shows the edited name.
        if (devName == null) devName = mBundle.getString("name");
        nameBundle.card.getEditText().setText(devName);
        nameBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                devName = s.toString();
            }
        });

        // With no cached list, only the name card is built and the camera fields keep whatever
        // they held before.
        if (DeviceListCache.subDeviceList == null) return;
        for (IJswSubDevice s : DeviceListCache.subDeviceList) {
            // Matches on the serial ID passed in under "subSerialid"; the first match wins.
            if (s.getSerialId() == mBundle.getInt("subSerialid")) {
                mCamera = s;
                mCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(mCamera);
                break;
            }
        }

        UnitViewBundle smsId = getNewUnitView(0, getString(R.string.device_id));
        // Shows the camera's DID as the card title, and its hidden right button leaves the card
        // with no action.
        UnitViewBundle.CardViewBundle info_code = getNewCardView(0, mCamera.getCamDid(), smsId);
        info_code.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        info_code.card.getRightButton().setVisibility(View.INVISIBLE);

        // Security code
        UnitViewBundle smsCodeUnitView = getNewUnitView(0, getString(R.string.camera_device_security_code));
        // Until the user types, the field shows the camera's stored password.
        if (!isPasswordEdited) devPassword = mCamera.getCamPassword();
        UnitViewBundle.CardViewBundle smsCode = getNewCardView(0, "", smsCodeUnitView);
        smsCode.card.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        smsCode.card.getEditText().setText(devPassword);
        // Maximum length comes from an integer resource instead of a literal.
        PasswordInputFilter.putFilter(smsCode.card.getEditText(),
                getResources().getInteger(R.integer.cfg_default_camera_security_code_max_length));
        smsCode.card.getRightButton().setVisibility(View.INVISIBLE);
        smsCode.card.getTvTitle().setVisibility(View.GONE);
        smsCode.card.getEditText().setVisibility(View.VISIBLE);
        smsCode.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                devPassword = s.toString();
                isPasswordEdited = true;
            }
        });

        // Model number read through the camera API's model helper.
        int devModel = mCamApi.getModelHelper().getModel();
        isSpecialModel = (552 == devModel || 553 == devModel
                || 554 == devModel || 555 == devModel
                || 557 == devModel || 556 == devModel
                || 558 == devModel || 559 == devModel);

        // 高级设置
        if (!isSpecialModel) {
            UnitViewBundle advanceUnitView = getNewUnitView(0, getString(R.string.acvanced_settings));
            advancedBundle = getNewCardView(0, getString(R.string.acvanced_settings), advanceUnitView);
        }
        mCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(mCamera);

        if (!isSpecialModel) {
            // Initial color reflects only the connection; updateUI later also requires
            // isSupportAdvanced for blue.
            if (mCamera.isConnected()) {
                advancedBundle.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
            } else {
                advancedBundle.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.abus_gray));
            }
            advancedBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the camera is offline or when its API lacks advanced
                    // support; otherwise a settings handler is created for this camera before the
                    // password prompt appears.
                    if (!mCamera.isConnected()) return;
                    if (mCamApi != null && isSupportAdvanced(mCamApi)) {
                        CameraSettingHandler.createHandler(activity, mCamera, mCamApi);

                        showAdminDialog();
                    }
                }
            });
        }
        int labelLocation = 0;
        String location = activity.getResources().getString(R.string.room);
        UnitViewBundle locationUnitView = getNewUnitView(labelLocation, location);
        if (mCamera != null) {
            // The camera's stored room is used only while devLocation is empty, so a room picked
            // earlier survives rebuilds.
            if (TextUtils.isEmpty(devLocation)) {
                devLocation = Tools.fromRoomString(mCamera.getLocation());
            }
            UnitViewBundle.CardViewBundle locationBundle = getNewCardView(0, devLocation, locationUnitView);
            locationBundle.card.setTvRight(devLocation);
            // Linear search for the room name; with no match iconIndex keeps its previous value,
            // which starts at 0.
            for (int i = 0; i < Constant.roomsName.length; i++) {
                if (Constant.roomsName[i].equals(devLocation)) {
                    iconIndex = i;
                    break;
                }
            }
            locationBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            // Tapping the room card opens the room icon selection screen under this key.
            setBundleAndClickListener(locationBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
        }
    }

    /**
     * Returns false for DWH and DWS models and for camera hubs, and true for every other model.
     */
    private boolean isSupportAdvanced(IJswSubDeviceIpCamApi api) {
        if (api.getDevModel() == DeviceModelEnum.DWH || api.getDevModel() == DeviceModelEnum.DWS) {
            return false;
        }
        return !api.getModelHelper().isCameraHub();
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * The static hook is cleared only while it still holds this fragment's listener, so a
     * registration by a newer screen is left in place.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (SelectRoomIconFragment.iSelectIcon == mSelectRoomIconListener) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    private class SelectRoomIconListener implements SelectRoomIconFragment.ISelectIcon {

        @Override
        public void selectIcon(int newIconIndex) {
            Log.i(TAG, "selectIcon()");
            devLocation = Constant.roomsName[newIconIndex];
            iconIndex = newIconIndex;

            setVirtualData();
        }

        @Override
        public SelectRoomIconFragment.RoomEnum getIconEnum() {
            return SelectRoomIconFragment.RoomEnum.NORMAL;
        }
    }


    private class CheckAdminPasswordListener implements CameraSettingHandler.CheckAdminPasswordListener {

        @Override
        public void onCheckSuccess() {
            mLog.i(TAG, "onCheckSuccess()");
            // Work is posted to the UI thread because it dismisses the dialog and starts
            // navigation.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the proxy check fails, the method returns early and the dialog stays
                    // open.
                    if (Tools.getInstance().gatewayProxyCheck() == false) return;
                    if (authPwdDlg != null) {
                        authPwdDlg.dismiss();
                        authPwdDlg = null;
                    }
                    // The gateway's name, not the camera's, is passed on, and only when non-empty.
                    String name = DeviceMaster.gatewayMaster.getGateway().getName();
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(name)) {
                        bundle.putString("name", name);
                    }

                    // This key tells the parent listener to open the advanced camera main screen.
                    bundle.putInt("subfragment", Keys.VALUE_TO_ADVANCE_CAMERA_MAIN);
                    subFragmentListener.subFragmentBundle(bundle);
                }
            });
        }

        @Override
        public void onCheckFail(GeneralResultEnum error) {
            mLog.i(TAG, "onCheckFail()");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (authPwdDlg != null) {
                        authPwdDlg.dismiss();
                        authPwdDlg = null;
                    }
                    String errorReason = "";
                    // Two known errors map to localized messages; any other result falls back to
                    // the enum's toString.
                    if (error == GeneralResultEnum.WRONG_PASSWORD) {
                        errorReason = activity.getString(R.string.wrong_admin_pwd);
                    } else if (error == GeneralResultEnum.LOCKED_BY_OTHERS) {
                        errorReason = activity.getString(R.string.admin_locked_by_others);
                    } else {
                        errorReason = error.toString();
                    }

                    MessageTools.showToastBlackBG(activity, errorReason);
                }
            });
        }


    };

    /**
     * Builds a dialog from the auth_admin_passwd layout; OK passes the typed password to the
     * current settings handler together with this fragment's listener, and the outcome arrives in
     * CheckAdminPasswordListener.
     */
    private void showAdminDialog() {
        if (authPwdDlg != null) {
            authPwdDlg = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        authPwdDlg = builder.create();
        authPwdDlg.setTitle("      ");
        LayoutInflater inflater = authPwdDlg.getLayoutInflater();
        View adminLayoutView = inflater.inflate(R.layout.auth_admin_passwd, null);
        authPwdDlg.setView(adminLayoutView);

        final EditText edtAdminPassword = (EditText) adminLayoutView.findViewById(R.id.edtAdminPassword);
        Button btnOK = (Button) adminLayoutView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) adminLayoutView.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraSettingHandler mCameraSettingHandler = CameraSettingHandler.getInstance();
                if (mCameraSettingHandler != null) {
                    mCameraSettingHandler.setCheckPWDListener(mCheckAdminPasswordListener);
                    mCameraSettingHandler.checkAdminPassword(edtAdminPassword.getText().toString());
                } else {
                    // With no handler instance, OK just closes the dialog.
                    authPwdDlg.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authPwdDlg.dismiss();
            }
        });

        authPwdDlg.show();
    }

    /**
     * Rebuilds the screen first, then asks the current settings handler, if any, to unlock the
     * admin password.
     */
    public void unlockAdminPassword() {
        mLog.i(TAG, "unlockAdminPassword()");
        setVirtualData();
        CameraSettingHandler mCameraSettingHandler = CameraSettingHandler.getInstance();
        if (mCameraSettingHandler != null) {
            mCameraSettingHandler.unlockAdminPassword();
        }
    }

    private void createTimer() {
        if (timer == null) {
            timer = new Timer();
            // First run is immediate (delay 0), then every uiUpdatePeriods milliseconds.
            timer.schedule(new UpdateAdvancedTask(), 0, uiUpdatePeriods);
        }
    }

    private class UpdateAdvancedTask extends TimerTask {

        @Override
        public void run() {
            updateUI();
        }
    }

    /**
     * Last connection state applied to the card; because it starts false, the first tick repaints
     * only when the camera is connected.
     */
    boolean isConnected = false;

    /**
     * Runs on the timer thread and posts to the UI thread; the card is repainted only when the
     * connection state differs from the last one applied.
     */
    private void updateUI() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null && Tools.getInstance().gatewayProxyCheck()) {
                    IJswSubDeviceIpCamApi ipCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(mCamera);
                    if (isConnected != mCamera.isConnected()) {

                        if (!isSpecialModel) {
                            // Blue needs both a live connection and advanced support from the
                            // freshly fetched API; otherwise gray.
                            if (mCamera.isConnected() && isSupportAdvanced(ipCamApi)) {
                                advancedBundle.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
                            } else {
                                advancedBundle.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.abus_gray));
                            }
                        }
                        isConnected = mCamera.isConnected();
                    }
                }
            }
        });

    }
}
