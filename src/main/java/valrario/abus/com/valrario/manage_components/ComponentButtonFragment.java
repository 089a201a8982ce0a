/*
 * Edit screen for a BUTTON sub-device: a name field plus a room card. The device is found in
 * DeviceListCache by the serial id from the bundle. Save builds a new sub-device with the edited
 * name and chosen room, copies the type, serial id and list memberships from the cached one,
 * passes it to the gateway's updateSubDevice, then navigates back. Room choices arrive through
 * selectIcon because the fragment registers itself as SelectRoomIconFragment.iSelectIcon.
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

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ComponentButtonFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {
    public ComponentButtonFragment() {
    }

    /**
     * Static copy of the bundle from the latest getInstance call; the layout reads the fragment
     * arguments first, so a restored instance still finds its own bundle.
     */
    private static Bundle bundle;

    /**
     * The bundle is expected to carry "name" and "subSerialid", as the manage list's tap handler
     * puts them.
     */
    public static ComponentButtonFragment getInstance(Bundle _bundle) {
        bundle = _bundle;
        ComponentButtonFragment fragment = new ComponentButtonFragment();
        fragment.setArguments(_bundle);
        return fragment;
    }

    UnitViewBundle.CardViewBundle roomBundle;
    IJswSubDevice sub;
    String devName, devLocation;
    /**
     * Index into Constant.roomsName and Constant.roomsIcon; it stays 0 when the device's room name
     * is not found.
     */
    int iconIndex;

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.BUTTON, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no cached device matched the serial id, save does nothing and the screen
                // stays open.
                if (sub != null){
                    // The saved room comes from iconIndex, not from devLocation.
                    String name  = Tools.toRoomString(iconIndex);
                    IJswSubDevice basicSensor = SubDeviceFactory.createSubDevice(
                            sub.getType(),
                            devName,
                            name,
                            sub.getSerialId(),
                            sub.isInArmList(),
                            sub.isInPartArmList(),
                            sub.isInPanicList(),
                            sub.isInRecordList(),
                            sub.isIn24h_AlarmList());
                    DeviceMaster.gatewayMaster.getGateway().updateSubDevice(basicSensor);
                    activity.onBackPressed();
                }
            }
        });
        // Registered before the room card exists, so a pick made in the room selector reaches
        // selectIcon.
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        Bundle bundle = getArguments() != null ? getArguments() : ComponentButtonFragment.bundle;
        UnitViewBundle unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.name));
        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, bundle.getString("name"), unitViewBundle);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        // Input is capped at 15 characters. devName starts as the current name, so saving without
        // typing keeps it unchanged.
        cardViewBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        cardViewBundle.card.getTvTitle().setVisibility(View.GONE);
        cardViewBundle.card.getEditText().setVisibility(View.VISIBLE);
        cardViewBundle.card.getEditText().setHint(bundle.getString("name"));
        devName = bundle.getString("name");
        cardViewBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites devName; clearing the field saves an empty name.
                devName = s.toString();
            }
        });

        // Without a cache the room section is never built and sub stays null, which turns save
        // into a no-op.
        if(DeviceListCache.subDeviceList == null)return;
        for (IJswSubDevice x: DeviceListCache.subDeviceList
                ) {
            // The first device whose serial id matches wins.
            if(x.getSerialId() == bundle.getInt("subSerialid")){
                sub = x;
                break;
            }
        }

        UnitViewBundle rootBundle = getNewUnitView(0, activity.getResources().getString(R.string.room));
        if (sub != null) {
            devLocation = Tools.fromRoomString(sub.getLocation());
            roomBundle = getNewCardView(0, Tools.fromRoomString(sub.getLocation()), rootBundle);
            roomBundle.card.setTvRight(Tools.fromRoomString(sub.getLocation()));
            for (int i = 0; i < Constant.roomsName.length; i++) {
                if (Constant.roomsName[i].equals(Tools.fromRoomString(sub.getLocation()))) {
                    iconIndex = i;
                    break;
                }
            }
            roomBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            setBundleAndClickListener(roomBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
        }
        getNewUnitView(0, "");
    }

    /**
     * index must be valid for both roomsName and roomsIcon. It updates the card's title, right
     * text and icon together and keeps iconIndex for saving.
     */
    @Override
    public void selectIcon(int index) {
        devLocation = Constant.roomsName[index];
        roomBundle.card.setTvRight(devLocation);
        roomBundle.card.getTvTitle().setText(devLocation);
        roomBundle.card.setImgIcon(Constant.roomsIcon[index]);
        iconIndex = index;
    }

    @Override
    public void onDestroy() {
        // Clears the registration only if it is still this instance, so a newer screen's
        // registration survives.
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }
}
