/*
 * Runs one pairing attempt for a new component and turns the gateway's asynchronous answer into UI
 * on the fragment's own thread. initSubLayout registers this page as the room picker's receiver
 * and PairListener as the gateway listener, then builds the current page. Next checks the name and
 * calls startPair, which raises isPairing, sends the pair request, shows a dialog and schedules a
 * timeout. PairListener only posts messages to msgHandler, whose isPairing check lets the first
 * result close the attempt. When the page is being removed, onDestroyView clears the flag and
 * every queued message.
 */
package valrario.abus.com.valrario.add_component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.manage_components.BottomSettingManageComponentsFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.system.Keys;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.Tools;

/**
 * Add screen for one component of the model in modelEnum. Page 1 takes the name and the room; the
 * action bar's right text pairs it through the gateway. The gateway answers ADD_SUBDEVICE; on
 * success this page and the picker close and the component list reloads. Subclasses only set
 * modelEnum; AddCameraFragment brings its own pages and pairing.
 */
public abstract class AddComponentBasicFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {
    private MLog mLog = new MLog(true, true);
    /**
     * The hex identity hash lets log lines from two instances of the same subclass be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@AddComponentBasicFragment@" + Integer.toHexString(hashCode());

    /**
     * Protected so subclasses can post it. The handler acts on it before the isPairing check, so
     * it closes the page whether or not a pairing runs.
     */
    protected static final int MSG_CANCEL = 200;
    private static final int MSG_PAIR_SUCCESS = 201;
    private static final int MSG_PAIR_FAIL = 202;
    private static final int MSG_PAIR_EXIST = 203;
    private static final int MSG_PAIR_TIMEOUT = 204;
    /**
     * Seconds the gateway waits for the component to be triggered.
     */
    private static final int PAIR_TIMEOUT_SEC = 30;

