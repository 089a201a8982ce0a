/*
 * Lets the user edit a smoke-sensor sub-device's name and room. setVirtualLayout finds the device
 * by the "subSerialid" argument on every run and rebuilds the list. selectIcon reruns it after
 * changing the room. Save always sends updateSubDevice once the device is found, with the typed
 * name and the room from iconIndex, then goes back.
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

import java.util.Iterator;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ComponentSmokeDetectorFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon {

  /**
   * Kept from an earlier lookup if a later rebuild does not find the device; while null, Save does
   * nothing.
   */
  IJswSubDevice sub;

  /**
   * Holds the typed name and is what Save sends.
   */
  String deviceName;

  String devLocation;
  int iconIndex;

  /********************************************************
   ---------------        LifeCycle        ----------------
   ********************************************************/

  public static ComponentSmokeDetectorFragment getInstance(Bundle b) {
    // No static copy is kept; setVirtualLayout reads getArguments() directly, so the fragment
    // needs a Bundle.
    ComponentSmokeDetectorFragment fragment = new ComponentSmokeDetectorFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  protected void initSubLayout(View v) {
    actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.SMOKE_SENSOR, activity));
    actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    actionBar.setTextRight(activity.getResources().getString(R.string.save));
    actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (sub == null) return;
        // The list memberships are copied from sub, so only the name and room change.
        IJswSubDevice subDevice = SubDeviceFactory.createSubDevice(sub.getType(), deviceName, Tools.toRoomString(iconIndex), sub.getSerialId(),
                sub.isInArmList(), sub.isInPartArmList(), sub.isInPanicList(), sub.isInRecordList(), sub.isIn24h_AlarmList());
        DeviceMaster.gatewayMaster.getGateway().updateSubDevice(subDevice);

        activity.onBackPressed();
      }
    });

    // Registers for room choices; onDestroy clears the hook only if it still points here.
    SelectRoomIconFragment.iSelectIcon = this;

    setVirtualLayout();
  }

  /********************************************************
   --------------        VirtualLayout        ---------------
   ********************************************************/

  private void setVirtualLayout() {
    // 从缓存中找到所需的设备
    main.removeAllViews();

    // The views are already cleared, so with no cache the screen is left empty.
    if (DeviceListCache.subDeviceList == null) return;

    Iterator iter = DeviceListCache.subDeviceList.iterator();
    while (iter.hasNext()) {
      IJswSubDevice dev = (IJswSubDevice) iter.next();
      // Bundle.getInt returns 0 when "subSerialid" is missing.
      if (dev.getSerialId() == getArguments().getInt("subSerialid")) {
        sub = dev;
        break;
      }
    }

    // Filled only while null, so a name cleared to "" stays empty across a rebuild and is sent as
    // "" on Save.
    if (sub != null && deviceName == null) deviceName = sub.getName();

    // *************************** NAME *****************************
    UnitViewBundle bundle1 = getNewUnitView(0, activity.getResources().getString(R.string.name));
    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, getArguments().getString("name"), bundle1);
    cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
    cardViewBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    cardViewBundle.card.getTvTitle().setVisibility(View.GONE);
    cardViewBundle.card.getEditText().setVisibility(View.VISIBLE);
    // After typing, the hint shows the typed name; a rebuilt field is empty and shows that name as
    // its hint.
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
        deviceName = s.toString();
      }
    });

    // *************************** Room *****************************
    UnitViewBundle bundle5 = getNewUnitView(0, activity.getResources().getString(R.string.room));
    // The room card is built only when a device was found.
    if (sub != null) {
      // On the first build the room comes from the device. selectIcon sets devLocation beforehand,
      // so its choice wins.
      if (TextUtils.isEmpty(devLocation))
        devLocation = Tools.fromRoomString(sub.getLocation());

      UnitViewBundle.CardViewBundle cardViewBundle5 = getNewCardView(0, devLocation, bundle5);
      cardViewBundle5.card.setTvRight(devLocation);

      // Finds iconIndex from the room name. The first match wins, and with no match the previous
      // index is kept.
      for (int i = 0; i < Constant.roomsName.length; i++) {
        if (Constant.roomsName[i].equals(devLocation)) {
          iconIndex = i;
          break;
        }
      }

      cardViewBundle5.card.setImgIcon(Constant.roomsIcon[iconIndex]);
      setBundleAndClickListener(cardViewBundle5.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
    }
    // empty section at the bottom of the list
    getNewUnitView(0, "");


  }

  /********************************************************
   ---------------        ActionBar        -----------------
   ********************************************************/

  /**
   * Override ActionbarClickListener
   **/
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

  /********************************************************
   ----------        SelectRoomIconFragment.ISelectIcon        ----------
   ********************************************************/

  @Override
  public void selectIcon(int iconID) {
    // iconID must be a valid index into Constant.roomsName.
    this.iconIndex = iconID;
    devLocation = Constant.roomsName[iconID];
    setVirtualLayout();
  }

  @Override
  public SelectRoomIconFragment.RoomEnum getIconEnum() {
    return SelectRoomIconFragment.RoomEnum.NORMAL;
  }
}
