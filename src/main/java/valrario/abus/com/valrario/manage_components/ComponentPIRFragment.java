/*
 * Edit screen for a motion sensor sub-device. It finds the device by "subSerialid" in
 * DeviceListCache, shows a name field and a room card, and on save sends a rebuilt sub-device with
 * the new name and room. The room picker calls selectIcon, which stores the room and rebuilds the
 * layout. deviceName and devLocation are filled from the device only while they are empty, so
 * edits survive each rebuild.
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

public class ComponentPIRFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {

    /**
     * Static copy of the Bundle from the latest getInstance call; the layout reads the fragment
     * arguments first, so a restored instance still finds its own.
     */
    private static Bundle bundle = null;
    String deviceName;
    IJswSubDevice sub;
    String devLocation;
    int iconIndex;
    /**
     * Records the bundle statically as well as setting it as the arguments.
     */
    public static ComponentPIRFragment getInstance(Bundle extra) {
        bundle = extra;
        ComponentPIRFragment fragment = new ComponentPIRFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        // A fragment's own arguments take precedence over the static copy.
        if (getArguments() != null) bundle = getArguments();
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.MOTION_SENSOR, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sub is null when no cached device matched; save then does nothing.
                if (sub == null) return;
                IJswSubDevice subDevice = SubDeviceFactory.createSubDevice(sub.getType(),
                        deviceName,
                        Tools.toRoomString(iconIndex),
                        sub.getSerialId(),
                        sub.isInArmList(),
                        sub.isInPartArmList(),
                        sub.isInPanicList(),
                        sub.isInRecordList(),
                        sub.isIn24h_AlarmList());

                DeviceMaster.gatewayMaster.getGateway().updateSubDevice(subDevice);
                activity.onBackPressed();
            }
        });

        // Static hook through which the room picker delivers its choice to selectIcon.
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }
    /**
     * Runs on first layout and again after each room pick, repeating the device lookup each time.
     */
    private void setVirtualLayout() {
        main.removeAllViews();
        UnitViewBundle unitViewBundle;
        UnitViewBundle.CardViewBundle cardViewBundle;

        // The views are already cleared, so a missing cache leaves an empty screen.
        if(DeviceListCache.subDeviceList == null) return;

        for (IJswSubDevice device: DeviceListCache.subDeviceList){
            if(device.getSerialId()== bundle.getInt("subSerialid")){
                sub = device;
                break;
            }
        }

        // Filled only on the first build, so a typed name is kept across rebuilds.
        if (deviceName == null && sub != null) {
            deviceName = sub.getName();
        }
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.name));
        cardViewBundle = getNewCardView(0, bundle.getString("name"), unitViewBundle);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        cardViewBundle.card.getTvTitle().setVisibility(View.GONE);
        cardViewBundle.card.getEditText().setVisibility(View.VISIBLE);
        cardViewBundle.card.getEditText().setHint(deviceName);
        cardViewBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        cardViewBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the typed text in the siren screen, this text is stored untrimmed.
                deviceName = s.toString();
            }
        });


        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.room));

        // The room card needs the device's location, so without sub only the name section and the
        // room header appear.
        if(sub == null) return;

        // Taken from the device only on the first build; a room set by the picker is kept.
        if (TextUtils.isEmpty(devLocation)) {
            devLocation = Tools.fromRoomString(sub.getLocation());
        }
        cardViewBundle = getNewCardView(0, devLocation, unitViewBundle);
        cardViewBundle.card.setTvRight(devLocation);
        // Finds devLocation's position in Constant.roomsName; with no match iconIndex keeps its
        // earlier value.
        int index = 0;
        for (String r : Constant.roomsName) {
            if (r.equals(devLocation)) {
                iconIndex = index;
                break;
            }
            index++;
        }
        cardViewBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
        setBundleAndClickListener(cardViewBundle.card,
                Keys.VALUE_TO_ROOMS_ICON_SELECT,
                activity.getResources().getString(R.string.selectRoom));
    }


    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Clears the static hook only if it still points here.
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public void selectIcon(int iconIndex) {
        // Stores the picked room, then rebuilds so the card shows its name and icon.
        this.iconIndex = iconIndex;
        devLocation = Constant.roomsName[iconIndex];
        setVirtualLayout();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }
}
