/*
 * Builds the edit screen for one door-sensor sub-device. It shows a name field seeded from the
 * bundle's "name", finds the device by serial id in the cached list, and adds a room card when a
 * match exists. On save it builds a new sub-device with the edited name and room index, keeps the
 * type, serial id and list flags of the cached one, sends it to the gateway and goes back.
 * Registered as the room picker's static callback, it updates the room card in place instead of
 * rebuilding the screen.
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

public class ComponentMagneticContectFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {

    IJswSubDevice sub;
    /**
     * Room card kept so selectIcon can change it without a rebuild; it is set only when a device
     * matched.
     */
    UnitViewBundle.CardViewBundle roomBundle;


    /**
     * Seeded from the bundle's "name", not the device's name, so saving without typing sends the
     * bundle value.
     */
    String devName;

    String devLocation;
    /**
     * Index into Constant.roomsName and roomsIcon; it alone decides the saved location.
     */
    int iconIndex;


    /**
     * Static copy of the Bundle from the latest getInstance call; the layout reads the fragment
     * arguments first, so a restored instance still finds its own. It must carry "subSerialid"
     * and "name".
     */
    private static Bundle bundle;

    public static ComponentMagneticContectFragment getInstance(Bundle b) {
        bundle = b;
        ComponentMagneticContectFragment fragment = new ComponentMagneticContectFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {
        if (getArguments() != null) bundle = getArguments();

        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.DOOR_SENSOR, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == sub) {
                    return;
                }
                // The location is derived from the index; devLocation is not used here.
                String su = Tools.toRoomString(iconIndex);
                IJswSubDevice deviceTest = SubDeviceFactory.createSubDevice(sub.getType(),
                        devName, su, sub.getSerialId(),sub.isInArmList(),sub.isInPartArmList(),
                        sub.isInPanicList(),sub.isInRecordList(),sub.isIn24h_AlarmList());
                DeviceMaster.gatewayMaster.getGateway().updateSubDevice(deviceTest);
                activity.onBackPressed();
            }
        });
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        // Unlike the keypad screen this does not clear main, since only initSubLayout calls it.
        UnitViewBundle uvb = getNewUnitView(0, activity.getResources().getString(R.string.name));
        UnitViewBundle.CardViewBundle name = getNewCardView(0, bundle.getString("name"), uvb);
        name.card.getRightButton().setVisibility(View.INVISIBLE);
        name.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        name.card.getTvTitle().setVisibility(View.GONE);
        name.card.getEditText().setVisibility(View.VISIBLE);
        name.card.getEditText().setHint(bundle.getString("name"));
        devName = bundle.getString("name");
        name.card.getEditText().addTextChangedListener(new TextWatcher() {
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

        // With no cache the screen keeps the name section but gets no room section and no device,
        // so save does nothing.
        if (null == DeviceListCache.subDeviceList) {
            return;
        }
        // The first device whose serial id equals "subSerialid" is taken.
        for (IJswSubDevice tmp : DeviceListCache.subDeviceList) {
            if (tmp.getSerialId() == bundle.getInt("subSerialid")) {
                sub = tmp;
                break;
            }
        }
        uvb = getNewUnitView(0, activity.getResources().getString(R.string.room));
        if (null != sub) {
            devLocation = Tools.fromRoomString(sub.getLocation());
            roomBundle = getNewCardView(0, Tools.fromRoomString(sub.getLocation()), uvb);
            roomBundle.card.setTvRight(Tools.fromRoomString(sub.getLocation()));
            // If the device's room name is in none of the entries, iconIndex keeps its value, 0 on
            // first build, which picks the first room icon and the first room on save.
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

    @Override
    public void selectIcon(int position) {
        // Title, right text and icon are all changed, so the card matches the chosen entry.
        devLocation = Constant.roomsName[position];
        roomBundle.card.setTvRight(devLocation);
        roomBundle.card.getTvTitle().setText(devLocation);
        roomBundle.card.setImgIcon(Constant.roomsIcon[position]);
        iconIndex = position;
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cleared only if no newer screen has taken the hook since.
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }
}
