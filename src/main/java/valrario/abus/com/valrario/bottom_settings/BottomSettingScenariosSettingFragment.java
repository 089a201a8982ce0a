/*
 * Builds a scenario editing page with an IF section describing what triggers the scenario and a
 * THEN section listing the actions held in BottomSettingScenariosFragment.scenarioActionList. The
 * scenario and both callbacks live in static fields, so setScenario, setiOnBack and
 * setiOnUpdateScenario must be called before the page is laid out or clicked. For a gateway
 * (sunrise or sunset) trigger, the minute offset is edited as an unsigned timeShift plus a sign in
 * timeFlag, and the two are multiplied back into the scenario on save or on return. The add button
 * posts NEXT_PAGE to mHandler, which opens the THEN selection page; that page's onBack callback
 * re-applies the offset and rebuilds this page. Save sends the scenario and action list to the
 * gateway and removes the scenario there if no action is left.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvarel.device.JswSubDeviceIpCamV2;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingScenariosSettingFragment extends UnitViewFragment {

    /**
     * Number of door chime sound options: index 0 is mute and indexes 1 to 4 are sound tracks, so
     * a door chime action's preset must stay in 0..4 to index the option array.
     */
    public static final int DOORCHIME_ACOUSTIC_OPTIONS = 5;

    private MLog mLog = new MLog(true, true);
    /**
     * Appends the instance hash in hex to the class name so that log lines from different
     * instances can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName()+ "@" + Integer.toHexString(hashCode());

    /**
     * Filled by inputIf and read by inputIfCard for the gateway's city info, so inputIf must run
     * first on every refresh.
     */
    private SystemCardBundle bundleGw;

    /**
     * THEN section unit. inputThen rebuilds it on every refresh; the IF section uses a local unit
     * and leaves this field alone.
     */
    private UnitViewBundle unit;

    /**
     * Static, so the scenario and both callbacks are shared by every instance and stay set until
     * they are replaced; a null callback throws when save or back is pressed.
     */
    private static JswScenario mScenario;
    private static IOnUpdateScenario iOnUpdateScenario;
    private static IOnBack iOnBack;

    /**
     * Message code that mHandler turns into a call to toNextPage.
     */
    private final int NEXT_PAGE = 3;

    private BottomSettingScenariosSettingListener mBottomSettingScenariosSettingListener = new BottomSettingScenariosSettingListener();

    /**
     * Registered with the THEN selection page in toNextPage, so it runs when the user returns from
     * choosing actions.
     */
    private class BottomSettingScenariosSettingListener implements BottomSettingScenariosSettingThenFragment.IOnBack {
        @Override
        public void onBack(JswScenario scenario) {
            // timeFlag is 0 unless a gateway trigger card was built. Otherwise the unsigned
            // minutes get their sign back before the rebuild, because inputIfCard reloads
            // timeShift from the scenario and unsaved edits would be lost. Example: 15 with flag
            // -1 stores -15.
            if (timeFlag != 0) {
                mScenario.setTimeShift(timeShift * timeFlag);
            }
            // Clears both sections first; without this, refreshLayout would add a second IF and
            // THEN section below the old ones.
            main.removeAllViews();
            refreshLayout();
        }
    }

    private ArrayList<Integer> actionSerialIdList = new ArrayList<>();

    /**
     * The bundle goes into a static field shared by all instances rather than into the fragment's
     * arguments.
     */
    static Bundle mBundle;
    public static BottomSettingScenariosSettingFragment getInstance(Bundle bundle) {
        mBundle = bundle;
        return new BottomSettingScenariosSettingFragment();
    }

    @Override
    protected void initSubLayout(View v) {
        setActionBar();
        refreshLayout();
    }

    private void setActionBar() {
        // sunType 1 means sunrise and 2 means sunset; any other value titles the page with the
        // trigger device's name.
        if(mScenario.getSunType() == 1) {
            actionBar.setTitle(getString(R.string.Feature3_Sunrise));
        } else if(mScenario.getSunType() == 2) {
            actionBar.setTitle(getString(R.string.Feature3_Sunset));
        } else {
            actionBar.setTitle(mScenario.getMainDevice().getName());
        }
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        // Save handler: turns the offset back into a signed value, pushes the scenario to the
        // gateway, notifies the caller and closes the page.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLog.d(TAG, "Scenario= "+mScenario);
                // Example: 30 minutes with timeFlag -1 stores -30. For non-gateway triggers
                // timeFlag is still 0, so the stored shift becomes 0.
                timeShift = timeShift * timeFlag;
                mScenario.setTimeShift(timeShift);
                // The full action list is sent with the scenario. If that list is empty, the
                // scenario is then removed from the gateway instead of being kept with no actions.
                DeviceMaster.gatewayMaster.getGateway().updateScenario(mScenario, BottomSettingScenariosFragment.scenarioActionList);
                if(BottomSettingScenariosFragment.scenarioActionList.size() == 0) {
                    DeviceMaster.gatewayMaster.getGateway().removeScenario(mScenario);
                }
                iOnBack.onBack(mScenario);
                activity.onBackPressed();
            }
        });
    }

    /**
     * Rebuilds the IF section, then the THEN section, from mScenario and the shared action list.
     */
    private void refreshLayout() {
        mLog.d(TAG, "refreshLayout(), sce= ["+mScenario.getMainDevice().getName() + "]"
                        +", sce.isON()= "+mScenario.isON()
                        +", sce.isEnabled()= "+mScenario.isEnabled()
        );

        initSerialIdList();

        inputIf(view);
        inputThen(view);
    }

    private void initSerialIdList() {
        actionSerialIdList.clear();
        // Iterates over a copy of the shared list rather than the list itself.
        ArrayList<JswScenarioAction> actionList = new ArrayList<>(BottomSettingScenariosFragment.scenarioActionList);
        for (JswScenarioAction action : actionList) {
            mLog.w(TAG, "action= "+action.getName()+", is On ? "+action.isOn());
            actionSerialIdList.add(action.getSerialId());
        }
    }

    public static void setScenario(JswScenario sce) {
        mScenario = sce;
    }

    /**
     * Minute offset used while editing. inputIfCard stores it as a non-negative count, and
     * timeFlag carries the sign.
     */
    int timeShift;
    private void inputIf(View v) {
        // Looks up the system card for the current gateway's did; inputIfCard needs it to decide
        // whether to show the sun time.
        bundleGw = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
        // This local unit shadows the field, so the IF card goes into its own section and the THEN
        // field is not touched.
        UnitViewBundle unit = getNewUnitView(0, getString(R.string.IF));
        inputIfCard(mScenario, unit);
    }

    /**
     * 1 means after, -1 means before, and 0 means no gateway trigger card has been built since
     * this instance was created.
     */
    int timeFlag = 0;
    private void inputIfCard(final JswScenario sce, final UnitViewBundle bundle) {
        UnitViewBundle.CardViewBundle bundleMinor;
        String title;
        final IJswSubDevice mainDevice = sce.getMainDevice();
        // isON means something different for each trigger type: open or closed for a door sensor,
        // long press or press for a button, and door key or motion for a camera. Other types show
        // only the device name.
        switch (mainDevice.getType()) {
            case DOOR_SENSOR:
                if (sce.isON()) {
                    title = getString(R.string.Feature2_MAG_Open);
                } else {
                    title = getString(R.string.Feature2_MAG_Closed);
                }
                bundleMinor = getNewCardView(0, mainDevice.getName() + " \n" + title, bundle);

                break;

            case GATEWAY:
                // Here any sunType other than 1 shows sunset, unlike the page title, which falls
                // back to the device name.
                if(sce.getSunType() == 1) {
                    bundleMinor = getNewCardView(0, getString(R.string.Feature3_Sunrise), bundle);
                } else {
                    bundleMinor = getNewCardView(0, getString(R.string.Feature3_Sunset), bundle);
                }

                break;

            case BUTTON:
                if(sce.isON()) {
                    title = getString(R.string.new_sensor_button_long_press);
                } else {
                    title = getString(R.string.new_sensor_button_press);
                }
                bundleMinor = getNewCardView(0, mainDevice.getName() + " \n" + title, bundle);
                break;

            case IPCAM:
                if(sce.isON()) {
                    title = getString(R.string.rvdp_camera_door_key);
                } else {
                    title = getString(R.string.rvdp_camera_motion_trigger);
                }
                bundleMinor = getNewCardView(0, mainDevice.getName() + " \n" + title, bundle);
                break;

            default:
                title = mainDevice.getName();
                bundleMinor = getNewCardView(0, title, bundle);
                break;
        }

        if(mainDevice.getType() == JswSubDeviceModelEnum.GATEWAY) {
            // The sunrise or sunset time from the gateway's sun info is shown only when the
            // gateway has city info; otherwise the right text keeps whatever the card already had.
            if (bundleGw.getGwCityInfo() != null) {
                String sun_info1 = DeviceMaster.gatewayMaster.getSunInfo().get("convert_sunrise");
                String sun_info2 = DeviceMaster.gatewayMaster.getSunInfo().get("convert_sunset");
                bundleMinor.card.setImgIcon(R.drawable.time);
                if(sce.getSunType() == 1) {
                    bundleMinor.card.getTvRight().setText(sun_info1);
                } else {
                    bundleMinor.card.getTvRight().setText(sun_info2);
                }
            }
            // Splits the stored signed offset. Example: -20 builds a "before" card with timeFlag
            // -1 and timeShift 20, while 0 or any positive value builds "after" with timeFlag 1.
            timeShift = sce.getTimeShift();
            UnitViewBundle.CardViewBundle bundle2;
            // negative shifts are shown as "before" with a positive minute count
            if(timeShift >= 0) {
                bundle2 = getNewCardView(0, "< " + getString(R.string.Feature3_After), bundle);
                timeFlag = 1;
            } else {
                bundle2 = getNewCardView(0, getString(R.string.Feature3_Before) + " >", bundle);
                timeFlag = -1;
                timeShift = timeShift * -1;
            }
            final UnitViewBundle.CardViewBundle bundleMinor_temp = bundle2;
            bundle2.card.getTvTitle().setLeft(-20);
            bundle2.card.getTvRight().setVisibility(View.VISIBLE);
            // Shows the unsigned minute count; the direction is shown by the card title.
            bundle2.card.getTvRight().setText(timeShift+" "+getString(R.string.min));
            bundle2.card.getTvRight().setTextColor(getResources().getColor(R.color.abus_blue));
            bundle2.card.getTvRight().setGravity(Gravity.CENTER_HORIZONTAL);
            bundle2.card.setImgIcon(R.drawable.selector_btn_decrease);
            // Decrease stops at 0, so the count never goes negative while editing; the label uses
            // abs.
            bundle2.card.getIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(timeShift == 0) {
                        return;
                    }
                    timeShift--;
                    bundleMinor_temp.card.getTvRight().setText(Math.abs(timeShift)+" "+getString(R.string.min));
                }
            });
            bundle2.card.getRightButton().setVisibility(View.VISIBLE);
            bundle2.card.getRightButton().setMaxHeight(20);
            bundle2.card.getRightButton().setMaxHeight(20);
            bundle2.card.getRightButton().setImageResource(R.drawable.selector_btn_add);

            bundle2.card.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase stops at 127 minutes.
                    if(timeShift == 127) {
                        return;
                    }
                    timeShift++;
                    // Unlike the decrease handler, this label uses a fixed " min" suffix rather
                    // than the string resource.
                    bundleMinor_temp.card.getTvRight().setText(Math.abs(timeShift)+" min");
                }
            });

            // Tapping the title flips the direction and keeps the minute count. Example: after 10
            // becomes before 10, which is saved as -10.
            bundle2.card.getTvTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(timeFlag != 1) {
                        timeFlag = 1;
                        bundleMinor_temp.card.getTvTitle().setText("< "+getString(R.string.Feature3_After));
                    } else {
                        timeFlag = -1;
                        bundleMinor_temp.card.getTvTitle().setText(getString(R.string.Feature3_Before)+">");
                    }
                }
            });
        } else {
            // Non-gateway triggers show the device's room name and the icon for that room index.
            bundleMinor.card.getTvRight().setText(Tools.fromRoomString(mainDevice.getLocation()));
            bundleMinor.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(mainDevice.getLocation()))]);
            bundleMinor.card.getTvRight().setTextColor(getResources().getColor(R.color.abus_gray));
        }

        // The switch is hidden but still bound to the scenario's enabled flag, and setChecked
        // loads the current value into it.
        bundleMinor.card.getRightButton().setVisibility(View.INVISIBLE);
        bundleMinor.card.getSwitchRight().setVisibility(View.INVISIBLE);
        bundleMinor.card.getTvRight().setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams param = bundleMinor.card.getTvRight().getLayoutParams();
        bundleMinor.card.getSwitchRight().setChecked(sce.isEnabled());
        bundleMinor.card.getSwitchRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sce.setEnabled(isChecked);
            }
        });
        // Places the right text to the left of the switch and centres it in the card; adjustBundle
        // and inputThenCardCam repeat this layout.
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(param.width, param.height);
        rightParam.addRule(RelativeLayout.LEFT_OF, bundleMinor.card.getSwitchRight().getId());
        rightParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        bundleMinor.card.getTvRight().setLayoutParams(rightParam);
    }

    private void inputThen(View v) {
        // When a THEN unit already exists its cards are cleared before a new unit is created.
        if (unit == null) {
            unit = getNewUnitView(0, getString(R.string.then));
        } else {
            unit.main.removeAllViews();
            unit = getNewUnitView(0, getString(R.string.then));
        }

        List<JswScenarioAction> actionList = new ArrayList<>(BottomSettingScenariosFragment.scenarioActionList);

        // The title bar add button opens the action selection page through mHandler rather than
        // directly.
        ImageView addImgbtnRight = getBtnRight();
        addImgbtnRight.setVisibility(View.VISIBLE);
        addImgbtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(NEXT_PAGE);
            }
        });

        mLog.w(TAG, " - actionList.size="+actionList.size());
        // Counts the gateway and sensor cards already added to the THEN unit; inputSensorThenCard
        // and the camera loop below both read it.
        otherCount = 0;
        // Gateway actions are added first, then all other non-camera actions, then cameras,
        // whatever their order in the list.
        for(int i = 0; i < actionList.size(); i++) {
            if(actionList.get(i).getType() == JswSubDeviceModelEnum.GATEWAY) {
                inputGatewayThenCard(actionList.get(i), unit);
                otherCount++;
            }
        }
        // 再加入一般sensor的action
        for(int i = 0; i < actionList.size(); i++) {
            if(actionList.get(i).getType() != JswSubDeviceModelEnum.IPCAM) {
                if(actionList.get(i).getType() != JswSubDeviceModelEnum.GATEWAY) {
                    inputSensorThenCard(actionList.get(i), unit);
                    otherCount++;
                }
            }
        }

        // 加上ipcam的action
        for(int i = 0; i < actionList.size(); i++) {
            final JswScenarioAction action = actionList.get(i);
            if(action.getType() == JswSubDeviceModelEnum.IPCAM) {
                boolean hasPresets = false;
                // Assumes the sub device with a camera action's serial id is a
                // JswSubDeviceIpCamV2; position presets are offered only when it is connected and
                // supports PTZ.
                IJswSubDevice subDevice = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(actionList.get(i).getSerialId());
                JswSubDeviceIpCamV2 cam = (JswSubDeviceIpCamV2) subDevice;
                if(cam.isConnected() && cam.isSupportPtz()) {
                    hasPresets = true;
                }
                // The first camera shares the THEN unit only when no other card was added. Setting
                // the count to 1 sends every later camera to a new unit of its own, created by
                // passing null.
                if(otherCount == 0) {
                    otherCount = 1;
                    inputThenCardCam(action, unit, hasPresets);
                } else {
                    inputThenCardCam(action, null, hasPresets);
                }
            }
        }
        // Adds a final unit with a blank title after the THEN cards.
        getNewUnitView(0, "    ");
    }

    private void toNextPage() {
        // The callback and scenario are handed over through static setters before the sub page is
        // requested by its key in the bundle.
        BottomSettingScenariosSettingThenFragment.setOnBack(mBottomSettingScenariosSettingListener);
        BottomSettingScenariosSettingThenFragment.setScenario(mScenario);
        Bundle bundle = new Bundle();
        bundle.putInt("subfragment", Keys.VALUE_TO_SCENARIOS_SETTING_THEN);
        subFragmentListener.subFragmentBundle(bundle);
    }

    /**
     * Linear search over a copy of the shared list; returns the first action with a matching
     * serial id, or null if none matches.
     */
    @Deprecated
    private JswScenarioAction getActionFromId(int serialId) {
        ArrayList<JswScenarioAction> actionList = new ArrayList<>(BottomSettingScenariosFragment.scenarioActionList);

        for (JswScenarioAction act : actionList) {
            if (act.getSerialId() == serialId) return act;
        }

        return null;
    }

    private void inputGatewayThenCard(final JswScenarioAction submAction, UnitViewBundle unit) {
        UnitViewBundle.CardViewBundle bundleMinor = getNewCardView(0, getString(R.string.Feature4_Doorbell), unit);
        bundleMinor.card.getSwitchRight().setVisibility(View.VISIBLE);
        // The doorbell switch sets both the on flag and the doorbell ring flag of the action. The
        // listener is attached before setChecked, so loading a value that differs from the switch
        // state also writes it to the on flag.
        bundleMinor.card.getSwitchRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submAction.setOn(isChecked);
                submAction.setIsDoorbellRing(isChecked);
            }
        });
        bundleMinor.card.getRightButton().setVisibility(View.INVISIBLE);
        bundleMinor.card.getTvRight().setVisibility(View.VISIBLE);
        bundleMinor.card.getSwitchRight().setChecked(submAction.getIsDoorbellRing());
        // The action's location is overwritten with the gateway system's location, and the room
        // icon is then taken from it.
        String room = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid()).getLocation();
        bundleMinor.card.getTvRight().setText(Tools.fromRoomString(room));
        submAction.setLocation(room);
        bundleMinor.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(submAction.getLocation()))]);
        adjustBundle(bundleMinor);
    }

    private void inputSensorThenCard(final JswScenarioAction submAction, UnitViewBundle unit) {
        UnitViewBundle.CardViewBundle bundleMinor;
        switch (submAction.getType()) {
            case DOORCHIME:
                // The call is skipped for the first card of the unit, that is, when no other card
                // was added before it.
                if (otherCount > 0) {
                    insertCardIndividual(unit.main);
                }
                bundleMinor = getNewCardView(0, submAction.getName(), unit);

                String sound = getString(R.string.sound);
                String mute = getString(R.string.Mute);
                String track = getString(R.string.Track);

                // Builds five option cards: index 0 reads mute and index i reads sound (track i).
                // Example: i=3 gives "sound (track 3)". The current preset then picks the
                // checkmark to show, so a preset outside 0..4 would throw.
                final UnitViewBundle.CardViewBundle[] preset = new UnitViewBundle.CardViewBundle[DOORCHIME_ACOUSTIC_OPTIONS];
                for (int i = 0; i < DOORCHIME_ACOUSTIC_OPTIONS; i++) {
                    preset[i] = getNewCardView(0, (i==0?"    "+mute:"    "+sound+" ("+track+" "+i+")"), unit);
                    preset[i].card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    preset[i].card.getRightButton().setVisibility(View.INVISIBLE);
                    final int index = i;
                    preset[i].card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPreset(preset, submAction, index);
                        }
                    });
                }

                // mark the current preset
                preset[submAction.getPreset()].card.getRightButton().setVisibility(View.VISIBLE);
                mLog.d(TAG, " - DOORCHIME, submAction.getPreset()= " + submAction.getPreset());
                // Door chimes use the option list instead of the on/off switch.
                bundleMinor.card.getSwitchRight().setVisibility(View.INVISIBLE);
                break;

            default:
                bundleMinor = getNewCardView(0, submAction.getName(), unit);
                // As with the gateway card, the listener is set before setChecked, so loading the
                // saved value runs through setOn.
                bundleMinor.card.getSwitchRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        submAction.setOn(isChecked);
                    }
                });
                bundleMinor.card.getSwitchRight().setVisibility(View.VISIBLE);
                bundleMinor.card.getSwitchRight().setChecked(submAction.isOn());
                break;
        }
        // Shared tail for every sensor type: room name and room icon from the action's location,
        // then the shared right text layout.
        bundleMinor.card.getRightButton().setVisibility(View.INVISIBLE);
        bundleMinor.card.getTvRight().setVisibility(View.VISIBLE);
        bundleMinor.card.getTvRight().setText(Tools.fromRoomString(submAction.getLocation()));
        bundleMinor.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(submAction.getLocation()))]);
        adjustBundle(bundleMinor);
    }

    /**
     * Places the right text left of the switch, centres it in the card and colours it gray.
     */
    private void adjustBundle(UnitViewBundle.CardViewBundle bundleMinor) {
        final ViewGroup.LayoutParams param = bundleMinor.card.getTvRight().getLayoutParams();
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(param.width, param.height);
        rightParam.addRule(RelativeLayout.LEFT_OF, bundleMinor.card.getSwitchRight().getId());
        rightParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        bundleMinor.card.getTvRight().setLayoutParams(rightParam);
        bundleMinor.card.getTvRight().setTextColor(getResources().getColor(R.color.abus_gray));
    }

    /**
     * Reset to 0 at the start of each inputThen. It decides whether a door chime needs
     * insertCardIndividual and whether a camera shares the THEN unit.
     */
    private int otherCount = 0;
    private void inputThenCardCam(final JswScenarioAction action, UnitViewBundle unit, final boolean hasPresets) {
        if (unit == null) {
            // A camera given no unit gets a new unit of type 2 with a blank title.
            unit  = getNewUnitView(2, "    ");
        }
        final UnitViewBundle.CardViewBundle bundleMinor = getNewCardView(0, action.getName(), unit);
        bundleMinor.card.getSwitchRight().setVisibility(View.INVISIBLE);
        bundleMinor.card.getRightButton().setVisibility(View.INVISIBLE);
        bundleMinor.card.getTvRight().setVisibility(View.VISIBLE);
        bundleMinor.card.getTvRight().setText(Tools.fromRoomString(action.getLocation()));
        bundleMinor.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(action.getLocation()))]);
        final ViewGroup.LayoutParams param = bundleMinor.card.getTvRight().getLayoutParams();
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(param.width, param.height);
        rightParam.addRule(RelativeLayout.LEFT_OF, bundleMinor.card.getSwitchRight().getId());
        rightParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        bundleMinor.card.getTvRight().setLayoutParams(rightParam);
        bundleMinor.card.getTvRight().setTextColor(getResources().getColor(R.color.abus_gray));

        if (hasPresets) {
            String record = getString(R.string.record);
            String pos = getString(R.string.Position);
            // Four options: plain record at index 0 and record at position 1 to 3 for indexes 1 to
            // 3.
            final UnitViewBundle.CardViewBundle[] preset = new UnitViewBundle.CardViewBundle[4];
            for (int i = 0; i < 4; i++) {
                preset[i] = getNewCardView(0, i==0?record:record+" ("+pos+" "+i+")", unit);
                preset[i].card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                preset[i].card.getRightButton().setVisibility(View.INVISIBLE);
                final int index = i;
                preset[i].card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPreset(preset, action, index);
                    }
                });
            }

            // mark the current preset
            if (action.isRecord() && action.getPreset() < 4) {
                // The saved preset gets a checkmark only if the action records and the preset is
                // below 4, so an out-of-range preset shows no checkmark.
                preset[action.getPreset()].card.getRightButton().setVisibility(View.VISIBLE);
            }

        } else {
            // Cameras without presets have a single record option that switches the action's
            // record flag on every tap and shows it as a checkmark.
            final UnitViewBundle.CardViewBundle record = getNewCardView(0, getString(R.string.record), unit);
            record.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            if (action.isRecord()) {
                record.card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                record.card.getRightButton().setVisibility(View.INVISIBLE);
            }

            record.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.setRecord(!action.isRecord());
                    mLog.d(TAG, " Is Record " + action.isRecord());
                    if(action.isRecord()) {
                        record.card.getRightButton().setVisibility(View.VISIBLE);
                    } else {
                        record.card.getRightButton().setVisibility(View.INVISIBLE);
                    }
                }
            });

        }
    }

    private void selectPreset(UnitViewBundle.CardViewBundle[] preset, JswScenarioAction action, int index) {
        // Tapping the selected option toggles its checkmark, and for cameras the record flag along
        // with it. The preset is reset to 0 when the checkmark is hidden. For example, preset 2 tapped again while
        // checked hides it, stops recording and stores 0.
        if (action.getPreset() == index) {
            // toggle the checkmark of the already selected preset
            ImageView checkMark = preset[index].card.getRightButton();
            if (checkMark.getVisibility() == View.VISIBLE) {
                checkMark.setVisibility(View.INVISIBLE);
                if (action.getType() == JswSubDeviceModelEnum.IPCAM) {
                    action.setRecord(false);
                }
                action.setPreset(0);
            } else {
                checkMark.setVisibility(View.VISIBLE);
                if (action.getType() == JswSubDeviceModelEnum.IPCAM) {
                    action.setRecord(true);
                }
            }
        } else {
            // rids checkmark from all but the selected one
            for (int i=0; i<preset.length; i++) {
                ImageView checkMark = preset[i].card.getRightButton();
                if (index == i) {
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.INVISIBLE);
                }
            }
            // Choosing a different option always turns recording on for a camera and stores the
            // new index; door chime actions change only their preset.
            if (action.getType() == JswSubDeviceModelEnum.IPCAM) {
                action.setRecord(true);
            }
            // sets default
            action.setPreset(index);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        iOnUpdateScenario.onUpdateScenario();
        activity.onBackPressed();
    }

    public static void setiOnUpdateScenario(IOnUpdateScenario listener) {
        iOnUpdateScenario = listener;
    }

    public static void setiOnBack(IOnBack listener) {
        iOnBack = listener;
    }

    public interface IOnBack {
        public void onBack(JswScenario scenario);
    }

    public interface IOnUpdateScenario {
        public void onUpdateScenario();
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment; only
     * NEXT_PAGE is acted on, and other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == NEXT_PAGE) {
                toNextPage();
            }
        }
    };
}
