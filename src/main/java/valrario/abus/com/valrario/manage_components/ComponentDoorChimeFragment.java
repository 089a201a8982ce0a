/*
 * Builds the edit screen for a door chime sub-device, with a name field and a room picker.
 * initSubLayout sets up the save button, registers this fragment as the static room-selection hook
 * and builds the cards from the shared bundle and the cached device list. Save creates a new
 * sub-device of the same type and serial ID with the edited name and room, copies the list flags
 * and sends it to the gateway. Unlike the camera screen, a room selection updates the room card in
 * place without rebuilding.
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

/**
 * Implements the room-selection interface itself, so the fragment is the hook object.
 */
public class ComponentDoorChimeFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {
    /**
     * Static, so it is shared by every instance; getInstance and initSubLayout both write it, and
     * it carries the "name" and "subSerialid" keys.
     */
    private static Bundle bundle;
    /**
     * Created only when the device is found; selectIcon updates it in place.
     */
    UnitViewBundle.CardViewBundle roomBundle;
    String devLocation;
    String devName;
    int iconIndex;
    IJswSubDevice sub;

    public static ComponentDoorChimeFragment getInstance(Bundle bl) {
        bundle = bl;
        ComponentDoorChimeFragment fragment = new ComponentDoorChimeFragment();
        fragment.setArguments(bl);
        return fragment;
    }

    @Override
    public void onDestroy() {
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initSubLayout(View v) {
        // Arguments set in getInstance replace the static bundle, because the framework restores
        // them when it re-creates the fragment.
        if (getArguments() != null) {
            bundle = getArguments();
        }

        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.DOORCHIME, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the device was not found, Save does nothing and the screen stays open.
                if (sub != null) {
                    String room = Tools.toRoomString(iconIndex);
                    IJswSubDevice newSub = SubDeviceFactory.createSubDevice(sub.getType(), devName, room, sub.getSerialId(),
                            sub.isInArmList(), sub.isInPartArmList(), sub.isInPanicList(),
                            sub.isInRecordList(), sub.isIn24h_AlarmList());
                    DeviceMaster.gatewayMaster.getGateway().updateSubDevice(newSub);
                    activity.onBackPressed();
                }
            }
        });

        // Registered before the cards are built, and cleared in onDestroy only while it still
        // points here.
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        int labelName = 0;
        String name = activity.getResources().getString(R.string.name);
        UnitViewBundle smsBundle = getNewUnitView(labelName, name);
        UnitViewBundle.CardViewBundle nameBundle = getNewCardView(labelName, bundle.getString("name"), smsBundle);
        nameBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        nameBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameBundle.card.getTvTitle().setVisibility(View.GONE);
        nameBundle.card.getEditText().setVisibility(View.VISIBLE);
        // The field starts empty with the stored name as a hint; devName is seeded with that name,
        // so saving untouched keeps it, while typing and then clearing saves an empty name.
        nameBundle.card.getEditText().setHint(bundle.getString("name"));
        devName = bundle.getString("name");
        nameBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                devName = editable.toString();
            }
        });
        // With no cached list, only the name card is shown and Save has no device.
        if (DeviceListCache.subDeviceList == null) return;
        for (IJswSubDevice s : DeviceListCache.subDeviceList) {
            if (s.getSerialId() == bundle.getInt("subSerialid")) {
                sub = s;
                break;
            }
        }

        int labelLocation = 0;
        String location = activity.getResources().getString(R.string.room);
        UnitViewBundle locationUnitView = getNewUnitView(labelLocation, location);
        if (sub != null) {
            devLocation = Tools.fromRoomString(sub.getLocation());
            roomBundle = getNewCardView(0, Tools.fromRoomString(sub.getLocation()), locationUnitView);
            roomBundle.card.setTvRight(Tools.fromRoomString(sub.getLocation()));
            // With no matching room name, iconIndex keeps its previous value, initially 0.
            for (int i = 0; i < Constant.roomsName.length; i++) {
                if (Constant.roomsName[i].equals(Tools.fromRoomString(sub.getLocation()))) {
                    iconIndex = i;
                    break;
                }
            }
            roomBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            setBundleAndClickListener(roomBundle.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
        }
        // An empty-titled unit view is appended below the room card.
        String detail = "";
        getNewUnitView(0, detail);

    }

    @Override
    public void selectIcon(int newIconIndex) {
        devLocation = Constant.roomsName[newIconIndex];
        roomBundle.card.setTvRight(devLocation);
        roomBundle.card.getTvTitle().setText(devLocation);
        roomBundle.card.setImgIcon(Constant.roomsIcon[newIconIndex]);
        iconIndex = newIconIndex;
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
