/*
 * Builds a screen that lists the cached sub-devices in a sensors section and an actuators section,
 * with a checkmark on each card whose device is in the 24-hour alarm list. Tapping a card toggles
 * that device in h24AlarmList, and Save sends the list to the gateway. initSubLayout builds both
 * sections in a fixed order, registers a gateway status listener that only logs, and asks the
 * gateway for its arm table. onDestroy detaches that listener. The build loops, the click listener
 * and the save handler share three things: the index counter, cardBundleMap and h24AlarmList.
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
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class Advanced24hAlarmFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private MainHandler mainHandler = new MainHandler();
    private GatewayStatusListener mGatewayStatusListener = new GatewayStatusListener();
    private MainClickListener mMainClickListener = new MainClickListener();

    /**
     * Counter that both build loops advance once per cached device and never reset, so every card
     * gets a distinct ID. For example, with three cached devices the sensor pass uses 1, 2 and 3
     * and the actuator pass uses 4, 5 and 6.
     */
    int index;
    /**
     * Each unit is created lazily the first time a device of its kind appears, so a section only
     * shows a group when at least one matching device exists.
     */
    UnitViewBundle smokeUnit, sirenUnit, waterLeakUnit, powerUnit, vibrationUnit, cameraUnit, doorChimeUnit;
    /**
     * Keyed by card ID (the index value). MainClickListener reads a tapped card's ID to find its
     * bundle and device here.
     */
    private TreeMap<Integer, UnitViewBundle.CardViewBundle> cardBundleMap;
    LinearLayout inputSensors, inputActuators;
    /**
     * Selection that Save sends to the gateway. It is seeded from each device's isIn24h_AlarmList
     * flag while the cards are built, then edited on every card tap.
     */
    List<IJswSubDevice> h24AlarmList;

    @Override
    protected int getLayout() {
        return R.layout.arm_basic_layout;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);
    }


    @Override
    protected void initSubLayout(View v) {
        setActionbar(v);

        inputSensors = (LinearLayout) v.findViewById(R.id.input1);
        inputActuators = (LinearLayout) v.findViewById(R.id.input2);

        TextView tvTitle1 = (TextView) v.findViewById(R.id.tvTitle1);
        TextView tvTitle2 = (TextView) v.findViewById(R.id.tvTitle2);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle1, FontMaster.FontType.LATO_BOLD);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle2, FontMaster.FontType.LATO_BOLD);



        // Both collections must exist before the two layout passes below, because those passes
        // write into them.
        h24AlarmList = new ArrayList<>();
        cardBundleMap = new TreeMap<>();

        // Sensors are built before actuators, so sensor cards always receive the lower index
        // values.
        setLayoutSensors();
        setLayoutActuators();


        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
        }

        // The arm table is requested only after the cards are drawn, and the registered listener
        // only logs, so nothing here redraws the cards from the answer.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().fetchArmTable();
        }




    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is cleared only if it is still this fragment's own, so a listener that
        // another screen registered later is left in place.
        if (DeviceMaster.gatewayMaster != null
                && DeviceMaster.gatewayMaster.getiGatewayStatus() == mGatewayStatusListener) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }

        // Requests the gateway properties again with no listener attached.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(null);
        }
    }

    private void setLayoutSensors() {

        // With no cached list, the section stays empty and h24AlarmList gets no entries from this
        // pass.
        if (DeviceListCache.subDeviceList == null) {
            return;
        }

        for (IJswSubDevice device : DeviceListCache.subDeviceList) {
            index++;
            switch (device.getType()) {
                case SMOKE_SENSOR:
                    if (smokeUnit == null) {
                        // Sensor groups pass the current index to getNewUnitView, while the
                        // actuator groups below pass 0.
                        smokeUnit = getNewUnitView(index,
                                activity.getResources().getString(R.string.smoke_sensor),
                                inputSensors);
                    }
                    setInnerLayout(smokeUnit, device, index);
                    break;
                case WATER_LEVEL:
                    if (waterLeakUnit == null) {
                        waterLeakUnit = getNewUnitView(index,
                                activity.getResources().getString(R.string.waterleak_Add_Component),
                                inputSensors);
                    }
                    setInnerLayout(waterLeakUnit, device, index);
                    break;

                case VIBRATION:
                    // Vibration devices with ext2 equal to 0 get no card at all. If such a device
                    // is already flagged for the 24h list, it is still put in h24AlarmList so that
                    // Save keeps it.
                    if(device.getExt2() == 0) {
                        if (device.isIn24h_AlarmList()) {
                            h24AlarmList.add(device);
                        }

                        break;
                    }
                    if (vibrationUnit == null) {
                        vibrationUnit = getNewUnitView(index,
                                activity.getResources().getString(R.string.vibration),
                                inputSensors);
                    }
                    // The remaining vibration devices get a card that shows their state but cannot
                    // be clicked, so the user cannot toggle them here.
                    setInnerLayout(vibrationUnit, device, index, false);
                    break;

                default:
                    break;
            }
        }
    }

    private void setLayoutActuators() {

        if (DeviceListCache.subDeviceList == null) {
            return;
        }

        for (IJswSubDevice device : DeviceListCache.subDeviceList) {
            index++;
            switch (device.getType()) {
                case SIREN_INDOOR:
                case SIREN_OUTDOOR:
                    if (sirenUnit == null) {
                        // Siren indoor and outdoor devices fall into one shared siren group.
                        sirenUnit = getNewUnitView(0,
                                activity.getResources().getString(R.string.siren),
                                inputActuators);

                    }
                    setInnerLayout(sirenUnit, device, index);
                    break;
                case POWER_SWITCH:
                    if (powerUnit == null) {
                        powerUnit = getNewUnitView(0,
                                activity.getResources().getString(R.string.power_switch),
                                inputActuators);

                    }
                    setInnerLayout(powerUnit, device, index);
                    break;

                case IPCAM:
                    if (cameraUnit == null) {
                        cameraUnit = getNewUnitView(0, activity.getResources().getString(R.string.camera), inputActuators);
                    }
                    setInnerLayout(cameraUnit, device, index);

                    break;

                case DOORCHIME:
                    if (doorChimeUnit == null) {
                        doorChimeUnit = getNewUnitView(0, activity.getResources().getString(R.string.doorchime), inputActuators);
                    }

                    setInnerLayout(doorChimeUnit, device, index);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Convenience overload that makes the card clickable.
     */
    private void setInnerLayout(UnitViewBundle unitViewBundle, IJswSubDevice iJswSubDevice, int index) {
        setInnerLayout(unitViewBundle, iJswSubDevice, index, true);
    }

    private void setInnerLayout(UnitViewBundle unitViewBundle, IJswSubDevice iJswSubDevice, int index, boolean isClickable) {
        // The card's custom ID is set to the running index, which is the same key stored in
        // cardBundleMap. That shared key is what lets a tap be traced back to its device.
        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, iJswSubDevice.getName(), unitViewBundle);
        cardViewBundle.card.setCusID(index);
        cardViewBundle.subDevice = iJswSubDevice;
        String roomName = Tools.fromRoomString(iJswSubDevice.getLocation());
        setRightText(cardViewBundle, roomName);

        cardBundleMap.put(index, cardViewBundle);

        // Sets the card's starting checkmark state and adds flagged devices to h24AlarmList.
        subIs24hAlarmList(iJswSubDevice, cardViewBundle);

        cardViewBundle.card.getIcon().setVisibility(View.VISIBLE);
        cardViewBundle.card.setOnClickListener(mMainClickListener);
        cardViewBundle.card.setClickable(isClickable);
    }

    /**
     * @param cusRelativeLayout
     * @param subIs24hAlarmList true: is adding to 24h Alarm List / false: is removing from 24h Alarm List
     */
    private void setSub24hAlarmForLayout(CusRelativeLayout cusRelativeLayout, boolean subIs24hAlarmList) {

        // tempIsArm holds the on-screen selection. MainClickListener reads it back right after
        // this call to decide whether to add or remove the device.
        cusRelativeLayout.setTempIsArm(subIs24hAlarmList);
        if (subIs24hAlarmList) {
            cusRelativeLayout.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            cusRelativeLayout.getRightButton().setVisibility(View.VISIBLE);
        } else {
            cusRelativeLayout.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On add, a device already in the list is skipped, so repeated taps cause no duplicates. On
     * remove, a device that is absent is a no-op.
     */
    private void addTo24hAlarm(IJswSubDevice subDevice, boolean add) {
        if (add) {
            mLog.d(TAG, "add 24h alarm= " + subDevice.getName());
            if (h24AlarmList.contains(subDevice)) {
                return;
            }
            h24AlarmList.add(subDevice);
        } else {
            mLog.d(TAG, "remove 24h alarm= " + subDevice.getName());
            if (h24AlarmList.contains(subDevice)) {
                h24AlarmList.remove(subDevice);
            }
        }
    }

    private void subIs24hAlarmList(IJswSubDevice iJswSubDevice, UnitViewBundle.CardViewBundle cardViewBundle) {
        mLog.i(TAG, "sub is 24h Alarm= " + iJswSubDevice.isIn24h_AlarmList());

        // The checkmark image is always set, but it is hidden for devices that are not flagged, so
        // only flagged devices start checked.
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.setTempIsArm(iJswSubDevice.isIn24h_AlarmList());
        if (iJswSubDevice.isIn24h_AlarmList()) {
            h24AlarmList.add(iJswSubDevice);
        } else {
            cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    private void setRightText(UnitViewBundle.CardViewBundle cardViewBundle, String text) {
        cardViewBundle.card.setTvRight(text);
        cardViewBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.abus_gray));
    }

    @Override
    protected void setActionbar(View view) {
        actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.for24hAlarm));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);


        // The right-hand text acts as Save. Its click goes to MainClickListener, which recognises
        // it by the R.id.tvRight id.
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(mMainClickListener);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }


    /**
     * Every callback either logs or does nothing. Gateway events do not change this screen.
     */
    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum armTypeEnum) {

            mLog.d(TAG, "onArmStatusChanged(), deviceArmTypeEnum= " + armTypeEnum);
        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum) {

            mLog.d(TAG, "onDeviceStatusChanged(), iJswSubDevice.getName()= " + iJswSubDevice.getName() +
                    " / " + subDeviceStatusEnum);
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {
            mLog.v(TAG, "onCmdSuccess(), gatewayCmdEnum= " + gatewayCmdEnum);
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnum) {

            mLog.d(TAG, "onCmdFail(), gatewayCmdEnum= " + generalResultEnum);
        }

        @Override
        public void onDisconnect(GeneralResultEnum generalResultEnum) {

        }

        @Override
        public void onDelayEntry() {

        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onAlarmOn() {

        }

        @Override
        public void onDoorOpen() {

        }

        @Override
        public void onSubDeviceCountChanged() {

            mLog.d(TAG, "onSubDeviceCountChanged()");
        }

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {
            mLog.d(TAG, "getSubDeviceList(), list.size()= " + arrayList.size());
        }

    }

    /**
     * Runs the save. It sends the list, closes this screen, and then calls comeBack on
     * AdvancedProtectionFragment.me.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                // The list is sent as it stands, including vibration devices that were kept
                // without a card.
                DeviceMaster.gatewayMaster.getGateway().set24h_AlarmTable(h24AlarmList);
            }

            activity.onBackPressed();
            AdvancedProtectionFragment.me.comeBack();

        }

    }

    private class MainClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Card taps and the Save text share this single listener and are told apart by view
            // type and id.
            if (view instanceof CusRelativeLayout) {
                CusRelativeLayout cusRelativeLayout = (CusRelativeLayout) view;
                UnitViewBundle.CardViewBundle cardViewBundle = cardBundleMap.get(cusRelativeLayout.getCusID());
                IJswSubDevice iJswSubDevice = cardViewBundle.subDevice;
                // The state is flipped first and then the new value is read back. For example, an
                // unchecked card (false) becomes true, so the device is added.
                setSub24hAlarmForLayout(cardViewBundle.card, !cardViewBundle.card.isTempIsArm());
                addTo24hAlarm(iJswSubDevice, cardViewBundle.card.isTempIsArm());
            } else if (view.getId() == R.id.tvRight) {
                // SAVE
                mLog.d(TAG, "save()");
                // Saving is routed through mainHandler instead of being done inline.
                mainHandler.sendEmptyMessage(0);
            }
        }
    }
}
