/*
 * Builds a screen that lists the cached sub-devices in a sensor group and an actuator group, where
 * the user ticks which devices go into the gateway's arm table and picks an exit delay and a beep
 * option. initSubLayout builds every card, registers a status listener, calls fetchArmTable and
 * asks for gateway properties. The property callback then fills in the current delay and beep
 * state on the UI thread. Card taps toggle a checkmark and keep toArmList in step. Save sends a
 * changed delay or beep setting, then posts to MainHandler, which writes toArmList as the arm
 * table and leaves the screen.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewBundle.CardViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedArmFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    LinearLayout inputSensors;
    LinearLayout inputActuators;
    UnitViewBundle magneticUnit;
    UnitViewBundle pirUnit;
    UnitViewBundle vibrationUnit;
    UnitViewBundle smokeUnit;
    UnitViewBundle cameraUnit;
    UnitViewBundle powerUnit;
    UnitViewBundle sirenUnit;
    UnitViewBundle doorChimeUnit;

    /**
     * Maps each device card's custom id (the running index) to its bundle, so MainClickListener
     * can find the tapped card and its sub-device.
     */
    private TreeMap<Integer, CardViewBundle> cardBundleMap;
    /**
     * Running counter for card ids. It is never reset here, so the actuator loop continues
     * numbering after the sensor loop and ids stay unique across both groups. It also counts
     * devices that get no card, such as a hidden vibration sensor or an unlisted type.
     */
    int index;
    boolean isInit;
    /**
     * Devices to write as the arm table on save. It is seeded from isInArmList while the cards are
     * built, then changed by taps.
     */
    List<IJswSubDevice> toArmList;
    /**
     * Beep state last read from or sent to the gateway. Save compares it against the checkmark to
     * detect a change.
     */
    boolean beepEnabled = false;
    private MainHandler mainHandler = new MainHandler();
    private GatewayPropListener mGatewayPropListener = new GatewayPropListener();
    private GatewayStatusListener mGatewayStatusListener = new GatewayStatusListener();
    private AcousticalSignalClickListener mAcousticalSignalClickListener = new AcousticalSignalClickListener();
    private MainClickListener mMainClickListener = new MainClickListener();

    UnitViewBundle exitDelay;
    CardViewBundle acousticalSignal;
    /**
     * Delay currently selected on screen, in seconds. It shows 30 until the gateway's reply
     * overwrites it.
     */
    private short exitDelayValue = 30;
    /**
     * Delay last reported by the gateway. Save only sends setExitDelay when the selection differs
     * from it or the beep option changed.
     */
    private short defaultDelayValue = 30;

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);
    }

    @Override
    protected void initSubLayout(View mainView) {
        // isInit is cleared by the first onSubDeviceCountChanged callback after this.
        isInit = true;
        setActionbar(mainView);
        inputSensors = (LinearLayout) mainView.findViewById(R.id.input1);
        inputActuators = (LinearLayout) mainView.findViewById(R.id.input2);

        TextView titleView1 = (TextView) mainView.findViewById(R.id.tvTitle1);
        TextView titleView2 = (TextView) mainView.findViewById(R.id.tvTitle2);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(titleView1, FontMaster.FontType.LATO_BOLD);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(titleView2, FontMaster.FontType.LATO_BOLD);

        // Both collections must exist before the layout methods run, because setInnerLayout and
        // subIsArmList write into them.
        toArmList = new ArrayList<>();
        cardBundleMap = new TreeMap<>();
        setLayoutSensors();
        setLayoutActuators();

        // The status listener lets a successful SET_EXITDELAY command trigger a fresh property
        // read.
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
        }

        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().fetchArmTable();
            // The reply arrives in GatewayPropListener.onGatewayProp, which sets the delay and
            // beep checkmarks.
            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null clears this fragment's property listener so later replies do not reach a
        // destroyed view.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(null);
        }
        // The status listener is only cleared while it is still this fragment's own, so a listener
        // installed by another screen in the meantime is left in place.
        if (Tools.getInstance().gatewayMasterCheck()
                && DeviceMaster.gatewayMaster.getiGatewayStatus() == mGatewayStatusListener) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
    }


    /**
     * Groups door, motion and vibration sensors into one unit per type, creating each unit lazily
     * on its first device. Other types only advance the index.
     */
    private void setLayoutSensors() {
        if (DeviceListCache.subDeviceList == null) {
            return;
        }
        // index is incremented before use, so the first device gets id 1.
        for (IJswSubDevice ijsd : DeviceListCache.subDeviceList) {
            index++;
            switch (ijsd.getType()) {
                case DOOR_SENSOR:
                    if (magneticUnit == null) {
                        magneticUnit = getNewUnitView(index, activity.getResources().getString(R.string.magnetic_contact), inputSensors);
                    }
                    setInnerLayout(magneticUnit, ijsd, index);
                    break;
                case MOTION_SENSOR:
                    if (pirUnit == null) {
                        pirUnit = getNewUnitView(index, activity.getResources().getString(R.string.pir), inputSensors);
                    }
                    setInnerLayout(pirUnit, ijsd, index);
                    break;
                case VIBRATION:
                    // Ext2 == 1: not shown, only kept in the arm list
                    if (ijsd.getExt2() == 1) {
                        if (ijsd.isInArmList()) {
                            toArmList.add(ijsd);
                        }
                        break;
                    } else {
                        if (vibrationUnit == null) {
                            vibrationUnit = getNewUnitView(index, activity.getResources().getString(R.string.vibration), inputSensors);
                        }
                        // A visible vibration card is built with decidable false, so it shows its
                        // arm state but ignores taps.
                        setInnerLayout(vibrationUnit, ijsd, index, false);
                        break;
                    }
            }
        }
    }

    /**
     * Groups actuators into units the same way as setLayoutSensors, then appends the exit-delay
     * unit. That unit's card order is fixed and setExitDelaySelect depends on it: positions 0 to 4
     * are 0, 10, 20, 30 and 60 seconds, and position 5 is the acoustical signal.
     */
    private void setLayoutActuators() {
        if (DeviceListCache.subDeviceList != null)
            for (IJswSubDevice ijsd : DeviceListCache.subDeviceList) {
                index++;
                switch (ijsd.getType()) {
                    case SIREN_INDOOR:
                    case SIREN_OUTDOOR:
                        if (sirenUnit == null) {
                            sirenUnit = getNewUnitView(0, activity.getResources().getString(R.string.siren),
                                    inputActuators);
                        }
                        setInnerLayout(sirenUnit, ijsd, index);
                        break;
                    case POWER_SWITCH:
                        if (powerUnit == null) {
                            powerUnit = getNewUnitView(0, activity.getResources().getString(R.string.power_switch),
                                    inputActuators);
                        }
                        setInnerLayout(powerUnit, ijsd, index);
                        break;
                    case IPCAM:
                        if (cameraUnit == null) {
                            cameraUnit = getNewUnitView(0, activity.getResources().getString(R.string.camera),
                                    inputActuators);
                        }
                        setInnerLayout(cameraUnit, ijsd, index);
                        break;
                    case DOORCHIME:
                        if (doorChimeUnit == null) {
                            doorChimeUnit = getNewUnitView(0, activity.getResources().getString(R.string.doorchime),
                                    inputActuators);
                        }
                        setInnerLayout(doorChimeUnit, ijsd, index);
                        break;
                }
            }

        // The exit-delay cards are created whether or not the device list exists, so the delay can
        // be set even with no sub-devices.
        exitDelay = getNewUnitView(0, getString(R.string.exit_delay), inputActuators);
        CardViewBundle noDelayCardView = getNewCardView(0, getString(R.string.nonDelay), exitDelay);
        noDelayCardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        noDelayCardView.card.getRightButton().setVisibility(View.INVISIBLE);
        // Each delay card only stores its value and redraws the checkmarks. Nothing is sent until
        // save.
        noDelayCardView.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDelayValue = 0;
                setExitDelaySelect();
            }
        });
        CardViewBundle sec10CardView = getNewCardView(0, getString(R.string.sec10), exitDelay);
        sec10CardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec10CardView.card.getRightButton().setVisibility(View.INVISIBLE);
        sec10CardView.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDelayValue = 10;
                setExitDelaySelect();
            }
        });
        CardViewBundle sec20CardView = getNewCardView(0, getString(R.string.sec20), exitDelay);
        sec20CardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec20CardView.card.getRightButton().setVisibility(View.INVISIBLE);
        sec20CardView.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDelayValue = 20;
                setExitDelaySelect();
            }
        });
        CardViewBundle sec30CardView = getNewCardView(0, getString(R.string.sec30), exitDelay);
        sec30CardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec30CardView.card.getRightButton().setVisibility(View.INVISIBLE);
        sec30CardView.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDelayValue = 30;
                setExitDelaySelect();
            }
        });
        CardViewBundle sec60CardView = getNewCardView(0, getString(R.string.sec60), exitDelay);
        sec60CardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec60CardView.card.getRightButton().setVisibility(View.INVISIBLE);
        sec60CardView.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDelayValue = 60;
                setExitDelaySelect();
            }
        });

        // The beep option has no separate field. Its on or off state is the visibility of this
        // card's checkmark.
        acousticalSignal = getNewCardView(0, activity.getResources().getString(R.string.acousticalSignal), exitDelay);
        acousticalSignal.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        acousticalSignal.card.getRightButton().setVisibility(View.INVISIBLE);
        acousticalSignal.card.setOnClickListener(mAcousticalSignalClickListener);
    }

    /**
     * Stores the beep choice as checkmark visibility. It does nothing if the card has not been
     * built yet.
     */
    private void setAcousticalSignalEnabled(boolean enabled) {
        if (acousticalSignal == null) {
            return;
        }
        int visible = enabled ? View.VISIBLE : View.INVISIBLE;

        acousticalSignal.card.getRightButton().setVisibility(visible);
    }

    /**
     * Reads the beep choice back from the checkmark and treats a missing card as off.
     */
    private boolean isAcousticalSignalEnabled() {
        if (acousticalSignal == null) {
            return false;
        }

        return acousticalSignal.card.getRightButton().getVisibility() == View.VISIBLE;
    }

    /**
     * Shows a single checkmark for exitDelayValue. For example, 20 hides the marks on cards 0 to 4
     * and then shows card 2. A value outside 0, 10, 20, 30 and 60 leaves every delay card
     * unchecked.
     */
    private void setExitDelaySelect() {
        if (exitDelay == null) {
            return;
        }

        // the last card is the acoustical signal, not a delay option
        for (int i = 0; i < exitDelay.cardViewList.size() - 1; i++) {
            exitDelay.cardViewList.get(i).card.getRightButton().setVisibility(View.INVISIBLE);
        }

        switch (exitDelayValue) {
            case 0:
                exitDelay.cardViewList.get(0).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 10:
                exitDelay.cardViewList.get(1).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 20:
                exitDelay.cardViewList.get(2).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 30:
                exitDelay.cardViewList.get(3).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 60:
                exitDelay.cardViewList.get(4).card.getRightButton().setVisibility(View.VISIBLE);
                break;
        }

        mLog.d(TAG, "Show Delay=  " + exitDelayValue);
    }

    private void setInnerLayout(UnitViewBundle unitViewBundle, IJswSubDevice cd, int index) {
        setInnerLayout(unitViewBundle, cd, index, true);
    }

    /**
     * Adds one device card under the given unit, gives it the id index, records it in
     * cardBundleMap and sets its initial arm state.
     */
    private void setInnerLayout(UnitViewBundle unitViewBundle, IJswSubDevice cd, int index, final boolean decidable) {
        CardViewBundle cardViewBundle = getNewCardView(0, cd.getName(), unitViewBundle);

        // 뷰 id는 1부터 시작
        cardViewBundle.card.setCusID(index);
        cardViewBundle.subDevice = cd;
        // The right-hand text shows the device's room, derived from its location.
        setRightText(cardViewBundle, Tools.fromRoomString(cd.getLocation()));
        cardBundleMap.put(index, cardViewBundle);

        subIsArmList(cd, cardViewBundle);

        cardViewBundle.card.getIcon().setVisibility(View.VISIBLE);
        cardViewBundle.card.setOnClickListener(mMainClickListener);

        // This runs after the listener is attached, so decidable sets the card's final clickable
        // state.
        cardViewBundle.card.setClickable(decidable);
    }

    /**
     * One listener serves both the device cards and the action bar's save text. Cards are
     * recognised as CusRelativeLayout, and the save button by the R.id.tvRight id.
     */
    private class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view instanceof CusRelativeLayout) {
                // click : view id
                CusRelativeLayout mainView = (CusRelativeLayout) view;
                // Every clickable card was registered in cardBundleMap by setInnerLayout under the
                // same id it carries, so the lookup finds it.
                CardViewBundle cardBundle = cardBundleMap.get(mainView.getCusID());
                IJswSubDevice targetSubDevice = cardBundle.subDevice;
                JswSubDeviceModelEnum deviceType = targetSubDevice.getType();

                // A tap on a smoke sensor card leaves its arm state as it is.
                if (deviceType == JswSubDeviceModelEnum.SMOKE_SENSOR) {
                    return;
                }

                // The card state is flipped first and addToArm then reads the new state. For
                // example, an unchecked card becomes checked and its device is added to toArmList.
                setSubArmForLayout(cardBundle.card, !cardBundle.card.isTempIsArm());
                addToArm(targetSubDevice, cardBundle.card.isTempIsArm());
            } else if (view.getId() == R.id.tvRight) { // right textview : save id
                mLog.d(TAG, "save()");

                // The delay and beep are sent only when either differs from the last gateway
                // values. The arm table is always written through the handler below.
                if (defaultDelayValue != exitDelayValue || beepEnabled != isAcousticalSignalEnabled()) {
                    beepEnabled = isAcousticalSignalEnabled();
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        DeviceMaster.gatewayMaster.getGateway().setExitDelay(exitDelayValue, beepEnabled);
                    }


                    if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getJswGatewayInfo() != null){
                        // Updates the locally cached gateway info so it matches the values just
                        // sent.
                        DeviceMaster.gatewayMaster.getJswGatewayInfo().setExitDelaySec(exitDelayValue, beepEnabled);
                    }
                }

                // The arm table write and the navigation back are handed to MainHandler rather
                // than done inline.
                mainHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Toggles the beep option by flipping its checkmark. The new value is only sent on save.
     */
    private class AcousticalSignalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setAcousticalSignalEnabled(!isAcousticalSignalEnabled());
        }
    }

    /**
     * Keeps the card's temporary arm flag and its checkmark in step. The flag is what a later tap
     * flips.
     */
    private void setSubArmForLayout(CusRelativeLayout mainView, boolean isArm) {
        mainView.setTempIsArm(isArm);
        if (isArm) {
            mainView.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            mainView.getRightButton().setVisibility(View.VISIBLE);
        } else {
            mainView.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The contains check on add stops a device from entering toArmList twice. Remove is only
     * attempted when the device is present.
     */
    private void addToArm(IJswSubDevice targetSubDevice, boolean isArm) {
        if (isArm) {
            mLog.d(TAG, "add arm= " + targetSubDevice.getName());
            if (toArmList.contains(targetSubDevice)) {
                return;
            }
            toArmList.add(targetSubDevice);
        } else{
            mLog.d(TAG, "remove arm= " + targetSubDevice.getName());
            if (toArmList.contains(targetSubDevice)) {
                toArmList.remove(targetSubDevice);
            }
        }
    }

    /**
     * Sets a card's initial arm state from the device's isInArmList. Devices already armed are
     * also put into toArmList, so saving without any taps writes the same membership back.
     */
    private void subIsArmList(IJswSubDevice targetSubDevice, CardViewBundle cardViewBundle) {
        mLog.i(TAG, "sub is arm= " + targetSubDevice.isInArmList());
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.setTempIsArm(targetSubDevice.isInArmList());

        if (targetSubDevice.isInArmList()) {
            toArmList.add(targetSubDevice);
        } else {
            cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    private void setRightText(CardViewBundle bundle, String tv) {
        bundle.card.setTvRight(tv);
        bundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.abus_gray));
    }

    @Override
    protected void setActionbar(View mainView) {
        // The save text is wired to mMainClickListener, which tells it apart from device cards by
        // its view id.
        this.actionBar = (ActionBarNormal) mainView.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.forArm));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(mMainClickListener);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    protected int getLayout() {
        return R.layout.arm_basic_layout;
    }

    /**
     * Handles the save message: writes toArmList as the gateway's arm table, goes back, and asks
     * AdvancedProtectionFragment to refresh through its static me reference.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int key = msg.what;
            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                DeviceMaster.gatewayMaster.getGateway().setArmTable(toArmList);
            }

            activity.onBackPressed();
            AdvancedProtectionFragment.me.comeBack();
        }
    }

    private class GatewayPropListener implements OnGatewayPropListener {
        @Override
        public void onGatewayProp(JswGatewayInfo gatewayInfo) {
            mLog.d(TAG, "onGatewayProp(), GatewayInfo ExitDelay=" + gatewayInfo.getExitDelaySec());

            if (Tools.getInstance().gatewayMasterCheck()) {
                DeviceMaster.gatewayMaster.setJswGatewayInfo(gatewayInfo);
            }

            // Both the selection and the baseline take the gateway's value, so a save made before
            // any change sends no delay update.
            exitDelayValue = gatewayInfo.getExitDelaySec();
            defaultDelayValue = gatewayInfo.getExitDelaySec();

            beepEnabled = gatewayInfo.exitDelayBeepEnabled();

            // The views are only touched inside runOnUiThread, because this callback may arrive on
            // another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setExitDelaySelect();
                    setAcousticalSignalEnabled(beepEnabled);
                }
            });
        }

        @Override
        public void onGatewayPropFail(GeneralResultEnum generalResultEnum) {

        }

        @Override
        public void onGatewayPropOther(JswGatewayOtherInfo jswGatewayOtherInfo) {

        }

        /**
         * After a property write succeeds, the properties are read again so the screen and its
         * baseline match the gateway.
         */
        @Override
        public void onSetGatewayPropSuccess() {
            mLog.v(TAG, "onSetGatewayPropSuccess()");

            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
            }
        }

        @Override
        public void onSetGatewayPropFail(GeneralResultEnum generalResultEnum) {

        }
    }

    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void onDisconnect(GeneralResultEnum reason) {

        }

        @Override
        public void onCmdSuccess(final GatewayCmdEnum gatewayCmdEnum) {
            mLog.v(TAG, "onCmdSuccess(), gatewayCmdEnum= " + gatewayCmdEnum);

            switch (gatewayCmdEnum) {
                case SET_EXITDELAY: {
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
                    }
                }
            }
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum reason) {
            mLog.d(TAG, "onCmdFail(), gatewayCmdEnum= " + reason);
        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatus) {
            mLog.d(TAG, "onDeviceStatusChanged(), iJswSubDevice.getName()= " + iJswSubDevice.getName() + " / " + subDeviceStatus);
        }

        @Override
        public void onAlarmOn() {

        }

        @Override
        public void onDelayEntry() {

        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onDoorOpen() {

        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum) {
            mLog.d(TAG, "onArmStatusChanged(), deviceArmTypeEnum= " + deviceArmTypeEnum);
        }

        @Override
        public void onSubDeviceCountChanged() {
            mLog.d(TAG, "onSubDeviceCountChanged()");

            // The flag is only cleared here and is not read anywhere else in this class.
            if (isInit) {
                isInit = false;
            }
        }

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {
            mLog.d(TAG, "getSubDeviceList(), list.size()= " + arrayList.size());
        }
    }
}
