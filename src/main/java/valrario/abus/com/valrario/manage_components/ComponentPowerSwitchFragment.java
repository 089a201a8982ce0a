/*
 * Lets the user edit a power-switch sub-device's name, room and auto-off time. initSubLayout finds
 * the device in DeviceListCache by the "subSerialid" argument and copies its name and room into
 * saved and pending fields. It then builds the list and asks the gateway for the current auto-off
 * time, which comes back in seconds through onAutoOffTime and checks the matching time card. Card
 * clicks and selectIcon change only the pending fields. Save sends updateSubDevice when the name
 * or room differs and setPowerAdapterAutoOffTime when the time differs, then goes back.
 */
package valrario.abus.com.valrario.manage_components;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewaySettingListener;

import java.util.Iterator;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.objects.BaseTextWatcher;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ComponentPowerSwitchFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon, View.OnClickListener, OnGatewaySettingListener {
  private MLog mLog = new MLog(true, true);
  /**
   * Class name plus the identity hash in hex, so log lines from two instances can be told apart.
   */
  private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

  /**
   * Static copy of the arguments of the most recent getInstance call; the layout reads the
   * fragment arguments first, so a restored instance still finds its own.
   */
  private static Bundle bundle;

  /**
   * Device matched in the cache; while it is null, Save does nothing and no auto-off time is
   * requested.
   */
  IJswSubDevice sub;

  /**
   * deviceName is the last saved name and tempName follows the edit field; Save compares the two.
   */
  String deviceName;
  String tempName;

  /**
   * Room names as returned by Tools.fromRoomString; tempLocation is replaced by selectIcon and
   * compared with location on Save.
   */
  String location;
  String tempLocation;
  /**
   * Index shared by Constant.roomsName and Constant.roomsIcon; it stays 0 when the room name is
   * not found.
   */
  int iconIndex;

  /**
   * Keys are the minute values, so timeList.get(selectTime) finds a time's card. Any other value,
   * such as 5, gives null.
   */
  TreeMap<Integer, CusRelativeLayout> timeList = new TreeMap<>();
  /**
   * Each constant is both a card's cus id and the minutes that card stands for.
   */
  private final int TIME_0 = 0;
  private final int TIME_1 = 1;
  private final int TIME_2 = 2;
  private final int TIME_10 = 10;
  private final int TIME_30 = 30;

  // 逻辑值
  int originTime;
  /**
   * originTime is the value the gateway reported and selectTime the user's pick. Both are 0 until
   * onAutoOffTime runs.
   */
  int selectTime;

  /********************************************************
   ---------------        LifeCycle        ----------------
   ********************************************************/

  public static ComponentPowerSwitchFragment getInstance(Bundle b) {
    // Also kept in the static field, so initSubLayout still has a Bundle when getArguments()
    // returns null.
    bundle = b;
    ComponentPowerSwitchFragment fragment = new ComponentPowerSwitchFragment();
    fragment.setArguments(b);
    return fragment;
  }

  private void setActionBar() {
    actionBar.setTitle(activity.getResources().getString(R.string.power_switch));
    actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    actionBar.setTextRight(activity.getResources().getString(R.string.save));
    actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (sub == null) return;
        boolean temp = false;
        // 设备名有修改就设置
        if (!tempName.equals(deviceName)) {
          deviceName = tempName;
          temp = true;
        }

        // 只要位置有修改就设置
        if (!tempLocation.equals(location)) {
          location = tempLocation;
          temp = true;
        }

        if (temp) {
          // The name comes from tempName, but the room comes from iconIndex through
          // Tools.toRoomString, not from tempLocation. The list memberships are copied from sub
          // unchanged.
          IJswSubDevice subDevice = SubDeviceFactory.createSubDevice(sub.getType(), tempName, Tools.toRoomString(iconIndex), sub.getSerialId(),
                  sub.isInArmList(), sub.isInPartArmList(), sub.isInPanicList(), sub.isInRecordList(), sub.isIn24h_AlarmList());
          DeviceMaster.gatewayMaster.getGateway().updateSubDevice(subDevice);
        }

        // 点击保存自动关闭时间
        if (originTime != selectTime) {
          // The gateway takes seconds, so a 10-minute pick is sent as 600.
          DeviceMaster.gatewayMaster.getGateway().setPowerAdapterAutoOffTime(sub, selectTime * 60);
        }

        // Leaves at once without waiting for any reply from the gateway.
        activity.onBackPressed();
      }
    });
  }

  @Override
  protected void initSubLayout(View v) {
    // Arguments win over the static copy, so a restored instance uses its own Bundle.
    if (getArguments() != null) bundle = getArguments();
    setActionBar();

    // Registers as the receiver of room choices; onDestroy removes it again.
    SelectRoomIconFragment.iSelectIcon = this;

    // With no cache, nothing is built and no auto-off time is requested.
    if (DeviceListCache.subDeviceList == null) return;
    Iterator i = DeviceListCache.subDeviceList.iterator();
    while (i.hasNext()) {
      IJswSubDevice dev = (IJswSubDevice) i.next();
      // Bundle.getInt returns 0 when "subSerialid" is missing, so a device with serial 0 would
      // then match.
      if (dev.getSerialId() == bundle.getInt("subSerialid")) {
        sub = dev;

        deviceName = sub.getName();
        tempName = sub.getName();

        location = Tools.fromRoomString(sub.getLocation());
        tempLocation = Tools.fromRoomString(sub.getLocation());

        mLog.d(TAG, "onAutoOffTime dev name=" + deviceName);
        break;
      }
    }

    int index = 0;
    // The loop variable shadows the field, so this.location is the device's room. With no match,
    // iconIndex keeps its earlier value.
    for (String location : Constant.roomsName) {
      if (location.equals(this.location)) {
        iconIndex = index;
        break;
      }
      index++;
    }

    setVirtualLayout();

    // Passes this as the listener, so the answer arrives in onAutoOffTime.
    if (sub != null) DeviceMaster.gatewayMaster.getGateway().getPowerAdapterAutoOffTime(sub, this);
  }

  /********************************************************
   --------------        JavaCallback        ---------------
   ********************************************************/

  @Override
  public void onAutoOffTime(int minutes) {
    // s to min
    int minutes_ = (minutes / 60) <= 0 ? 0 : (minutes / 60);

    mLog.i(TAG, "onAutoOffTime=" + minutes_);

    // minutes_ is whole minutes rounded down, with negatives clamped to 0: 600 s gives 10, 90 s
    // gives 1 and -5 gives 0. Both fields take it, so Save sends no time until the user picks
    // another card.
    selectTime = minutes_;
    originTime = minutes_;
    // getActivity() is null once the fragment is detached, and the checkmark update is then
    // dropped.
    final Activity act = getActivity();
    if(act != null) {
      act.runOnUiThread(new Runnable() {
        public void run() {
          // Runs on the UI thread because it changes views. A reported time that is not a card key
          // leaves every checkmark hidden.
          setShowRightButton(timeList.get(selectTime));
        }
      });
    }
  }

  /********************************************************
   --------------        VirtualLayout        ---------------
   ********************************************************/

  private void setVirtualLayout() {

    // Clears the old rows so a rebuild from selectIcon does not add them twice. The new time cards
    // then replace the old ones under the same timeList keys.
    main.removeAllViews();
    /**************************** NAME *****************************/
    UnitViewBundle bundle1 = getNewUnitView(0, activity.getResources().getString(R.string.name));
    // The card title comes from the "name" argument through the static Bundle, whatever the
    // current device name is.
    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, this.bundle.getString("name"), bundle1);
    cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
    cardViewBundle.card.getTvTitle().setVisibility(View.GONE);
    cardViewBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    cardViewBundle.card.getEditText().setVisibility(View.VISIBLE);
    // After a rebuild the field is new and empty, but tempName still holds any text typed earlier.
    cardViewBundle.card.getEditText().setHint(deviceName);
    cardViewBundle.card.getEditText().setHintTextColor(activity.getResources().getColor(R.color.text_bule_light));
    cardViewBundle.card.getEditText().addTextChangedListener(new BaseTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        tempName = s.toString();
      }
    });

    /*AutoOff*/
    UnitViewBundle timeBundle = getNewUnitView(0, activity.getResources().getString(R.string.auto_off_after_scenario));

    // 0
    UnitViewBundle.CardViewBundle card0 = getNewCardView(0, activity.getResources().getString(R.string.none), timeBundle);
    // Each time card starts with its checkmark hidden, carries its minutes as cus id, sends clicks
    // to onClick and is stored in timeList.
    card0.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
    card0.card.getRightButton().setVisibility(View.INVISIBLE);
    card0.card.setCusID(TIME_0);
    card0.card.setOnClickListener(this);
    timeList.put(TIME_0, card0.card);

    // 1
    UnitViewBundle.CardViewBundle card1 = getNewCardView(TIME_1, TIME_1 + " " + activity.getResources().getString(R.string.min), timeBundle);
    card1.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
    card1.card.getRightButton().setVisibility(View.INVISIBLE);
    card1.card.setCusID(TIME_1);
    card1.card.setOnClickListener(this);
    timeList.put(TIME_1, card1.card);

    // 2
    UnitViewBundle.CardViewBundle card2 = getNewCardView(TIME_2, TIME_2 + " " + activity.getResources().getString(R.string.min), timeBundle);
    card2.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
    card2.card.getRightButton().setVisibility(View.INVISIBLE);
    card2.card.setCusID(TIME_2);
    card2.card.setOnClickListener(this);
    timeList.put(TIME_2, card2.card);

    // 10
    UnitViewBundle.CardViewBundle card10 = getNewCardView(TIME_10, TIME_10 + " " + activity.getResources().getString(R.string.min), timeBundle);
    card10.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
    card10.card.getRightButton().setVisibility(View.INVISIBLE);
    card10.card.setCusID(TIME_10);
    card10.card.setOnClickListener(this);
    timeList.put(TIME_10, card10.card);

    // 30
    UnitViewBundle.CardViewBundle card30 = getNewCardView(TIME_30, TIME_30 + " " + activity.getResources().getString(R.string.min), timeBundle);
    card30.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
    card30.card.getRightButton().setVisibility(View.INVISIBLE);
    card30.card.setCusID(TIME_30);
    card30.card.setOnClickListener(this);
    timeList.put(TIME_30, card30.card);


    /*After Power Switch has*/
    getNewUnitView(0, activity.getResources().getString(R.string.after_power_switch_has));

    // Room
    UnitViewBundle roomBundle = getNewUnitView(0, activity.getResources().getString(R.string.room));
    UnitViewBundle.CardViewBundle cardViewBundle5 = getNewCardView(0, tempLocation, roomBundle);
    cardViewBundle5.card.setTvRight(tempLocation);
    // Uses the same index as the roomsName lookup above, so the icon matches the shown room.
    cardViewBundle5.card.setImgIcon(Constant.roomsIcon[iconIndex]);
    setBundleAndClickListener(cardViewBundle5.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));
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
    // Clears the static hook only if it still points here, so a newer fragment that registered
    // keeps it.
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
    this.tempLocation = Constant.roomsName[iconID];
    // The rebuild creates new time cards with hidden checkmarks, so the chosen time is marked
    // again on the next line.
    setVirtualLayout();
    setShowRightButton(timeList.get(selectTime));
  }

  @Override
  public SelectRoomIconFragment.RoomEnum getIconEnum() {
    return SelectRoomIconFragment.RoomEnum.NORMAL;
  }

  /********************************************************
   ----------------        java callback        ---------------
   ********************************************************/

  @Override
  public void onClick(View v) {
    // Only the time cards are registered with this listener.
    if (v instanceof CusRelativeLayout) {
      CusRelativeLayout click = (CusRelativeLayout) v;

      // The checkmark moves before the switch runs. An id outside the five cases leaves selectTime
      // unchanged.
      setShowRightButton(click);

      int btnID = click.getCusID();
      switch (btnID) {
        case TIME_0:
          selectTime = 0;
          break;
        case TIME_1:
          selectTime = 1;
          break;
        case TIME_2:
          selectTime = 2;
          break;
        case TIME_10:
          selectTime = 10;
          break;
        case TIME_30:
          selectTime = 30;
          break;
      }
    }

  }

  /**
   * Shows the checkmark on the card whose cus id matches and hides it on all the others. Cards are
   * matched by id, so a card from an earlier build still works. Null does nothing.
   */
  private void setShowRightButton(CusRelativeLayout click) {

    if (click == null) {
      return;
    }

    Iterator<CusRelativeLayout> iter = timeList.values().iterator();
    while (iter.hasNext()) {
      CusRelativeLayout entry = iter.next();
      if (entry.getCusID() == click.getCusID()) {
        entry.getRightButton().setVisibility(View.VISIBLE);
      } else {
        entry.getRightButton().setVisibility(View.INVISIBLE);
      }
    }

  }
}