    /**
     * Static: the latest getInstance call decides it for every instance.
     */
    protected static Bundle bundle;
    /**
     * The power switch page sets no model, so it is the default.
     */
    protected JswSubDeviceModelEnum modelEnum = JswSubDeviceModelEnum.POWER_SWITCH;
    /**
     * 1 shows page1, and any other value shows page2.
     */
    protected int currentPage = 1;
    /**
     * Kept in step with the name field by its TextWatcher, already trimmed.
     */
    protected String deviceName = "";
    /**
     * Index into Constant.roomsName and Constant.roomsIcon, with room 0 as the default.
     */
    protected int iconResourceIndex = 0;
    protected boolean isPairing = false;
    /**
     * Null until page1 builds the room card, so selectIcon must check it.
     */
    protected UnitViewBundle.CardViewBundle locationBundle;
    /**
     * Non-null only while a pairing dialog is showing.
     */
    private MProgressDialog pairDialog;
    private final PairListener mPairListener = new PairListener();

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the fragment.
     * PairListener posts here so the UI work leaves the gateway's thread.
     */
    protected Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CANCEL) {
                activity.onBackPressed();
                return true;
            }
            // Each pairing ends once, with the first of success, failure or timeout.
            if (!isPairing) return true;
            // Clearing the flag and the pending timeout first means a later success, failure or
            // timeout is dropped instead of showing a second toast.
            isPairing = false;
            msgHandler.removeMessages(MSG_PAIR_TIMEOUT);
            // The dialog closes on every outcome.
            if (pairDialog != null) {
                pairDialog.dismiss();
                pairDialog = null;
            }
            switch (msg.what) {
                case MSG_PAIR_SUCCESS:
                    mLog.d(TAG, "Pair success, name= " + deviceName);
                    // This page pops first, then the component picker goes back too.
                    activity.onBackPressed();
                    AddComponentFragment.fragment.toBack();
                    break;
                case MSG_PAIR_EXIST:
                    MessageTools.showToastBlackBG(activity, getString(R.string.pair_component_exist));
                    break;
                // Covers both MSG_PAIR_FAIL and MSG_PAIR_TIMEOUT, which show the same failure
                // toast.
                default:
                    MessageTools.showToastBlackBG(activity, getString(R.string.pair_component_fail));
                    break;
            }
            return true;
        }
    });

    /**
     * Builds the add screen named by the bundle's "subfragment" page key, or null for a key that is
     * no component add page.
     */
    public static AddComponentBasicFragment getInstance(Bundle bundle) {
        // Stored before a subclass is chosen, and overwritten by every call.
        AddComponentBasicFragment.bundle = bundle;
        switch (bundle.getInt(Keys.KEY_SUB_FRAGMENT)) {
            case Keys.VALUE_TO_ADD_POWER_SWITCH: return new AddComponentPowerSwitchFragment();
            case Keys.VALUE_TO_ADD_MAG: return new AddComponentMagFragment();
            case Keys.VALUE_TO_ADD_PIR: return new AddComponentPirFragment();
            case Keys.VALUE_TO_ADD_SIREN: return new AddComponentSirenFragment();
            case Keys.VALUE_TO_ADD_REMOTE: return new AddComponentRemoteFragment();
            case Keys.VALUE_TO_ADD_SMOKE: return new AddComponentSmokeFragment();
            case Keys.VALUE_TO_ADD_KEYPAD: return new AddComponentKeypadFragment();
            case Keys.VALUE_TO_ADD_WATERLEAK: return new AddComponentWaterLeakFragment();
            case Keys.VALUE_TO_ADD_VIBRATION: return new AddComponentVibrationFragment();
            case Keys.VALUE_TO_ADD_DOORCHIME: return new AddComponentDoorChimeFragment();
            case Keys.VALUE_TO_ADD_BUTTON: return new AddComponentButtonFragment();
        }
        // A key with no matching case reaches here, so callers must handle null.
        return null;
    }

    @Override
    protected void initSubLayout(View view) {
        // Static, so the most recently laid out add page receives the room choice.
        SelectRoomIconFragment.iSelectIcon = this;
        // The gateway's answer to a pairing (this page's or the camera's) comes through here.
        DeviceMaster.gatewayMaster.setiGatewayStatus(mPairListener);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // Subclasses can override nextPage to change what the right text does.
        actionBar.setTextRight(getString(R.string.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        // currentPage survives a rebuilt view, so the same page is shown again.
        switchPage(currentPage);
    }

    protected void switchPage(int page) {
        mLog.d(TAG, "switchPage(), page= " + page);
        currentPage = page;
        if (page == 1) {
            page1();
        } else {
            page2();
        }
    }

    /**
     * Name, room and cancel.
     */
    protected void page1() {
        actionBar.setTitle(Tools.getModelString(modelEnum, activity));
        // deviceName is reset because the new name field starts empty. Without this, a name from
        // an earlier build could pass the check in nextPage.
        main.removeAllViews();
        deviceName = "";

        UnitViewBundle nameBundle = getNewUnitView(0, getString(R.string.name));
        setUnitLayoutDarkStyle(nameBundle);
        final UnitViewBundle.CardViewBundle nameCard = getNewCardView(0, getString(R.string.name), nameBundle);
        // Names longer than 15 characters cannot be typed.
        nameCard.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameCard.card.getTvTitle().setVisibility(View.INVISIBLE);
        nameCard.card.getEditText().setVisibility(View.VISIBLE);
        // The model name is only a hint: deviceName stays empty until something is typed, so Next
        // refuses a blank field.
        nameCard.card.getEditText().setHint(Tools.getModelString(modelEnum, activity));
        nameCard.card.getEditText().setHintTextColor(activity.getResources().getColor(R.color.background_gray));
        nameCard.card.getRightButton().setVisibility(View.INVISIBLE);
        nameCard.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input becomes empty and is rejected by nextPage.
                deviceName = s.toString().trim();
            }
        });

        UnitViewBundle roomBundle = getNewUnitView(0, getString(R.string.location));
        setUnitLayoutDarkStyle(roomBundle);
        // The card is built from the stored index, so a room chosen earlier still shows after a
        // rebuild.
        locationBundle = getNewCardView(0, Constant.roomsName[iconResourceIndex], roomBundle);
        locationBundle.card.setTvRight(Constant.roomsName[iconResourceIndex]);
        locationBundle.card.setImgIcon(Constant.roomsIcon[iconResourceIndex]);
        // The room picker reports its choice back through selectIcon.
        setBundleAndClickListener(locationBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, getString(R.string.selectRoom));

        UnitViewBundle cancel = getNewUnitView(0, "");
        setUnitLayoutDarkStyle(cancel);
        UnitViewBundle.CardViewBundle exitCard = getNewCardView(0, "", cancel);
        exitCard.card.getRightButton().setVisibility(View.INVISIBLE);
        exitCard.card.getTvTitle().setVisibility(View.INVISIBLE);
        exitCard.card.setTvMiddle(getString(R.string.cancel));
        exitCard.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        exitCard.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same handler path as any MSG_CANCEL.
                msgHandler.sendEmptyMessage(MSG_CANCEL);
            }
        });
    }

    /**
     * Empty here. Subclasses with a second page override it.
     */
    protected void page2() {
    }

    protected void nextPage() {
        // True for both null and "".
        if (TextUtils.isEmpty(deviceName)) {
            Toast.makeText(activity, getString(R.string.input_device_name), Toast.LENGTH_SHORT).show();
            return;
        }
        startPair();
    }

    /**
     * Sends a new component of modelEnum with its name and room to the gateway, which then waits
     * for the component to be triggered.
     */
    protected void startPair() {
        // A second tap while pairing sends no second request and schedules no second timeout.
        if (isPairing) {
            return;
        }
        isPairing = true;

        // The room goes to the gateway as the string form of iconResourceIndex.
        IJswSubDevice dev = DeviceMaster.gatewayMaster.getTempSubDevice(modelEnum, deviceName,
                Tools.toRoomString(iconResourceIndex), true, true, true, true, true);
        DeviceMaster.gatewayMaster.getGateway().pairSubDevice(dev, VendorEnum.DEFAULT);
        mLog.d(TAG, "Pair " + modelEnum + ", name= " + deviceName);

        // The dialog gets the same 30 seconds as the handler's timeout.
        pairDialog = MProgressDialog.getInstance(activity, getString(R.string.pair_component_hint), null, PAIR_TIMEOUT_SEC);
        pairDialog.show();
        // 30 * 1000L = 30000 ms; the long literal keeps the product a long. When it fires, the
        // handler shows the failure toast.
        msgHandler.sendEmptyMessageDelayed(MSG_PAIR_TIMEOUT, PAIR_TIMEOUT_SEC * 1000L);
    }

    @Override
    public void selectIcon(int index) {
        // Stored even when the card is missing, so the next page1 picks it up.
        iconResourceIndex = index;
        if (locationBundle != null) {
            locationBundle.card.setTvRight(Constant.roomsName[index]);
            locationBundle.card.setImgIcon(Constant.roomsIcon[index]);
        }
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        // Asks the picker for the ordinary room set.
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // However this page closes (pairing, Cancel, back), the component list takes its listener back.
        if (isRemoving()) {
            // A pairing still running ends with the page; later answers are dropped.
            isPairing = false;
            // The null token removes every queued message, including the timeout and any result
            // not yet handled.
            msgHandler.removeCallbacksAndMessages(null);
            // The static reference may be null, so it is checked before comeBack is called.
            if (BottomSettingManageComponentsFragment.fragment != null)
                BottomSettingManageComponentsFragment.fragment.comeBack();
        }
    }

    /**
     * Takes the gateway's answer to the pairing; it arrives on the gateway's thread.
     */
    private class PairListener implements GatewayMaster.IGatewayStatus {
        @Override
        public void onCmdSuccess(GatewayCmdEnum gce) {
            // Only ADD_SUBDEVICE counts; successes of other commands are ignored.
            if (gce == GatewayCmdEnum.ADD_SUBDEVICE) msgHandler.sendEmptyMessage(MSG_PAIR_SUCCESS);
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gce, GeneralResultEnum gre) {
            if (gce != GatewayCmdEnum.ADD_SUBDEVICE) return;
            // DEVICE_EXIST gets its own toast, and every other result gets the general failure
            // toast.
            msgHandler.sendEmptyMessage(gre == GeneralResultEnum.DEVICE_EXIST ? MSG_PAIR_EXIST : MSG_PAIR_FAIL);
        }

        /**
         * This and the callbacks below are left empty: this listener reports only pairing results.
         */
        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> list) {
        }

        @Override
        public void onSubDeviceCountChanged() {
        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice dev, SubDeviceStatusEnum status) {
        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum armType) {
        }

        @Override
        public void onAlarmOn() {
        }

        @Override
        public void onDisconnect(GeneralResultEnum gre) {
        }

        @Override
        public void onDelayExit() {
        }

        @Override
        public void onDelayEntry() {
        }

        @Override
        public void onDoorOpen() {
        }
    }
}
