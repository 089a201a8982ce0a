/*
 * Edit screen for an outdoor siren sub-device. It looks up the device by the "subSerialid"
 * argument in DeviceListCache, builds name, reaction, duration, volume and room cards, and asks
 * the gateway for the current siren properties. A card click moves the checkmark within its group
 * and writes the chosen value into sirenProp. The gateway reply replaces sirenProp and redraws the
 * checkmarks on the UI thread. Save sends a rebuilt sub-device with the edited name and room, and
 * sends sirenProp only when a card was clicked after the last property reply. The fragment
 * registers itself as the room picker's static callback and clears that on destroy only if it is
 * still the registered one.
 */
package valrario.abus.com.valrario.manage_components;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewaySirenPropListener;
import com.fenvarel.info.JswSirenInfo;

import java.util.ArrayList;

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

public class ComponentOutdoorSirenFragment extends UnitViewFragment implements SelectRoomIconFragment.ISelectIcon, View.OnClickListener, OnGatewaySirenPropListener {

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Set by any card click once sirenProp exists and cleared when the gateway reports properties;
     * save calls setSirenProp only while it is true.
     */
    private boolean isSirenPropChange = false;
    String deviceName;
    IJswSubDevice sub;
    String location;
    int iconIndex;

    /**
     * Reaction card IDs 200 to 202 do not collide with the duration IDs (10 to 180) or the volume
     * IDs (85, 100), which all go through the one switch in onClick.
     */
    private final int SOUNDER = 200;
    private final int LED = 201;
    private final int LED_SOUNDER = 202;

    /**
     * Duration IDs double as the stored duration in seconds. onClick writes the ID straight into
     * sirenProp, and initDuration matches the stored duration against these IDs, so clicking the
     * 60 card sets duration 60.
     */
    private final int DURATION_10 = 10;
    private final int DURATION_30 = 30;
    private final int DURATION_60 = 60;
    private final int DURATION_120 = 120;
    private final int DURATION_180 = 180;

    /**
     * Volume IDs are only card keys: onClick maps 85 to sound 0 and 100 to sound 1, and
     * getIdOfVolume maps back.
     */
    private final int VOLUME_85 = 85;
    private final int VOLUME_100 = 100;

    /**
     * Each list collects the cards of one option group as inputLayout creates them; the check
     * helpers walk one list to keep a single visible checkmark per group.
     */
    ArrayList<CusRelativeLayout> reActionList = new ArrayList<>();
    ArrayList<CusRelativeLayout> durationList = new ArrayList<>();
    ArrayList<CusRelativeLayout> volumeList = new ArrayList<>();

    /**
     * Stays null until initSubLayout finds the device, then holds defaults until the gateway reply
     * replaces it.
     */
    private JswSirenInfo sirenProp = null;

