/*
 * Lists the gateway's scenarios as switch cards, grouped into sections by the type of their
 * trigger device, and lets the user enable or disable them or open one for editing. Data arrives
 * through a chain of callbacks. onResume requests the scenario menu, and the menu callback fills
 * mScenarioList and requests the time zone. The time zone callback requests the extra settings,
 * whose callback posts INPUT_VIEW so the sections are built on the handler's thread. Door sensor,
 * camera and button scenarios are grouped per device and laid out in pairs, while the others get
 * one card each. Tapping a card fetches that scenario's actions and opens the settings
 * sub-fragment, and Save writes every scenario's enabled flag back to the gateway.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayExtraSettingListener;
import com.fenvarel.ifaces.OnGatewayTimeZoneListener;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.p2p.pppp_api.JswGatewayExtraSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingScenariosFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * Class name plus identity hash, so log lines from different instances of this fragment can be
     * told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Scenarios on screen. Each menu callback replaces this list and then extends it with
     * placeholder scenarios for sub-devices that have none. The enabled flags held here are what
     * Save sends.
     */
    private List<JswScenario> mScenarioList = new ArrayList<>();
    private BottomSettingScenariosSettingListener mBottomSettingScenariosSettingListener = new BottomSettingScenariosSettingListener();
    private GatewayListener mGatewayListener = new GatewayListener();
    private ScenarioListener mScenarioListener = new ScenarioListener();

    //Views
    private UnitViewBundle sunsetSunriseUnit, cameraUnit, magUnit, pirUnit, buttonUnit, vibrationUnit;
    /**
     * Device serial id to its 1-based group number, numbered in the order each device first
     * appears in mScenarioList; recreated whenever its section unit is recreated.
     */
    private TreeMap<Integer, Integer> cameraIDMap, magIDMap, buttonIDMap;
    /**
     * Group number to that device's scenarios in list order. Because these are TreeMaps, the
     * handle methods walk groups in ascending number, which is first-appearance order.
     */
    private TreeMap<Integer, List<JswScenario>> cameraMap, magMap, buttonMap;

    //Other data
    private JswScenario cameraDoorkeyPressScen, magClosedScen, buttonLongPressScen;
    /**
     * Set by Save so that action replies arriving afterwards are ignored instead of opening the
     * settings page.
     */
    private boolean isSave;

    /**
     * Message codes for mHandler; any other code makes the callback return false.
     */
    private final int PROGRESS_SHOW = 0;
    private final int PROGRESS_DISMISS = 1;
    private final int INPUT_VIEW = 2;
    private final int NEXT_PAGE = 3;
    private final int REFRESH_VIEW = 4;
    public MProgressDialog progressDialog;

    /**
     * Gateway offset in whole hours, as convertTime applies it; written by the time zone callback
     * before the extra settings are fetched, so it is in place when INPUT_VIEW runs.
     */
    private short timeZone;
    /**
     * Adds one hour in convertTime when true; read from the gateway's extra settings.
     */
    private boolean daylightSaving = false;
    private GatewayExtraSettingListener mGatewayExtraSettingListener;
    private GatewayTimeZoneListener mGatewayTimeZoneListener;

    /**
     * The two gateway listeners are created once here, so every fetch in the callback chain passes
     * the same instances.
     */
    public BottomSettingScenariosFragment() {
        timeZone = 0;
        mGatewayExtraSettingListener = new GatewayExtraSettingListener();
        mGatewayTimeZoneListener = new GatewayTimeZoneListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initSubLayout(View view) {
        setActionBar();
    }

    @Override
    protected void init() {
        super.init();
        // Registers for scenario menu and action callbacks; onDestroy unregisters with null.
        DeviceMaster.gatewayMaster.setiScenario(mGatewayListener);
    }

    /**
     * Save walks mScenarioList and sends each scenario's current enabled flag, which the card
     * switches change only locally, then leaves the page.
     */
    private void setActionBar() {
        actionBar.setTitle(getString(R.string.scenarios));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (JswScenario sce : mScenarioList) {
                    mLog.w(TAG, "set enable:" + sce.isEnabled());
                    // isSave is set inside the loop, so it stays false when the list is empty.
                    isSave= true;
                    DeviceMaster.gatewayMaster.getGateway().setScenarioEnable(sce, sce.isEnabled());
                }
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onResume() {
        // The menu is fetched on every resume, so returning from the settings page or any other
        // screen rebuilds the list from the gateway's current data.
        super.onResume();
        //Update scenarios
        DeviceMaster.gatewayMaster.getGateway().fetchScenarioMenu();
    }

    @Override
    public void onDestroy() {
        // Stops gateway callbacks from reaching this fragment after it is destroyed.
        DeviceMaster.gatewayMaster.setiScenario(null);
        super.onDestroy();
    }

    /**
     * Creates the section for one device type only if at least one scenario has a main device of
     * that type. For door sensors, cameras and buttons it also creates fresh grouping maps. The
     * loop stops at the first match, so each type gets at most one section.
     */
    private void initialViewSection(JswSubDeviceModelEnum type) {
        for (JswScenario sce : mScenarioList) {
            // Scenarios without a main device are never shown.
            if (sce.getMainDevice() == null || sce.getMainDevice().getType() != type)
                continue;

            switch (type) {
                case MOTION_SENSOR:
                    if (pirUnit == null)
                        pirUnit = getNewUnitView(0, getString(R.string.pir));
                    break;

                case DOOR_SENSOR:
                    if (magUnit == null) {
                        magUnit = getNewUnitView(0, getString(R.string.magnetic_contact));
                        magMap = new TreeMap<>();
                        magIDMap = new TreeMap<>();
                    }
                    break;

                case IPCAM:
                    if (cameraUnit == null) {
                        cameraUnit = getNewUnitView(0, getString(R.string.cameras));
                        cameraMap = new TreeMap<>();
                        cameraIDMap = new TreeMap<>();
                    }
                    break;

                case BUTTON:
                    if (buttonUnit == null) {
                        buttonUnit = getNewUnitView(0, getString(R.string.button));
                        buttonMap = new TreeMap<>();
                        buttonIDMap = new TreeMap<>();
                    }
                    break;

                case VIBRATION:
                    if (vibrationUnit == null)
                        vibrationUnit = getNewUnitView(0, getString(R.string.vibration));
                    break;

                case GATEWAY:
                    if (sunsetSunriseUnit == null)
                        sunsetSunriseUnit = getNewUnitView(0, getString(R.string.Feature3_Sunrise) + "/" + getString(R.string.Feature3_Sunset));
                    break;

                // The six types passed in from INPUT_VIEW are all handled above; any other type
                // keeps scanning.
                default:
                    continue;
            }
            // Reached only after a matching scenario, so the rest of the list is not scanned.
            break;
        }
    }

    /**
     * Makes one pass over mScenarioList. Motion sensor, vibration and gateway scenarios get their
     * card immediately; door sensor, camera and button scenarios are only collected into
     * per-device groups. The pair handlers run afterwards, once every group is complete, and the
     * hint text goes last.
     */
    private void inputView() {

        // Next free group number per type; each starts at 1 on every rebuild because the maps are
        // recreated with the sections.
        int magGroupIndex = 1;
        int cameraGroupIndex = 1;
        int buttonGroupIndex = 1;

        for (JswScenario sce : mScenarioList) {
            if (sce.getMainDevice() == null)
                continue;
            mLog.w(TAG, "scenario name= [" + sce.getMainDevice().getName() + "], isEnable= " +
                    sce.isEnabled() + ", ActionCount= " + sce.getActionCount());
            switch (sce.getMainDevice().getType()) {
                case MOTION_SENSOR:
                    if (pirUnit != null)
                        inputViewContent(sce, pirUnit);
                    break;

                case DOOR_SENSOR:
                    if (magUnit != null) {
                        mLog.d(TAG, " - magIDMap.get(sce.getMainDevice().getSerialId())= " + magIDMap.get(sce.getMainDevice().getSerialId()));
                        // Example: door scenarios whose devices have serials 500, 600, 500 in that
                        // order give magIDMap {500=1, 600=2} and magMap {1=[first, third],
                        // 2=[second]}.
                        if (magIDMap.get(sce.getMainDevice().getSerialId()) != null) {
                            magMap.get(magIDMap.get(sce.getMainDevice().getSerialId())).add(sce);
                            mLog.d(TAG, " - magMap.get(magGroupIndex)= " + magMap.get(magIDMap.get(sce.getMainDevice().getSerialId())) + ", magGroupIndex= " + magIDMap.get(sce.getMainDevice().getSerialId()));
                        } else {
                            List<JswScenario> temp = new ArrayList<>();
                            temp.add(sce);
                            magMap.put(magGroupIndex, temp);
                            magIDMap.put(sce.getMainDevice().getSerialId(), magGroupIndex);
                            magGroupIndex++;
                        }
                    }
                    break;

                case IPCAM:
                    if (cameraUnit != null) {
                        mLog.d(TAG, " - cameraIDMap.get(sce.getMainDevice().getSerialId())= " + cameraIDMap.get(sce.getMainDevice().getSerialId()));
                        if (cameraIDMap.get(sce.getMainDevice().getSerialId()) != null) {
                            cameraMap.get(cameraIDMap.get(sce.getMainDevice().getSerialId())).add(sce);
                            mLog.d(TAG, " - cameraMap.get(cameraGroupIndex)= " + cameraMap.get(cameraIDMap.get(sce.getMainDevice().getSerialId())) + ", cameraGroupIndex= " + cameraIDMap.get(sce.getMainDevice().getSerialId()));
                        } else {
                            List<JswScenario> temp = new ArrayList<>();
                            temp.add(sce);
                            cameraMap.put(cameraGroupIndex, temp);
                            cameraIDMap.put(sce.getMainDevice().getSerialId(), cameraGroupIndex);
                            cameraGroupIndex++;
                        }
                    }
                    break;

                case BUTTON:
                    if (buttonUnit != null) {
                        mLog.d(TAG, " - buttonIDMap.get(sce.getMainDevice().getSerialId())= " + buttonIDMap.get(sce.getMainDevice().getSerialId()));
                        if (buttonIDMap.get(sce.getMainDevice().getSerialId()) != null) {
                            buttonMap.get(buttonIDMap.get(sce.getMainDevice().getSerialId())).add(sce);
                            mLog.d(TAG, " - buttonMap.get(buttonGroupIndex)= " + buttonMap.get(buttonIDMap.get(sce.getMainDevice().getSerialId())) + ", buttonGroupIndex= " + buttonIDMap.get(sce.getMainDevice().getSerialId()));
                        } else {
                            List<JswScenario> temp = new ArrayList<>();
                            temp.add(sce);
                            buttonMap.put(buttonGroupIndex, temp);
                            buttonIDMap.put(sce.getMainDevice().getSerialId(), buttonGroupIndex);
                            buttonGroupIndex++;
                        }
                    }
                    break;

                case VIBRATION:
                    if (vibrationUnit != null)
                        inputViewContent(sce, vibrationUnit);
                    break;

                case GATEWAY:
                    if (sunsetSunriseUnit != null)
                        inputViewContent(sce, sunsetSunriseUnit);
                    break;

                default:
                    break;
            }
        }

        // Each check skips a type with no section, whose maps were never created.
        if (cameraUnit != null)
            handleCamera();

        if (magUnit != null)
            handleMag();

        if (buttonUnit != null)
            handleButton();

        setBottomText();
    }

    /**
     * Appends a hint label below all sections built so far; it is added on each rebuild after
     * refreshView has cleared main.
     */
    private void setBottomText() {
        TextView bottomText = new TextView(activity);
        bottomText.setText(getString(R.string.tab_to_setup_scenario));
        bottomText.setTextColor(getResources().getColor(R.color.text_bule_light));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(bottomText, FontMaster.FontType.LATO_REGULAR);
        // TextView.setTextSize(float) takes scaled pixels.
        bottomText.setTextSize(12);

        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are raw pixels, not density-independent units.
        tvlp.leftMargin= 26;
        tvlp.topMargin = 15;

        bottomText.setLayoutParams(tvlp);
        main.addView(bottomText);
    }

    /**
     * For each button, lays out its scenarios two at a time so the one with isON false (press)
     * always comes before the one with isON true (long press), then calls insertCardIndividual
     * once per pair. Example: a group of [long, short] holds long, then on short shows short, then
     * long, then calls insertCardIndividual. A group of [short, long] shows short at once, and on
     * long shows long and calls it. A group with a single scenario gets its one card and one call.
     */
    private void handleButton() {
        for (int key : buttonMap.keySet()) {
            List<JswScenario> button = buttonMap.get(key);
            if (button.size() > 1) {
                for (JswScenario sce : button) {
                    // A first press scenario is shown at once and kept only to mark that a pair is
                    // open; a first long press is held back unshown.
                    if (!sce.isON() && buttonLongPressScen == null) { /*short press*/
                        mLog.d(TAG, " - Button [" + sce.getMainDevice().getName() + "] press is the first order.");
                        inputViewContent(sce, buttonUnit);
                        buttonLongPressScen = sce;
                    } else if (sce.isON() && buttonLongPressScen == null) { /*long press*/
                        mLog.d(TAG, " - Button [" + sce.getMainDevice().getName() + "] long-press is the first order.");
                        buttonLongPressScen = sce;
                    } else if (buttonLongPressScen != null && !buttonLongPressScen.isON()) {
                        inputViewContent(sce, buttonUnit);
                        insertCardIndividual(buttonUnit.main);
                        buttonLongPressScen = null;
                    } else if (buttonLongPressScen != null && buttonLongPressScen.isON()) {
                        inputViewContent(sce, buttonUnit);
                        inputViewContent(buttonLongPressScen, buttonUnit);
                        insertCardIndividual(buttonUnit.main);
                        buttonLongPressScen = null;
                    }
                }
                // An odd scenario left at the end of the group: a held long press was never shown,
                // so it is added now, and the group is closed either way.
                if (buttonLongPressScen != null) {
                    if (buttonLongPressScen.isON())
                        inputViewContent(buttonLongPressScen, buttonUnit);
                    insertCardIndividual(buttonUnit.main);
                    buttonLongPressScen = null;
                }
            } else {
                inputViewContent(button.get(0), buttonUnit);
                insertCardIndividual(buttonUnit.main);
            }
        }
    }

    /**
     * Same pairing as handleButton with the order reversed: the scenario with isON true (Open) is
     * shown before the one with isON false (Closed), and insertCardIndividual follows each pair or
     * leftover.
     */
    private void handleMag() {
        for (int key : magMap.keySet()) {
            List<JswScenario> mag = magMap.get(key);
            if (mag.size() > 1) {
                for (JswScenario sce : mag) {
                    if (sce.isON() && magClosedScen == null) { /*Open*/
                        mLog.d(TAG, " - Mag [" + sce.getMainDevice().getName() + "] Open is the first order.");
                        inputViewContent(sce, magUnit);
                        magClosedScen = sce;
                    } else if (!sce.isON() && magClosedScen == null) { /*Closed*/
                        mLog.d(TAG, " - Mag [" + sce.getMainDevice().getName() + "] Closed is the first order.");
                        magClosedScen = sce;
                    } else if (magClosedScen != null && magClosedScen.isON()) {
                        inputViewContent(sce, magUnit);
                        insertCardIndividual(magUnit.main);
                        magClosedScen = null;
                    } else if (magClosedScen != null && !magClosedScen.isON()) {
                        inputViewContent(sce, magUnit);
                        inputViewContent(magClosedScen, magUnit);
                        insertCardIndividual(magUnit.main);
                        magClosedScen = null;
                    }
                }
                if (magClosedScen != null) {
                    if (!magClosedScen.isON())
                        inputViewContent(magClosedScen, magUnit);
                    insertCardIndividual(magUnit.main);
                    magClosedScen = null;
                }
            } else {
                inputViewContent(mag.get(0), magUnit);
                insertCardIndividual(magUnit.main);
            }
        }
    }

    /**
     * Same pairing as handleMag: within each camera group the scenario with isON true is shown
     * before the one with isON false, and insertCardIndividual is called after each pair and after
     * any leftover.
     */
    private void handleCamera() {
        for (int key : cameraMap.keySet()) {
            List<JswScenario> cam = cameraMap.get(key);
            if (cam.size() > 1) {
                for (JswScenario sce : cam) {
                    if (sce.isON() && cameraDoorkeyPressScen == null) { /*Motion*/
                        mLog.d(TAG, " - Camera [" + sce.getMainDevice().getName() + "] Motion Trigger is the first order.");
                        inputViewContent(sce, cameraUnit);
                        cameraDoorkeyPressScen = sce;
                    } else if (!sce.isON() && cameraDoorkeyPressScen == null) { /*DoorKey*/
                        mLog.d(TAG, " - Camera [" + sce.getMainDevice().getName() + "] DoorKey is the first order.");
                        cameraDoorkeyPressScen = sce;
                    } else if (cameraDoorkeyPressScen != null && cameraDoorkeyPressScen.isON()) {
                        inputViewContent(sce, cameraUnit);
                        insertCardIndividual(cameraUnit.main);
                        cameraDoorkeyPressScen = null;
                    } else if (cameraDoorkeyPressScen != null && !cameraDoorkeyPressScen.isON()) {
                        inputViewContent(sce, cameraUnit);
                        inputViewContent(cameraDoorkeyPressScen, cameraUnit);
                        insertCardIndividual(cameraUnit.main);
                        cameraDoorkeyPressScen = null;
                    }

                }
                // A held scenario with isON false was never shown, so it is added here before the
                // group is closed.
                if (cameraDoorkeyPressScen != null) {
                    if (!cameraDoorkeyPressScen.isON())
                        inputViewContent(cameraDoorkeyPressScen, cameraUnit);
                    insertCardIndividual(cameraUnit.main);
                    cameraDoorkeyPressScen = null;
                }
            } else {
                inputViewContent(cam.get(0), cameraUnit);
                insertCardIndividual(cameraUnit.main);
            }
        }
    }

    /**
     * Builds one card under the given section. The label is the device name plus the trigger
     * chosen by type and isON, or sunrise or sunset for the gateway. The switch reflects the
     * scenario's enabled flag, and the right text shows a sun time or the device's room. A click
     * stores the scenario in the settings fragment, shows progress and fetches its actions; the
     * action reply then opens the settings page.
     */
    private void inputViewContent(final JswScenario sce, final UnitViewBundle viewBundle) {

        final IJswSubDevice device = sce.getMainDevice();

        UnitViewBundle.CardViewBundle cardViewBundle;
        switch (sce.getMainDevice().getType()) {
            case IPCAM:
                if (sce.isON())
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.rvdp_camera_door_key), viewBundle);
                else
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.rvdp_camera_motion_trigger), viewBundle);
                break;

            case DOOR_SENSOR:
                if (sce.isON())
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.Feature2_MAG_Open), viewBundle);
                else
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.Feature2_MAG_Closed), viewBundle);
                break;

            case BUTTON:
                if (sce.isON())
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.new_sensor_button_long_press), viewBundle);
                else
                    cardViewBundle = getNewCardView(0, device.getName() + " \n" + getString(R.string.new_sensor_button_press), viewBundle);
                break;

            case MOTION_SENSOR:
            case VIBRATION:
                cardViewBundle = getNewCardView(0, device.getName(), viewBundle);
                break;

            case GATEWAY:
                // sunType 1 selects sunrise; any other value is shown as sunset.
                if (sce.getSunType() == 1)
                    cardViewBundle = getNewCardView(0, getString(R.string.Feature3_Sunrise), viewBundle);
                else
                    cardViewBundle = getNewCardView(0, getString(R.string.Feature3_Sunset), viewBundle);
                break;

            default:
                cardViewBundle = getNewCardView(0, device.getName(), viewBundle);
                break;
        }

        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        // With no actions the switch is hidden, so such a scenario cannot be toggled here.
        if (sce.getActionCount() > 0)
            cardViewBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        else
            cardViewBundle.card.getSwitchRight().setVisibility(View.INVISIBLE);

        cardViewBundle.card.getSwitchRight().setChecked(sce.isEnabled());
        // Toggling changes only the in-memory scenario; nothing reaches the gateway until Save.
        cardViewBundle.card.getSwitchRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sce.setEnabled(isChecked);
            }
        });

        cardViewBundle.card.getTvRight().setVisibility(View.VISIBLE);

        // Cards whose device has serial id 13572468 show a converted sun time instead of a room.
        // Without sun info from the gateway they keep no right text, icon or click handler.
        if (device.getSerialId() == Integer.valueOf("13572468")) { /*Sun Set*/
            if (DeviceMaster.gatewayMaster.getSunInfo() != null) {
                String sunrise = DeviceMaster.gatewayMaster.getSunInfo().get("sunrise");
                String sunset = DeviceMaster.gatewayMaster.getSunInfo().get("sunset");
                final String convert_sunrise = convertTime(sunrise);
                final String convert_sunset = convertTime(sunset);
                if (sce.getSunType() == 1) {
                    cardViewBundle.card.getTvRight().setText(convert_sunrise);
                    // The converted time is written back into the shared sun info map so other
                    // code reading it sees the local value.
                    DeviceMaster.gatewayMaster.getSunInfo().put("convert_sunrise", convert_sunrise);
                } else {
                    cardViewBundle.card.getTvRight().setText(convert_sunset);
                    DeviceMaster.gatewayMaster.getSunInfo().put("convert_sunset", convert_sunset);
                }
                cardViewBundle.card.setImgIcon(R.drawable.time);
            }
        } else {
            cardViewBundle.card.getTvRight().setText(Tools.fromRoomString(device.getLocation()));
            // The room index picks the icon from Constant.roomsIcon, using the same room string
            // shown as text.
            cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(device.getLocation()))]);
        }

        // Replaces the right text's layout params so it sits left of the switch, keeping its width
        // and height and centering it in the card.
        ViewGroup.LayoutParams params = cardViewBundle.card.getTvRight().getLayoutParams();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params.width, params.height);
        lp.addRule(RelativeLayout.LEFT_OF, cardViewBundle.card.getSwitchRight().getId());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        cardViewBundle.card.getTvRight().setLayoutParams(lp);
        cardViewBundle.card.getTvRight().setTextColor(getResources().getColor(R.color.abus_gray));

        if (device.getSerialId() == Integer.valueOf("13572468")) {
            mLog.d(TAG, "id= [" + device.getSerialId() + "]");
            mLog.d(TAG, "DeviceMaster.gatewayMaster.getSunInfo()= " + DeviceMaster.gatewayMaster.getSunInfo());
            if (DeviceMaster.gatewayMaster.getSunInfo() != null) {
                cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BottomSettingScenariosSettingFragment.setScenario(sce);
                        mHandler.sendEmptyMessage(PROGRESS_SHOW);
                        DeviceMaster.gatewayMaster.getGateway().fetchScenarioActions(sce);
                    }
                });
            }
        } else {
            cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLog.d(TAG, "onClick(), sce= [" + sce.getMainDevice().getName() + "], isEnable = " + sce.isON());
                    BottomSettingScenariosSettingFragment.setScenario(sce);
                    mHandler.sendEmptyMessage(PROGRESS_SHOW);
                    DeviceMaster.gatewayMaster.getGateway().fetchScenarioActions(sce);
                }
            });
        }

    }

    /**
     * Registers this fragment's callbacks on the settings fragment statically before asking the
     * host to show it. Its back and update callbacks both refetch the menu, which rebuilds this
     * list. The progress dialog shown by the card click is dismissed here.
     */
    private void toNextPage() {
        BottomSettingScenariosSettingFragment.setiOnBack(mBottomSettingScenariosSettingListener);
        BottomSettingScenariosSettingFragment.setiOnUpdateScenario(mScenarioListener);

        Bundle bd = new Bundle();
        bd.putInt("subfragment", Keys.VALUE_TO_SCENARIOS_SETTING);
        subFragmentListener.subFragmentBundle(bd);
        mHandler.sendEmptyMessage(PROGRESS_DISMISS);
    }

    /**
     * Runs every view change on the thread that created the fragment, in the order messages were
     * sent. Gateway callbacks only post codes here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PROGRESS_SHOW:
                        // A new dialog is created on each show, replacing any reference to one
                        // still open.
                        progressDialog = MProgressDialog.getInstance(activity, "", "", false, false, 0);
                        progressDialog.show();
                        break;

                    case PROGRESS_DISMISS:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;

                    case INPUT_VIEW:
                        // Sections are created in this fixed order, before inputView fills them.
                        initialViewSection(JswSubDeviceModelEnum.GATEWAY);
                        initialViewSection(JswSubDeviceModelEnum.IPCAM);
                        initialViewSection(JswSubDeviceModelEnum.DOOR_SENSOR);
                        initialViewSection(JswSubDeviceModelEnum.MOTION_SENSOR);
                        initialViewSection(JswSubDeviceModelEnum.BUTTON);
                        initialViewSection(JswSubDeviceModelEnum.VIBRATION);
                        inputView();
                        break;

                    case NEXT_PAGE:
                        toNextPage();
                        break;

                    case REFRESH_VIEW:
                        refreshView();
                        break;

                    default:
                        return false;
                }
                return true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Clears all views and forgets the sections, so the next INPUT_VIEW creates new sections and,
     * with them, new grouping maps. The held pair scenarios are not touched here; the handlers
     * leave them null after each group.
     */
    private void refreshView() {
        mLog.d(TAG, "refreshView()");
        main.removeAllViews();
        cameraUnit = null;
        magUnit = null;
        buttonUnit = null;
        vibrationUnit = null;
        pirUnit = null;
        sunsetSunriseUnit = null;
    }


    /**
     * Called by the settings fragment on back; refetching the menu rebuilds the list with any
     * edits made there.
     */
    private class BottomSettingScenariosSettingListener implements BottomSettingScenariosSettingFragment.IOnBack {
        @Override
        public void onBack(JswScenario scenario) {
            mLog.d(TAG, "OnBack(), from sce= " + scenario.getMainDevice().getName());
            DeviceMaster.gatewayMaster.getGateway().fetchScenarioMenu();
        }
    }

    /**
     * Receives the gateway's scenario menu and action replies.
     */
    private class GatewayListener implements GatewayMaster.IScenario {
        @Override
        public void onScenarioMenu(List<JswScenario> list) {
            // Posted first so the old views are cleared before the INPUT_VIEW that this chain ends
            // with. It is sent even when the sub-device cache is missing, in which case the list
            // is cleared and not rebuilt.
            mHandler.sendEmptyMessage(REFRESH_VIEW);
            if (DeviceListCache.subDeviceList == null) {
                return;
            }
            mLog.w(TAG, "onScenarioMenu(), list.size= " + list.size());
            // The received list itself becomes mScenarioList, so the placeholders below are added
            // to it.
            mScenarioList = list;

            // Serial ids of devices that already have a scenario, used to avoid duplicates.
            List<Integer> temp = new ArrayList<>();
            for (JswScenario sce : mScenarioList) {
                if (sce.getMainDevice() == null)
                    continue;
                temp.add(sce.getMainDevice().getSerialId());
            }

            // Each cached motion, door, camera, button or vibration device without a scenario gets
            // a new empty scenario, so it still gets a card. Gateway devices and other types get
            // none.
            for (IJswSubDevice device : DeviceListCache.subDeviceList) {
                switch (device.getType()) {
                    case MOTION_SENSOR:
                    case DOOR_SENSOR:
                    case IPCAM:
                    case BUTTON:
                    case VIBRATION:
                        if (!temp.contains(device.getSerialId())) {
                            JswScenario scenario = new JswScenario();
                            scenario.setMainDevice(device);
                            mScenarioList.add(scenario);
                        }
                        break;
                }
            }
            mLog.w(TAG, "- mScenarioList.size()= " + mScenarioList.size());
            // Continues the chain: time zone, then extra settings, then INPUT_VIEW.
            DeviceMaster.gatewayMaster.getGateway().fetchTimeZone(mGatewayTimeZoneListener);
        }

        @Override
        public void onScenarioActions(List<JswScenarioAction> list) {
            // After Save the page is closing, so no settings page is opened.
            if(isSave)
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            mLog.v(TAG, "onScenarioActions(), list.size= " + list.size());
            // Stored in the static field so the settings page can read the actions without a
            // reference to this instance; NEXT_PAGE then opens it on the handler's thread.
            scenarioActionList = list;
            mHandler.sendEmptyMessage(NEXT_PAGE);
        }
    }

    private class ScenarioListener implements BottomSettingScenariosSettingFragment.IOnUpdateScenario {
        @Override
        public void onUpdateScenario() {
            mLog.v(TAG, "onUpdateScenario()");
            // Refetches the menu after the settings page reports a change, so the list shows it.
            DeviceMaster.gatewayMaster.getGateway().fetchScenarioMenu();
        }
    }

    /**
     * Static, so it is shared by every instance and keeps the last reply until the next one
     * replaces it.
     */
    public static List<JswScenarioAction> scenarioActionList;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        mLog.d(TAG, "SetMenu Visible= " + menuVisible);
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mLog.d(TAG, "Visible= " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            isResumed();
    }

    /**
     * Stores the offset and then requests the extra settings, so daylightSaving is read after
     * timeZone and both are set before the sections are built.
     */
    private class GatewayTimeZoneListener implements OnGatewayTimeZoneListener {

        @Override
        public void onTimeZone(short timezone) {
            timeZone = timezone;
            DeviceMaster.gatewayMaster.getGateway().fetchExtraSetting(mGatewayExtraSettingListener);
        }
    }

    private class GatewayExtraSettingListener implements OnGatewayExtraSettingListener {

        @Override
        public void onRemoteAccessResponded(boolean remoteAccess) {

        }

        @Override
        public void onExtraSettingEvent(JswGatewayExtraSetting jswGatewayExtraSetting) {
            // The last step of the chain; the flag must be stored before INPUT_VIEW, whose cards
            // call convertTime.
            daylightSaving = jswGatewayExtraSetting.isDaylightSaving();
            mHandler.sendEmptyMessage(INPUT_VIEW);
        }

        @Override
        public void onOtpGenerated(String s) {

        }
    }

    /**
     * Parses an "HH:mm:ss" time as UTC, shifts it by timeZone hours plus one if daylightSaving,
     * and formats it back in UTC. Only the time of day is kept, so results wrap past midnight.
     * Example: "23:30:00" with timeZone 1 and daylight saving gives "01:30:00". Example:
     * "00:30:00" with timeZone -1 gives "23:30:00".
     */
    private String convertTime(String time) {
        long timeMillis = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = simpleDateFormat.parse(time);
            // timeZone is promoted to int, so the product is the hour offset in milliseconds.
            timeMillis = date.getTime() + timeZone * (1000 * 60 * 60);
            if (daylightSaving)
                timeMillis += 1000 * 60 * 60;
            Date dateCon = new Date(timeMillis);
            return simpleDateFormat.format(dateCon);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Input that fails to parse, null included, is returned unchanged.
        return time;
    }
}
