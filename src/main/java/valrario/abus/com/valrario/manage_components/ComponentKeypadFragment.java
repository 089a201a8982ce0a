/*
 * Builds the edit screen for one keypad sub-device. It finds the device by serial id in the shared
 * DeviceListCache list and shows a name field and a room card. On save it builds a new sub-device
 * with the edited name and room, copies type, serial id and list memberships from the cached
 * device, sends it to the gateway and goes back. A picked room arrives through selectIcon, which
 * rebuilds the whole layout; the edits live in fields, so they survive each rebuild.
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

public class ComponentKeypadFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {


    /**
     * The cached device whose serial id matches the bundle; it stays null when nothing matches,
     * which makes save do nothing and leaves out the room card.
     */
    IJswSubDevice sub;

    /**
     * Room name shown on the room card; the layout fills it from the device only while it is
     * empty, so a room set by selectIcon survives the rebuild.
     */
    String devLocation;
    /**
     * Edited name; it is seeded from the device only while null, then replaced on every text
     * change.
     */
    String deviceName;
    /**
     * Index into Constant.roomsName and Constant.roomsIcon; on save it is turned into the stored
     * location with Tools.toRoomString.
     */
    int iconIndex;


    /**
     * Static copy of the Bundle from the latest getInstance call; the layout reads the fragment
     * arguments first, so a restored instance still finds its own. It must carry "subSerialid"
     * and "name".
     */
    private static Bundle bundle;

    public static ComponentKeypadFragment getInstance(Bundle b) {
        bundle = b;
        ComponentKeypadFragment fragment = new ComponentKeypadFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {
        if (getArguments() != null) bundle = getArguments();
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.KEYPAD_JSW, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a matched device there is no type, serial id or list flags to copy.
                if (null == sub) {
                    return;
                }
                // A fresh device object carries the new name and room; the arm, part-arm, panic,
                // record and 24h list flags are passed through unchanged.
                IJswSubDevice deviceTest = SubDeviceFactory.createSubDevice(sub.getType(),
                        deviceName, Tools.toRoomString(iconIndex), sub.getSerialId(),sub.isInArmList(),sub.isInPartArmList(),
                        sub.isInPanicList(),sub.isInRecordList(),sub.isIn24h_AlarmList());
                DeviceMaster.gatewayMaster.getGateway().updateSubDevice(deviceTest);
                activity.onBackPressed();
            }
        });
        // Static hook through which the room picker reports back; onDestroy clears it only while
        // it still points at this instance.
        SelectRoomIconFragment.iSelectIcon = this;
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        // selectIcon calls this method again, so old views are removed first or the sections would
        // be added twice.
        main.removeAllViews();


        if (null == DeviceListCache.subDeviceList) {
            return;
        }
        // Linear scan that keeps the first device whose serial id equals the bundle's
        // "subSerialid".
        for (IJswSubDevice tmp : DeviceListCache.subDeviceList) {
            if (tmp.getSerialId() == bundle.getInt("subSerialid")) {
                sub = tmp;
                break;
            }
        }
        if (null != sub && null == deviceName) {
            deviceName = sub.getName();
        }
        UnitViewBundle uvb = getNewUnitView(0, activity.getResources().getString(R.string.name));
        UnitViewBundle.CardViewBundle name = getNewCardView(0, bundle.getString("name"), uvb);
        name.card.getRightButton().setVisibility(View.INVISIBLE);
        name.card.getTvTitle().setVisibility(View.GONE);
        name.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        name.card.getEditText().setVisibility(View.VISIBLE);
        name.card.getEditText().setHint(deviceName);
        name.card.getEditText().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        name.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each rebuild makes a new field with its own watcher, and every one of them
                // writes to the same field.
                deviceName = s.toString();
            }
        });
        uvb = getNewUnitView(0, activity.getResources().getString(R.string.room));
        if (null != sub) {
            if (TextUtils.isEmpty(devLocation)) {
                devLocation = Tools.fromRoomString(sub.getLocation());
            }
            name = getNewCardView(0, devLocation, uvb);
            name.card.setTvRight(devLocation);
            // If no room name matches, iconIndex keeps its previous value, 0 on first build, so
            // the first room's icon is shown and saved.
            for (int i = 0; i < Constant.roomsName.length; i++) {
                if (Constant.roomsName[i].equals(devLocation)) {
                    iconIndex = i;
                    break;
                }
            }
            name.card.setImgIcon(Constant.roomsIcon[iconIndex]);
            setBundleAndClickListener(name.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
        }
        getNewUnitView(0, "");
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public void selectIcon(int position) {
        // The index and name are set before the rebuild, so the layout's empty check keeps this
        // room instead of reading the device's.
        iconIndex = position;
        devLocation = Constant.roomsName[position];
        setVirtualLayout();
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        // Reports the normal room set to the picker.
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }
}