    /**
     * The bundle must carry an int "subSerialid" and a string "name", which initSubLayout and
     * inputLayout read from the arguments.
     */
    public static ComponentOutdoorSirenFragment getInstance(Bundle extra) {
        ComponentOutdoorSirenFragment fragment = new ComponentOutdoorSirenFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.SIREN_OUTDOOR, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sub stays null when the cache was null or no serial matched; save then does
                // nothing and the screen stays open.
                if (sub == null) return;
                // Keeps the device's type, serial and list memberships and takes only the name and
                // room from the edits. The room string comes from iconIndex, so the picked room is
                // what gets saved.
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

                // Siren properties go out in a separate call, and only when a card was clicked
                // since the last reply.
                if (isSirenPropChange) {
                    DeviceMaster.gatewayMaster.getGateway().setSirenProp(sub, sirenProp);
                }

                activity.onBackPressed();
            }
        });

        // Static hook through which the room picker delivers its choice to selectIcon.
        SelectRoomIconFragment.iSelectIcon = this;

        // Without a cache no device can be found, so no layout is built and sub stays null.
        if (DeviceListCache.subDeviceList == null) return;

        for (IJswSubDevice d : DeviceListCache.subDeviceList) {
            // Matches on the serial ID from the arguments; the first match wins.
            if (d.getSerialId() == getArguments().getInt("subSerialid")) {
                sub = d;
                deviceName = d.getName();
                location = Tools.fromRoomString(sub.getLocation());
                break;
            }
        }
        if (sub == null) return;

        // Finds the position of location in Constant.roomsName, so a location equal to
        // roomsName[2] gives iconIndex 2. With no match iconIndex keeps its earlier value, 0 on
        // first run.
        int index = 0;
        for (String r : Constant.roomsName) {
            if (r.equals(location)) {
                iconIndex = index;
                break;
            }
            index++;
        }

        inputLayout();

        // Placeholder values until the reply arrives: led 0, duration 10 and sound 0. These
        // correspond to the LED, 10 sec and low cards, which inputLayout leaves checked.
        sirenProp = new JswSirenInfo();
        sirenProp.setDevId(sub.getSerialId());
        sirenProp.setLed((short) 0);
        sirenProp.setDuration((short) 10);
        sirenProp.setSound((short) 0);
        // The reply comes back through onGatewaySirenProp or onGatewaySirenFail on this fragment.
        DeviceMaster.gatewayMaster.getGateway().getSirenProp(sub, this);
    }

    /**
     * Shows the checkmark only on the reaction card whose ID equals cusId and hides the rest; an
     * ID that matches no card leaves every checkmark hidden.
     */
    private void initReAction(int cusId) {
        for (CusRelativeLayout relativeLayout : reActionList) {
            if (relativeLayout.getCusID() == cusId) {
                relativeLayout.getRightButton().setVisibility(View.VISIBLE);
            }
            else {
                relativeLayout.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * cusId is the raw duration here, so a duration other than 10, 30, 60, 120 or 180 leaves no
     * checkmark shown.
     */
    private void initDuration(int cusId) {
        for (CusRelativeLayout relativeLayout : durationList) {
            if (relativeLayout.getCusID() == cusId) {
                relativeLayout.getRightButton().setVisibility(View.VISIBLE);
            }
            else {
                relativeLayout.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initVolume(int cusId) {
        for (CusRelativeLayout relativeLayout : volumeList) {
            if (relativeLayout.getCusID() == cusId) {
                relativeLayout.getRightButton().setVisibility(View.VISIBLE);
            }
            else {
                relativeLayout.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Picks the group by list membership, with a later match overriding an earlier one, then shows
     * the checkmark only on the card with the clicked card's ID.
     */
    private void setShowRightButton(CusRelativeLayout cusRelativeLayout) {
        ArrayList<CusRelativeLayout> list = null;
        if (reActionList.contains(cusRelativeLayout)) {
            list = reActionList;
        }
        if (durationList.contains(cusRelativeLayout)) {
            list = durationList;
        }
        if (volumeList.contains(cusRelativeLayout)) {
            list = volumeList;
        }

        for (CusRelativeLayout c : list) {
            if (c.getCusID() == cusRelativeLayout.getCusID()) {
                c.getRightButton().setVisibility(View.VISIBLE);
            }
            else {
                c.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only option cards are handled; any other view passed in is ignored.
        if (!(v instanceof CusRelativeLayout)) return;

        CusRelativeLayout cusRelativeLayout = (CusRelativeLayout)v;
        // The checkmark moves even while sirenProp is null; only the value write below is skipped
        // then.
        setShowRightButton(cusRelativeLayout);

        if (sirenProp == null) return;
        mLog.d(this, "Click ID=" + cusRelativeLayout.getCusID());
        switch (cusRelativeLayout.getCusID()) {
            // Reaction maps LED to led 0, SOUNDER to 1 and LED_SOUNDER to 2; getIdOfReAction
            // inverts this.
            case LED:
                sirenProp.setLed((short) 0);
                break;
            case SOUNDER:
                sirenProp.setLed((short) 1);
                break;
            case LED_SOUNDER:
                sirenProp.setLed((short) 2);
                break;

            case DURATION_10:
            case DURATION_30:
            case DURATION_60:
            case DURATION_120:
            case DURATION_180:
                // The ID is the number of seconds, so the 120 card stores duration 120.
                sirenProp.setDuration((short) cusRelativeLayout.getCusID());
                break;

            case VOLUME_85:
                sirenProp.setSound((short) 0);
                break;
            case VOLUME_100:
                sirenProp.setSound((short) 1);
                break;
        }

        // Marks the properties for sending on save, even when the chosen value equals the current
        // one.
        isSirenPropChange = true;
    }

    private void inputLayout() {
        // Clears the earlier views because selectIcon rebuilds the whole layout.
        main.removeAllViews();
        UnitViewBundle unitViewBundle;
        UnitViewBundle.CardViewBundle cardViewBundle;

        /**
         * Name
         */
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.name));
        // The card title comes from the "name" argument but is hidden below; the edit field shows
        // deviceName as its hint.
        cardViewBundle = getNewCardView(0, getArguments().getString("name"), unitViewBundle);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        // Device names are capped at 15 characters.
        cardViewBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        cardViewBundle.card.getTvTitle().setVisibility(View.GONE);
        cardViewBundle.card.getEditText().setVisibility(View.VISIBLE);
        cardViewBundle.card.getEditText().setHint(deviceName);
        cardViewBundle.card.getEditText().setHintTextColor(activity.getResources().getColor(R.color.text_bule_light));
        cardViewBundle.card.getEditText().addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, and an emptied field leaves deviceName as an empty string,
                // which save passes on as it is.
                deviceName = s.toString().trim();
            }
        });

        /**
         * Type of reaction
         */
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.type_of_reaction));

        // The first card of each group keeps its checkmark visible, matching the default values
        // later written into sirenProp.
        cardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.LED), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.setCusID(LED);
        cardViewBundle.card.setOnClickListener(this);
        reActionList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.Sounder), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(SOUNDER);
        cardViewBundle.card.setOnClickListener(this);
        reActionList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.LED_and_Sounder), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(LED_SOUNDER);
        cardViewBundle.card.setOnClickListener(this);
        reActionList.add(cardViewBundle.card);

        /**
         * Duration
         */
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.Duration));

        // The label shows the same number of seconds that the card's ID carries.
        cardViewBundle = getNewCardView(0, 10 + " " + activity.getResources().getString(R.string.sec), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.setCusID(DURATION_10);
        cardViewBundle.card.setOnClickListener(this);
        durationList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, 30 + " " + activity.getResources().getString(R.string.sec), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(DURATION_30);
        cardViewBundle.card.setOnClickListener(this);
        durationList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, 60 + " " + activity.getResources().getString(R.string.sec), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(DURATION_60);
        cardViewBundle.card.setOnClickListener(this);
        durationList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, 120 + " " + activity.getResources().getString(R.string.sec), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(DURATION_120);
        cardViewBundle.card.setOnClickListener(this);
        durationList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, 180 + " " + activity.getResources().getString(R.string.sec), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(DURATION_180);
        cardViewBundle.card.setOnClickListener(this);
        durationList.add(cardViewBundle.card);

        /**
         * Volume
         */
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.Volume));

        // Low is VOLUME_85, which onClick stores as sound 0.
        cardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.low), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.setCusID(VOLUME_85);
        cardViewBundle.card.setOnClickListener(this);
        volumeList.add(cardViewBundle.card);

        cardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.high), unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        cardViewBundle.card.setCusID(VOLUME_100);
        cardViewBundle.card.setOnClickListener(this);
        volumeList.add(cardViewBundle.card);

        /**
         * Room & Icon
         */
        unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.room));

        cardViewBundle = getNewCardView(0, location, unitViewBundle);
        cardViewBundle.card.setTvRight(location);
        // iconIndex comes either from the location lookup or from the picker.
        cardViewBundle.card.setImgIcon(Constant.roomsIcon[iconIndex]);
        // Opens the room picker; its choice returns through selectIcon.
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
        // Clears the static hook only if it still points here, so a newer screen's registration is
        // kept.
        if (SelectRoomIconFragment.iSelectIcon == this) {
            SelectRoomIconFragment.iSelectIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public void selectIcon(int iconIndex) {
        // One picker index sets both the room name and the icon used on save.
        this.iconIndex = iconIndex;
        location = Constant.roomsName[iconIndex];

        // The rebuild resets the checkmarks to the first card of each group, so they are restored
        // from sirenProp. This is reachable only through the room card, which exists only once
        // sirenProp is set.
        inputLayout();
        initReAction(getIdOfReAction(sirenProp.getLed()));
        initDuration(sirenProp.getDuration());
        initVolume(getIdOfVolume(sirenProp.getSound()));
    }

    @Override
    public SelectRoomIconFragment.RoomEnum getIconEnum() {
        return SelectRoomIconFragment.RoomEnum.NORMAL;
    }

    /**
     * On a read failure nothing changes: the default sirenProp stays and the default checkmarks
     * remain.
     */
    @Override
    public void onGatewaySirenFail(GeneralResultEnum generalResultEnum) {

    }

    @Override
    public void onGatewaySirenProp(JswSirenInfo jswSirenInfo) {
        // The reply overwrites any clicks made before it and clears the flag, so those choices are
        // not sent unless they are clicked again.
        isSirenPropChange = false;
        sirenProp = jswSirenInfo;

        mLog.d(this, "Siren Led=" + sirenProp.getLed());
        mLog.d(this, "Siren Sound=" + sirenProp.getSound());
        mLog.d(this, "Siren Duration=" + sirenProp.getDuration());

        // The listener may be called off the UI thread, so the view updates are posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initReAction(getIdOfReAction(sirenProp.getLed()));
                initDuration(sirenProp.getDuration());
                initVolume(getIdOfVolume(sirenProp.getSound()));
            }
        });
    }

    /**
     * ID of Re Action
     * get LED then return re action id
     */
    private int getIdOfReAction(int led) {
        // Any led value other than 0 or 1 maps to LED_SOUNDER.
        if (led == 0) return LED;
        if (led == 1) return SOUNDER;

        return LED_SOUNDER;
    }

    /**
     * ID of Volume
     */
    private int getIdOfVolume(int sound) {
        // Any nonzero sound maps to the high card.
        if (sound == 0) return VOLUME_85;

        return VOLUME_100;
    }

    /**
     * The write result is not acted on; save has already navigated back.
     */
    @Override
    public void onSetGatewaySirenFail(GeneralResultEnum generalResultEnum) {

    }

    @Override
    public void onSetGatewaySirenSuccess() {

    }
}
