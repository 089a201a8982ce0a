/*
 * Shows and saves the settings of one vibration sensor: its name, sensitivity, mounting alignment,
 * alarm mode and room. initSubLayout registers the fragment as the room-picker callback and builds
 * the cards. The device is looked up in DeviceListCache by the "subSerialid" argument, and its
 * stored ext1 and ext2 seed sensitiveLevel and mMode. Card clicks change those two fields and
 * refresh the check marks. The alignment lives both in sensitiveLevel and in whether the
 * horizontal check mark is visible. Save builds a new device object, sends it to the gateway,
 * rewrites the gateway's arm and 24h alarm tables and leaves the screen.
 */
package valrario.abus.com.valrario.manage_components;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ComponentVibrationFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon{
    private MLog mLog = new MLog(true,true);
    /**
     * Class-wide copy of the last bundle handed to getInstance; setVirtualLayout reads from it and
     * replaces it with this fragment's arguments whenever those are present.
     */
    private static Bundle bundle;
    private IJswSubDevice mVibration;
    /**
     * Class name plus the identity hash in hex, so log lines from two live instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * Sensitivity code as kept in the device's ext1: 3, 4 and 5 are high, middle and low with
     * vertical mounting, and 19, 20 and 21 are the same levels with horizontal mounting, so each
     * horizontal code is its vertical code plus 16; any other value is shown as high.
     */
    private int sensitiveLevel = 0;
    /**
     * Alarm mode as kept in ext2: 1 is the 24h mode, and 0 or any other value is the trigger mode
     * that puts the device in the arm table.
     */
    private int mMode = 0;

    private UnitViewBundle.CardViewBundle horizontal;
    private UnitViewBundle.CardViewBundle vertical;
    private UnitViewBundle.CardViewBundle trigger;
    private UnitViewBundle.CardViewBundle tamper;
    private UnitViewBundle.CardViewBundle high;
    private UnitViewBundle.CardViewBundle middle;
    private UnitViewBundle.CardViewBundle low;

    /**
     * Name to save; starts as the "name" argument and then follows every edit of the name field.
     */
    String devName;
    String devLocation;
    /**
     * Position in Constant.roomsName and roomsIcon; the room that is saved is derived from this
     * index, not from devLocation.
     */
    int iconIndex;

    UnitViewBundle.CardViewBundle roomBundle;



    /**
     * The caller's bundle must carry "name" and "subSerialid", which setVirtualLayout reads.
     */
    public static ComponentVibrationFragment getInstance(Bundle bundle) {
        ComponentVibrationFragment.bundle = bundle;
        ComponentVibrationFragment fragment = new ComponentVibrationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.VIBRATION, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IJswSubDevice dev = null;
                // Nothing is saved and the screen stays open when no cached device matched the
                // serial id.
                if (mVibration != null){
                    String room = Tools.toRoomString(iconIndex);


                    mLog.d(TAG,"sensitiveLevel= "+sensitiveLevel);
                    mLog.d(TAG,"mMode= "+mMode);



                    // mMode != 1 and mMode == 1 sit where the water-leak save passes the arm and
                    // 24h list flags, so the device gets exactly one of the two; the partial-arm,
                    // panic and record flags are copied from the stored device.
                    dev = SubDeviceFactory.createSubDevice(mVibration.getType(), devName, room, mVibration.getSerialId(), sensitiveLevel,mMode,
                            mMode != 1, mVibration.isInPartArmList(), mVibration.isInPanicList(), mVibration.isInRecordList(), mMode == 1);

                    mLog.d(TAG,"dev.getExt1()= "+dev.getExt1());
                    mLog.d(TAG,"dev.getExt2()= "+dev.getExt2());


                    // The device is sent first; the tables are then rebuilt from the cache with
                    // the new object standing in for its old entry.
                    DeviceMaster.gatewayMaster.getGateway().updateSubDevice(dev);
                    updateArmOr24hAlarm(mMode,dev);
                    activity.onBackPressed();
                }
            }
        });

        // Registers for room choices; onDestroy undoes this.
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        // Arguments take precedence, so the static copy is only used when this fragment has none.
        if (getArguments() != null) bundle = getArguments();

        UnitViewBundle unitView = getNewUnitView(0, activity.getResources().getString(R.string.name));
        UnitViewBundle.CardViewBundle nameBundle = getNewCardView(0, bundle.getString("name"), unitView);
        nameBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        // Caps the typed name at 15 characters.
        nameBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameBundle.card.getTvTitle().setVisibility(View.GONE);
        nameBundle.card.getEditText().setVisibility(View.VISIBLE);
        nameBundle.card.getEditText().setHint(bundle.getString("name"));
        devName = bundle.getString("name");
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

        // Without a cached list the build stops after the name card: no other cards exist and
        // mVibration stays null, so save does nothing.
        if(DeviceListCache.subDeviceList == null){
            return;
        }
        // Matches by serial id; the first match wins.
        for (IJswSubDevice dev : DeviceListCache.subDeviceList){
            if (dev.getSerialId() == bundle.getInt("subSerialid")){
                mVibration = dev;
                break;
            }
        }


        UnitViewBundle unitViewSensibility = getNewUnitView(0,getString(R.string.new_sensor_vibration_sensitivity));
        high = getNewCardView(0,getString(R.string.new_sensor_vibration_sensitivity_high),unitViewSensibility);
        high.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        high.card.getRightButton().setVisibility(View.INVISIBLE);
        high.card.setCusID(0x00);
        high.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level code depends on the current alignment mark: with horizontal checked,
                // high gives 19, otherwise 3.
                sensitiveLevel = isHorizontalByCehck() ? 19 : 03;
                updateSensitiveUI();

            }
        });
        middle = getNewCardView(1,getString(R.string.new_sensor_vibration_sensitivity_medium),unitViewSensibility);
        middle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        middle.card.getRightButton().setVisibility(View.INVISIBLE);
        middle.card.setCusID(0x01);
        middle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensitiveLevel = isHorizontalByCehck() ? 20 : 04;
                updateSensitiveUI();
            }
        });
        low = getNewCardView(2,getString(R.string.new_sensor_vibration_sensitivity_low),unitViewSensibility);
        low.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        low.card.getRightButton().setVisibility(View.INVISIBLE);
        low.card.setCusID(0x02);
        low.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensitiveLevel = isHorizontalByCehck() ? 21 : 05;
                updateSensitiveUI();
            }
        });


        UnitViewBundle unitViewAlignment = getNewUnitView(0,getString(R.string.new_sensor_vibration_sensitivity_alignment));
        vertical = getNewCardView(0,getString(R.string.new_sensor_vibration_sensitivity_alignment_vertical),unitViewAlignment);
        vertical.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        vertical.card.getRightButton().setVisibility(View.INVISIBLE);
        vertical.card.setCusID(0x00);
        vertical.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Vertical moves the check mark and turns a horizontal code into its vertical one,
                // e.g. 20 becomes 4.
                changeInstallationByClick(false);
            }
        });

        horizontal = getNewCardView(0,getString(R.string.new_sensor_vibration_sensitivity_alignment_horizental),unitViewAlignment);
        horizontal.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        horizontal.card.getRightButton().setVisibility(View.INVISIBLE);
        horizontal.card.setCusID(0x00);
        horizontal.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeInstallationByClick(true);
            }
        });


        UnitViewBundle unitViewMode = getNewUnitView(0,getString(R.string.new_sensor_vibration_sensitivity_mode));
        trigger = getNewCardView(0,getString(R.string.new_sensor_vibration_sensitivity_mode_trigger),unitViewMode);
        trigger.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        trigger.card.getRightButton().setVisibility(View.INVISIBLE);
        trigger.card.setCusID(0x00);
        trigger.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMode = 0;
                updateModeUI();
            }
        });


        tamper = getNewCardView(1,getString(R.string.new_sensor_vibration_sensitivity_mode_24h),unitViewMode);
        tamper.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        tamper.card.getRightButton().setVisibility(View.INVISIBLE);
        tamper.card.setCusID(0x00);
        tamper.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMode = 1;
                updateModeUI();
            }
        });



        UnitViewBundle unitViewRoom = getNewUnitView(0, activity.getResources().getString(R.string.room));
        // The check marks are only set when a device was found, because the three update calls
        // below run only in this branch.
        if (mVibration != null){

            devLocation = Tools.fromRoomString(mVibration.getLocation());

            roomBundle = getNewCardView(0, Tools.fromRoomString(mVibration.getLocation()), unitViewRoom);
            roomBundle.card.setTvRight(Tools.fromRoomString(mVibration.getLocation()));

            // Finds the stored room's position in roomsName. With no match, iconIndex keeps its
            // prior value, which is 0 on the first build, so the first room's icon is shown.
            for (int m = 0; m < Constant.roomsName.length; m++) {
                if (Constant.roomsName[m].equals(Tools.fromRoomString(mVibration.getLocation()))){
                    iconIndex = m;
                    break;
                }
            }
            roomBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            setBundleAndClickListener(roomBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));

            // Order matters: sensitiveLevel must be loaded before updateInstallationUI, which
            // derives the alignment marks from it.
            sensitiveLevel = mVibration.getExt1();
            mMode = mVibration.getExt2();

            mLog.d(TAG,"mVibration.getExt1()= "+mVibration.getExt1());
            mLog.d(TAG,"mVibration.getExt2()= "+mVibration.getExt2());

            updateSensitiveUI();
            updateInstallationUI();
            updateModeUI();
        }

        unitView = getNewUnitView(0, "" );
    }

    @Override
    public void selectIcon(int index) {
        devLocation = Constant.roomsName[index];
        roomBundle.card.setTvRight(devLocation);
        roomBundle.card.getTvTitle().setText(devLocation);
        roomBundle.card.setImgIcon(Constant.roomsIcon[index]);
        iconIndex = index;
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Clears the shared callback only if it still points here, so a newer screen's
        // registration is kept.
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }

    /**
     * Shows exactly one of the three sensitivity marks. 3 and 19 mark high, 4 and 20 middle, and 5
     * and 21 low; an unknown code such as 0 marks high.
     */
    private void updateSensitiveUI(){
        mLog.d(TAG,"updateSensitiveUI(), sensitiveLevel= "+sensitiveLevel);
        switch (sensitiveLevel){
            case 19:
            case 0x3:
                high.card.getRightButton().setVisibility(View.VISIBLE);
                middle.card.getRightButton().setVisibility(View.INVISIBLE);
                low.card.getRightButton().setVisibility(View.INVISIBLE);
                break;
            case 0x4:
                high.card.getRightButton().setVisibility(View.INVISIBLE);
                middle.card.getRightButton().setVisibility(View.VISIBLE);
                low.card.getRightButton().setVisibility(View.INVISIBLE);
                break;
            case 0x5:
                high.card.getRightButton().setVisibility(View.INVISIBLE);
                middle.card.getRightButton().setVisibility(View.INVISIBLE);
                low.card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 20:
                high.card.getRightButton().setVisibility(View.INVISIBLE);
                middle.card.getRightButton().setVisibility(View.VISIBLE);
                low.card.getRightButton().setVisibility(View.INVISIBLE);
                break;
            case 21:
                high.card.getRightButton().setVisibility(View.INVISIBLE);
                middle.card.getRightButton().setVisibility(View.INVISIBLE);
                low.card.getRightButton().setVisibility(View.VISIBLE);
                break;
            default:
                high.card.getRightButton().setVisibility(View.VISIBLE);
                middle.card.getRightButton().setVisibility(View.INVISIBLE);
                low.card.getRightButton().setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Marks trigger for every mode except 1, matching the save, which treats any mode other than 1
     * as armed.
     */
    private void updateModeUI(){

        switch (mMode){

            case 0x1:
                trigger.card.getRightButton().setVisibility(View.INVISIBLE);
                tamper.card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 0x0:
                trigger.card.getRightButton().setVisibility(View.VISIBLE);
                tamper.card.getRightButton().setVisibility(View.INVISIBLE);
                break;
            default:
                trigger.card.getRightButton().setVisibility(View.VISIBLE);
                tamper.card.getRightButton().setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * Mode 1 rewrites the 24h alarm table; every other mode rewrites the arm table. The other
     * table is rewritten without the device.
     */
    private void updateArmOr24hAlarm(int mMode,IJswSubDevice sub){
        // The table the device leaves is first built with the device in it, because the builder
        // always adds it in place of its cached entry, and is then stripped of it. Example: cache
        // [A armed, V, B in 24h] with mode 1 gives a 24h table of [V', B] and an arm table of [A].
        List<IJswSubDevice> other = createArmOr24hAlarmList(mMode == 1 ? 0 : 1, sub);
        other.remove(sub);
        if (mMode == 1){
            DeviceMaster.gatewayMaster.getGateway().set24h_AlarmTable(createArmOr24hAlarmList(mMode,sub));
            DeviceMaster.gatewayMaster.getGateway().setArmTable(other);
        }else {
            DeviceMaster.gatewayMaster.getGateway().setArmTable(createArmOr24hAlarmList(mMode,sub));
            DeviceMaster.gatewayMaster.getGateway().set24h_AlarmTable(other);
        }
    }

    /**
     * Walks the cache in order and keeps each entry whose arm flag, or 24h flag when mMode is 1,
     * is set. The entry that isSame matches is replaced by dev whatever its flags are; if no entry
     * matches, dev is left out. A null cache gives an empty list, and the contains checks keep
     * each device in the list at most once.
     */
    private List<IJswSubDevice> createArmOr24hAlarmList(int mMode, IJswSubDevice dev){
        List<IJswSubDevice> subDeviceList = new ArrayList<>();
        if (DeviceListCache.subDeviceList != null){
            for (IJswSubDevice sub : DeviceListCache.subDeviceList){
                if (sub.isSame(dev)){
                    if (!subDeviceList.contains(dev)){
                        subDeviceList.add(dev);
                    }
                    continue;
                }
                if ((mMode == 1 ? sub.isIn24h_AlarmList() : sub.isInArmList()) && !subDeviceList.contains(sub)){
                    subDeviceList.add(sub);
                }
            }
        }
        return subDeviceList;
    }

    private void updateInstallationUI(){
        mLog.d(TAG,"updateInstallationUI()");
        // Derives both alignment marks from sensitiveLevel: 19 to 21 mean horizontal, and any
        // other code means vertical.
        vertical.card.getRightButton().setVisibility(isHorizontalBySensitive() ? View.INVISIBLE : View.VISIBLE);
        horizontal.card.getRightButton().setVisibility(isHorizontalBySensitive() ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isHorizontalBySensitive(){
        mLog.d(TAG,"isHorizontalBySensitive= "+sensitiveLevel);
        switch (sensitiveLevel){
            case 21:
            case 20:
            case 19:
                return true;
            default:
                return false;
        }
    }

    private boolean isHorizontalByCehck(){
        mLog.d(TAG,"isHorizontalByCehck(), "+(horizontal.card.getRightButton().getVisibility() == View.VISIBLE));
        // Reads the alignment from the horizontal check mark rather than from sensitiveLevel, so
        // it reflects a click on an alignment card even when an unknown code was left unchanged.
        return horizontal.card.getRightButton().getVisibility() == View.VISIBLE;
    }

    /**
     * 当改变安装位置的时候，更新敏感度的值；
     *  水平安装的敏感度;
     */
    private void changeInstallationByClick(boolean isHorizontal){
        vertical.card.getRightButton().setVisibility(isHorizontal ? View.INVISIBLE : View.VISIBLE);
        horizontal.card.getRightButton().setVisibility(isHorizontal ? View.VISIBLE : View.INVISIBLE);
        // Swaps each known code for the other alignment's code at the same level, e.g. 4 or 20
        // becomes 20 when horizontal and 4 when vertical. Unknown codes stay as they are, and the
        // sensitivity marks need no refresh because the level does not change.
        switch (sensitiveLevel){
            case 3:
            case 19:
                sensitiveLevel = isHorizontal ? 19 : 03;
                break;
            case 4:
            case 20:
                sensitiveLevel = isHorizontal ? 20 : 04;
                break;
            case 5:
            case 21:
                sensitiveLevel = isHorizontal ? 21 : 05;
                break;
            default:
                break;
        }
        mLog.d(TAG,"changeInstallationByClick(), isHorizontal= "+isHorizontal+", sensitiveLevel= "+sensitiveLevel);
    }

}
