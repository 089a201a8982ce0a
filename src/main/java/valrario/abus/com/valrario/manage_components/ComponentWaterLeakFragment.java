/*
 * Shows and saves the name and room of one water-leak sensor. initSubLayout registers the fragment
 * as the room-picker callback and builds the screen, and the device is looked up in
 * DeviceListCache by the "subSerialid" argument. Choosing a room stores it and rebuilds the screen
 * from the kept fields. Save sends the gateway a new device object with the edited name and room
 * and the stored list flags, then leaves the screen.
 */
package valrario.abus.com.valrario.manage_components;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ComponentWaterLeakFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {

    /**
     * Name to save; filled from the device only while empty and then follows each edit, so it
     * survives rebuilds.
     */
    String deviceName;
    /**
     * Room name; once set, rebuilds keep it instead of reading the device's location again.
     */
    String devLocation;
    IJswSubDevice sub;
    int iconIndex;

    public static ComponentWaterLeakFragment getInstance(Bundle bundle) {
        // Each instance keeps its own bundle as fragment arguments, which survive recreation.
        ComponentWaterLeakFragment fragment = new ComponentWaterLeakFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {

        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.WATER_LEVEL, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved while no cached device has matched the serial id.
                if (sub == null) return;
                IJswSubDevice dev = null;

                // Every alarm-list flag is copied unchanged from the stored device; only the name
                // and room come from this screen.
                dev = SubDeviceFactory.createSubDevice(sub.getType(), deviceName, Tools.toRoomString(iconIndex), sub.getSerialId(),
                        sub.isInArmList(), sub.isInPartArmList(), sub.isInPanicList(), sub.isInRecordList(), sub.isIn24h_AlarmList());

                DeviceMaster.gatewayMaster.getGateway().updateSubDevice(dev);
                activity.onBackPressed();
            }
        });

        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    /**
     * Rebuilds the whole screen and is called again after each room choice, so it starts by
     * clearing main. deviceName is read from the stored device only while empty.
     */
    private void setVirtualLayout() {
        main.removeAllViews();
        // With no cached list the screen stays empty, and sub keeps whatever it held before.
        if(DeviceListCache.subDeviceList == null){
            return;
        }
        for (IJswSubDevice dev : DeviceListCache.subDeviceList){
            // The first device whose serial id equals the argument wins.
            if (dev.getSerialId() == getArguments().getInt("subSerialid")){
                sub = dev;
                break;
            }
        }
        if (sub != null && TextUtils.isEmpty(deviceName)) deviceName = sub.getName();
        UnitViewBundle unitView = getNewUnitView(0, activity.getResources().getString(R.string.name));
        UnitViewBundle.CardViewBundle nameBundle = getNewCardView(0, getArguments().getString("name"), unitView);
        nameBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        nameBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameBundle.card.getTvTitle().setVisibility(View.GONE);
        nameBundle.card.getEditText().setVisibility(View.VISIBLE);
        // After a rebuild the new field holds no text and shows the kept name only as its hint.
        nameBundle.card.getEditText().setHint(deviceName);
        nameBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        nameBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                deviceName = s.toString();
            }
        });

        UnitViewBundle unitViewRoom = getNewUnitView(0, activity.getResources().getString(R.string.room));
        if (sub != null) {
            if (TextUtils.isEmpty(devLocation)) devLocation = Tools.fromRoomString(sub.getLocation());
            UnitViewBundle.CardViewBundle roomBundle = getNewCardView(0, devLocation, unitViewRoom);
            roomBundle.card.setTvRight(devLocation);

            // No match leaves iconIndex as it was; after a room choice it already equals the
            // chosen index.
            for (int m = 0; m < Constant.roomsName.length; m++) {
                if (Constant.roomsName[m].equals(devLocation)) {
                    iconIndex = m;
                    break;
                }
            }
            roomBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            setBundleAndClickListener(roomBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
        }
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
    public void selectIcon(int index) {
        // Index and name are set before the rebuild so that both the room card and the save use
        // the choice.
        iconIndex = index;
        devLocation = Constant.roomsName[index];
        setVirtualLayout();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }
}
