/*
 * Builds a room screen with one card per device of the room: cards for sensors, for power switches
 * and for cameras, plus warning cards for devices whose trouble is low battery. It keeps the texts
 * and colors of these cards in step with the gateway. initLayout fills the device cards once from
 * the list the GetInfoInterface hands over, then posts to statusChangedHandler. That handler
 * re-reads every card's device from the gateway, recolors cards yellow or blue, and rebuilds the
 * low-battery cards from GatewayMaster.troubleMap. onDeviceStatusChanged and the battery change
 * button post to the same handler, and the maps from serial ids or trouble keys to card views are
 * the state that ties the build step to that refresh step.
 */
package valrario.abus.com.valrario.rooms;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.camera.CameraCardBundle;
import valrario.abus.com.valrario.camera.CameraCardRecyclerAdapter;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.BlueCircleButton;
import valrario.abus.com.valrario.parcelables.SubDeviceParcelable;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

public class RoomStatusFragment extends SubFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * The hex identity hash is appended so that log lines from two instances of this fragment can
     * be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    IRoomStatus iRoomStatus;
    View mView = null;
    /**
     * Number of columns in the camera grid. initData sets it to 2 on a tablet and 1 otherwise, so
     * 5 cameras take 3 rows on a tablet and 5 rows on a phone.
     */
    private int gridColume = 1;

    /**
     * Devices of this room as handed over by GetInfoInterface. It may be null, and every loop over
     * it checks for that before use.
     */
    private ArrayList<IJswSubDevice> devList;
    private HashMap<Integer, IJswSubDevice> lowBatteryDevs = new HashMap<>();
    /**
     * Devices of type IPCAM taken from devList; initData rebuilds the list and setCameraLayout
     * turns it into camera cards.
     */
    private List<IJswSubDevice> camList = new ArrayList<>();

    private ActionbarButtonClickListener mActionbarButtonClickListener = new ActionbarButtonClickListener();
    private BlueCircleButtonListener mBlueCircleButtonListener = new BlueCircleButtonListener();

    // Inner interface
    private GetInfoInterface innerGetInfoInterface = null;

    // View
    ActionBarNormal actionBar;
    IJswSubDevice tempSub;
    RelativeLayout main;
    /**
     * input0 holds the low-battery warning cards with their change panels, input1 the sensor cards
     * and input2 the power switch cards.
     */
    LinearLayout input0, input1, input2;
    private RecyclerView cameraListRecycleViewContainer;
    private CameraCardRecyclerAdapter cameraRecycleAdapter;
    IJswSubDevice lowBatteryDevTemp;
    /**
     * Holds the status passed by the latest onDeviceStatusChanged call.
     */
    SubDeviceStatusEnum subDeviceStatusEnumTemp;

    private RoomStatusFragment() {

    }

    /**
     * Takes the provider of the title, the device list and the back callback. setActionbar and
     * initData call it during layout, so it must be set before the layout is built.
     */
    public RoomStatusFragment(GetInfoInterface getInfoInterface) {
        this.innerGetInfoInterface = getInfoInterface;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.layout_room_status;
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(TAG, "initLayout()");
        // Kept so the status handler can pass the root view to setInput0 on later refreshes.
        mView = view;
        setActionbar();
        initViewIDs(view);
        initView();
        // initData must run before the setInput calls and setCameraLayout, because they read
        // devList, camList and gridColume.
        initData();
        setInput1(view);
        // setInput2 runs after setInput1 because it adds its margins only when layoutList already
        // holds sensor cards.
        setInput2(view);
        setCameraLayout();

        // The first handler pass builds the low-battery cards and sets the starting card and
        // action bar colors; setInput0 is only ever reached through this handler.
        statusChangedHandler.sendEmptyMessage(0);
    }

    private void setActionbar() {
        actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.initActionBar(activity);
        actionBar.setActionbarButtonClickListener(mActionbarButtonClickListener);
        // The title is the first value read from innerGetInfoInterface during layout.
        actionBar.setTitle(innerGetInfoInterface.getRoomStatusTitle());
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

    }

    private void initViewIDs(View view) {
        main = (RelativeLayout) view.findViewById(R.id.main);
        cameraListRecycleViewContainer = (RecyclerView) view.findViewById(R.id.cameraListRecycleViewContainer);
    }

    private void initData() {
        iRoomStatus = innerGetInfoInterface.getIRoomStatus();
        devList = innerGetInfoInterface.getDevList();
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            gridColume = 2;
        } else {
            gridColume = 1;
        }
        // Cleared first so that a repeated initData does not add the same camera twice.
        camList.clear();
        if (devList != null) {
            for (IJswSubDevice device : devList) {
                if (device.getType() == JswSubDeviceModelEnum.IPCAM) {
                    camList.add(device);
                }
            }
        }
    }

    private void initView() {

    }

    /**
     * Inflates the instructions panel for changing the battery of dev. The device type picks the
     * help text and picture, and the panel's button runs a two-click flow: the first click puts
     * the gateway into maintenance mode and the second clears the low-battery trouble. Types not
     * listed keep an empty text and the picture from the inflated layout.
     */
    private View getBatteryChangeLayout(View setPanel, IJswSubDevice dev) {
        mLog.d(TAG, "getBatteryChangeLayout()");
        String info = "";
        // input1 is passed only to supply layout params. attachToRoot is false, and setInput0 adds
        // the panel to input0 itself.
        View changePanel = LayoutTools.getInflater(activity).inflate(R.layout.layout_change_battery_info, input1, false);
        ImageView imgHow = (ImageView) changePanel.findViewById(R.id.imgHow);
        switch (dev.getType()) {
            case MOTION_SENSOR:
                info = activity.getResources().getString(R.string.change_battery_info_pir);
                imgHow.setImageResource(R.drawable.img_battery_pir);
                break;
            case DOOR_SENSOR:
                info = activity.getResources().getString(R.string.change_battery_info_normal);
                imgHow.setImageResource(R.drawable.img_battery_mag);
                break;
            case SIREN_INDOOR:
            case SIREN_OUTDOOR:
                info = activity.getResources().getString(R.string.change_battery_info_siren);
                imgHow.setImageResource(R.drawable.img_battery_siren);
                break;
            case DOORCHIME:
                // The door chime and water level guides each join three strings, one per line.
                info = activity.getResources().getString(R.string.change_battery_info_doorchime) + "\n" +
                        activity.getResources().getString(R.string.change_battery_info_doorchime_2) + "\n" +
                        activity.getResources().getString(R.string.change_battery_info_doorchime_3);
                imgHow.setImageResource(R.drawable.img_battery_doorchime);
                break;
            case REMOTE_KEY:
                info = activity.getResources().getString(R.string.change_battery_info_remote);
                imgHow.setImageResource(R.drawable.img_battery_remote);
                break;
            case BUTTON:
                info = activity.getResources().getString(R.string.change_battery_info_button);
                imgHow.setImageResource(R.drawable.img_battery_button);
                break;
            case KEYPAD_JSW:
                info = activity.getResources().getString(R.string.change_battery_info_keypad);
                imgHow.setImageResource(R.drawable.img_battery_keypad);
                break;
            case GATEWAY:
                info = activity.getResources().getString(R.string.change_battery_info_gateway);
                imgHow.setImageResource(R.drawable.img_battery_mainpanel);
                break;
            case SMOKE_SENSOR:
                info = activity.getResources().getString(R.string.change_battery_info_smoke);
                imgHow.setImageResource(R.drawable.img_battery_smoke);
                break;
            case VIBRATION:
                info = activity.getResources().getString(R.string.change_battery_info_vibration);
                imgHow.setImageResource(R.drawable.img_battery_vibration);
                break;
            case WATER_LEVEL:
                info = activity.getResources().getString(R.string.waterleak_BattGuide_Info_1) + "\n" +
                        activity.getResources().getString(R.string.waterleak_BattGuide_Info_2) + "\n" +
                        activity.getResources().getString(R.string.waterleak_BattGuide_Info_3);
                imgHow.setImageResource(R.drawable.img_battery_water);
                break;
            default:
                break;
        }
        TextView title = (TextView) changePanel.findViewById(R.id.tvTitle);
        TextView subTitle = (TextView) changePanel.findViewById(R.id.tvTitleInfo);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(title, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(subTitle, FontMaster.FontType.LATO_REGULAR);

        final Button btnBatteryChange = (Button) changePanel.findViewById(R.id.btnStartBatteryChange);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(btnBatteryChange, FontMaster.FontType.LATO_BOLD);
        final TextView tvBatteryChangeInfo = (TextView) changePanel.findViewById(R.id.tvBatteryChangeInfo);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvBatteryChangeInfo, FontMaster.FontType.LATO_REGULAR);
        subTitle.setText(info);
        // Final copy of dev so that the click listener can read it.
        final IJswSubDevice dev2 = dev;
        btnBatteryChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the state of the flow. If the button already reads
                // the complete text, this click is the second step; otherwise it is the first.
                final String msg = activity.getResources().getString(R.string.complete_battery_change);
                if (msg.equals(btnBatteryChange.getText().toString())) {
                    mLog.d(TAG, "Handle Device Low Battery= " + dev2.getName());
                    // The parcelable is built only to get the trouble key for this device with
                    // LOW_BATTERY status, which removeTroueble drops from the gateway master.
                    SubDeviceParcelable par = new SubDeviceParcelable();
                    par.setSerialId(dev2.getSerialId());
                    par.setSubDevice(dev2);
                    par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
                    if (DeviceMaster.gatewayMaster != null)
                        DeviceMaster.gatewayMaster.removeTroueble(par.getKeyValue());
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        JswP2PGateway gw = DeviceMaster.gatewayMaster.getGateway();
                        // Leaves maintenance mode before clearing, which undoes the first step of
                        // the flow.
                        gw.setMaintainMode(false);
                        // Clears the low-battery flag by index on each gateway sub-device whose
                        // name equals dev's name, so devices that share a name are all cleared.
                        for (int i = 0; i < gw.getSubDeviceListCount(); i++) {
                            IJswSubDevice device = gw.getSubDevice(i);
                            if (device.getName().equals(dev2.getName())){
                                gw.clearLowBattery(i);
                            }
                        }
                        // For the one serial id compared here, the gateway's own low-battery flag
                        // is also cleared.
                        if (dev2.getSerialId() == 13572468) {
                            gw.clearGatewayLowattery(dev2);
                        }
                        // Refreshes the screen so that setInput0 drops the card whose trouble key
                        // has left troubleMap. This refresh is posted only when a gateway exists.
                        statusChangedHandler.sendEmptyMessage(0);
                    }
                } else {
                    // First step: the button switches to the complete text so the next click takes
                    // the branch above, the maintenance note is shown, and the gateway enters
                    // maintenance mode.
                    btnBatteryChange.setText(msg);
                    String info = activity.getResources().getString(R.string.maintenance_mode);
                    tvBatteryChangeInfo.setText(info);
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        DeviceMaster.gatewayMaster.getGateway().setMaintainMode(true);
                    }
                }
            }
        });
        return changePanel;
    }

    /**
     * Camera changes are ignored. Any other change posts a full refresh instead of updating a
     * single card.
     */
    public void onDeviceStatusChanged(IJswSubDevice device, SubDeviceStatusEnum status) {
        if (device.getType() == JswSubDeviceModelEnum.IPCAM) {
            return;
        }
        mLog.v(TAG, "dex onDeviceStatusChanged:" + device.getName() + ":" + status.toString());
        subDeviceStatusEnumTemp = status;
        // Posting instead of touching views here lets callers on any thread trigger the refresh,
        // which runs on the looper the handler was bound to when the fragment was built.
        statusChangedHandler.sendEmptyMessage(0);
    }

    /**
     * Refresh pass. It re-reads the device of each sensor and switch card from the gateway by
     * serial id, updates status text and colors, rebuilds the trouble cards, and colors the action
     * bar by the total warning count. A card whose device the gateway does not return keeps its
     * old look.
     */
    Handler statusChangedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts the cards shown in warning color. For example, two yellow sensor cards plus
            // one switch with no signal plus setInput0 returning 1 gives 4, which turns the action
            // bar to the warning color.
            int warning = 0;
            for (final Integer id : layoutList.keySet()) {
                View temp = layoutList.get(id);
                IJswSubDevice device = null;
                // Without a gateway master the whole pass ends here, so the switch cards, the
                // trouble cards and the action bar are not updated. With an empty layoutList this
                // check is never reached.
                if (DeviceMaster.gatewayMaster == null) {
                    return;
                }
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    device = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(id);
                }
                if (device != null) {
                    TextView tvTitle = (TextView) temp.findViewById(R.id.tvTitle);
                    TextView tvTitle2 = (TextView) temp.findViewById(R.id.tvTitle2);
                    tvTitle2.setText(Tools.getStatusString(device, activity));

                    SubDeviceParcelable par = new SubDeviceParcelable();
                    par.setSerialId(device.getSerialId());
                    par.setSubDevice(device);
                    // A sensor card turns yellow only when troubleMap holds the key this
                    // parcelable yields for the device with UNLOCK status.
                    par.setSubDeviceStatusEnum(SubDeviceStatusEnum.UNLOCK);

                    mLog.d(TAG, "GatewayMaster.troubleMap.containsKey(par.getKeyValue()= " + GatewayMaster.troubleMap.containsKey(par.getKeyValue()));
                    mLog.d(TAG, "par.getKeyValue()= " + par.getKeyValue());

                    if (GatewayMaster.troubleMap.containsKey(par.getKeyValue())) {
                        warning++;
                        temp.setBackgroundResource(R.drawable.card_yellow);
                        // The action bar color set for each card is provisional; the count check
                        // after both loops sets the final color.
                        actionBar.setBackgroundColor(activity.getResources().getColor(R.color.warning));
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.warning));
                        tvTitle2.setTextColor(activity.getResources().getColor(R.color.warning));
                    } else {
                        temp.setBackgroundResource(R.drawable.card_white);
                        actionBar.setBackgroundColor(activity.getResources().getColor(R.color.abus_blue));
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                        tvTitle2.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                    }
                }
            }
            for (final Integer id : layoutList2.keySet()) {
                View item = layoutList2.get(id);
                IJswSubDevice lamp = null;
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    lamp = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(id);
                }
                if (lamp != null) {
                    TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
                    TextView tvTitle2 = (TextView) item.findViewById(R.id.tvTitle2);
                    tvTitle2.setText(Tools.getStatusString(lamp, activity));
                    BlueCircleButton dia = (BlueCircleButton) item.findViewById(R.id.btnRight);
                    // The button shows the inverse of isDeviceOn, the same convention setInput2
                    // uses when it builds the card.
                    dia.switchButtonStatus(!lamp.isDeviceOn());
                    // Switch cards turn yellow when their signal is lost, not because of entries
                    // in troubleMap.
                    if (lamp.isNoSignal()) {
                        warning++;
                        item.setBackgroundResource(R.drawable.card_yellow);
                        actionBar.setBackgroundColor(activity.getResources().getColor(R.color.warning));
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.warning));
                        tvTitle2.setTextColor(activity.getResources().getColor(R.color.warning));
                    } else {
                        item.setBackgroundResource(R.drawable.card_white);
                        actionBar.setBackgroundColor(activity.getResources().getColor(R.color.abus_blue));
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                        tvTitle2.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                    }
                }
            }
            // setInput0 both brings the low-battery cards in line with troubleMap and returns how
            // many trouble cards count as warnings.
            warning = warning + setInput0(mView);
            if (warning > 0) {
                actionBar.setBackgroundColor(activity.getResources().getColor(R.color.warning));
            } else {
                actionBar.setBackgroundColor(activity.getResources().getColor(R.color.abus_blue));
            }
        }
    };

    /**
     * Maps a trouble key from troubleMap to the low-battery card shown in input0; used to find
     * cards whose trouble has cleared.
     */
    HashMap<String, View> layoutList0 = new HashMap<>();

    /**
     * Brings input0 in line with GatewayMaster.troubleMap in two passes. The first removes cards
     * whose key has left the map and hides their change panels. The second adds a card and a
     * hidden change panel for each new LOW_BATTERY trouble of a device in devList. Returns the
     * count of keys that already had a card plus those just added; troubles of other kinds, or of
     * devices outside this room, that have no card add nothing.
     */
    private int setInput0(View view) {
        mLog.d(TAG, "Reset Trouble UI");
        input0 = (LinearLayout) view.findViewById(R.id.input0);

        int cnt = 0;
        //find the dead layout
        ArrayList<String> removeKey = new ArrayList<>();
        for (String key : layoutList0.keySet()) {
            boolean inLostList;
            mLog.d(TAG, "Check Exit Layout " + key);
            View batteryLayout = layoutList0.get(key);
            if (GatewayMaster.troubleMap.containsKey(key)) {
                inLostList = true;
            } else {
                inLostList = false;
            }

            if (!inLostList) {
                //remove it!
                mLog.d(TAG, "Remove trouble " + key);
                input0.removeView(batteryLayout);
                View changePanel = batteryViewMap.get(key);
                // The change panel is only hidden; it stays in input0 and in batteryViewMap.
                if (changePanel != null)
                    changePanel.setVisibility(View.GONE);
                removeKey.add(key);
            }
        }
        for (int i = 0; i < removeKey.size(); i++) {
            layoutList0.remove(removeKey.get(i));
        }

        for (String key : GatewayMaster.troubleMap.keySet()) {
            SubDeviceParcelable par = GatewayMaster.troubleMap.get(key);
            boolean isExisit = false;
            // A trouble belongs to this room when the serial id of its sub-device matches one in
            // devList.
            if (devList != null) {
                for (IJswSubDevice device : devList) {
                    if (device.getSerialId() == par.getSubDevice().getSerialId()) {
                        isExisit = true;
                        mLog.d(TAG, "key= " + key);
                        break;
                    }
                }
            }
            // A key that is already shown counts as a warning whatever its status, and its card is
            // never added a second time.
            if (layoutList0.containsKey(key)) {
                mLog.d(TAG, "Already Exist");
                cnt++;
            } else {
                if (par.getSubDeviceStatusEnum() == SubDeviceStatusEnum.LOW_BATTERY && isExisit) {
                    cnt++;
                    mLog.d(TAG, "Add Low Battery View");
                    IJswSubDevice dev = par.getSubDevice();

                    // The warning card reuses the sensor card layout. Its change panel is added
                    // right after it and stays hidden until the help button shows it.
                    View changePanel = LayoutTools.getInflater(activity).inflate(R.layout.room_status_list_card, input0, false);
                    input0.addView(changePanel);
                    View setPanel = getBatteryChangeLayout(view, dev);
                    input0.addView(setPanel);
                    setPanel.setVisibility(View.GONE);
                    // Stored before setHelpButton runs, because setHelpButton looks the panel up
                    // in batteryViewMap.
                    batteryViewMap.put(par.getKeyValue(), setPanel);

                    layoutList0.put(par.getKeyValue(), changePanel);
                    TextView tvTitle = (TextView) changePanel.findViewById(R.id.tvTitle);
                    tvTitle.setText(dev.getName());
                    TextView tvTitle2 = (TextView) changePanel.findViewById(R.id.tvTitle2);
                    tvTitle2.setText(Tools.getEventStatusString(par.getSubDeviceStatusEnum(), activity));
                    MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
                    MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle2, FontMaster.FontType.LATO_REGULAR);
                    TextView tvSub = (TextView) changePanel.findViewById(R.id.tvSub);
                    tvSub.setText(Tools.fromRoomString(dev.getLocation()));
                    MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvSub, FontMaster.FontType.LATO_REGULAR);
                    changePanel.setBackgroundResource(R.drawable.card_yellow);
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.warning));
                    tvTitle2.setTextColor(activity.getResources().getColor(R.color.warning));
                    ImageView imageView = (ImageView) changePanel.findViewById(R.id.spaceIcon);
                    // The room icon is picked by the index Constant.getRoomIndex returns for the
                    // device's location string.
                    imageView.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);
                    setHelpButton(changePanel, key);
                }
            }
        }

        return cnt;
    }


    /**
     * Adds one card for each device in devList that is neither a power switch nor a camera, and
     * records it in layoutList by serial id for later refreshes. Backgrounds and text colors are
     * left to the handler pass.
     */
    private void setInput1(View view) {
        input1 = (LinearLayout) view.findViewById(R.id.input1);
        if (devList == null)
            return;
        for (IJswSubDevice device : devList) {
            if (device.getType() == JswSubDeviceModelEnum.POWER_SWITCH) {
                continue;
            } else if (device.getType() == JswSubDeviceModelEnum.IPCAM) {
                continue;
            }
            View item = LayoutTools.getInflater(activity).inflate(R.layout.room_status_list_card, input1, false);
            input1.addView(item);
            // A second device with the same serial id would replace the earlier entry in
            // layoutList, while both cards stay in input1.
            layoutList.put(device.getSerialId(), item);
            TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
            tvTitle.setText(device.getName());
            TextView tvTitle2 = (TextView) item.findViewById(R.id.tvTitle2);
            tvTitle2.setText(Tools.getStatusString(device, activity));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle2, FontMaster.FontType.LATO_REGULAR);
            TextView tvSub = (TextView) item.findViewById(R.id.tvSub);
            tvSub.setText(Tools.fromRoomString(device.getLocation()));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvSub, FontMaster.FontType.LATO_REGULAR);
            ImageView imageView = (ImageView) item.findViewById(R.id.spaceIcon);
            imageView.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(device.getLocation()))]);
        }
    }

    /**
     * Adds one card with an on/off button for each POWER_SWITCH device, and records each card in
     * layoutList2 by serial id.
     */
    private void setInput2(View view) {
        input2 = (LinearLayout) view.findViewById(R.id.input2);
        if (layoutList != null && layoutList.size() > 0) {
            // need margin
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) input2.getLayoutParams();
            // Top and bottom margins of 20 pixels are applied only when sensor cards exist.
            lp.setMargins(0, 20, 0, 20);
        }

        if (devList == null)
            return;
        // Each switch button gets a running id in list order; for example, three switches get 0, 1
        // and 2. Other device types do not advance it.
        int cusId = 0;
        for (IJswSubDevice device : devList) {
            if (device.getType() != JswSubDeviceModelEnum.POWER_SWITCH) {
                continue;
            }
            View item2 = LayoutTools.getInflater(activity).inflate(R.layout.overview_list_card, input2, false);
            layoutList2.put(device.getSerialId(), item2);
            TextView tvTitle = (TextView) item2.findViewById(R.id.tvTitle);
            tvTitle.setText(device.getName());
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
            TextView tvTitle2 = (TextView) item2.findViewById(R.id.tvTitle2);
            tvTitle2.setText(Tools.getStatusString(device, activity));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle2, FontMaster.FontType.LATO_REGULAR);
            TextView tvSub2 = (TextView) item2.findViewById(R.id.tvSub);
            tvSub2.setText(Tools.fromRoomString(device.getLocation()));
            ImageView imageView = (ImageView) item2.findViewById(R.id.spaceIcon);
            imageView.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(device.getLocation()))]);

            BlueCircleButton dia = (BlueCircleButton) item2.findViewById(R.id.btnRight);
            dia.setiBlueCircleButtonListener(mBlueCircleButtonListener);
            dia.setCusId(cusId);
            // The button status is the inverse of isDeviceOn, and BlueCircleButtonListener reads
            // it back to choose which command to send.
            dia.switchButtonStatus(!device.isDeviceOn());
            dia.setSubDevice(device);
            cusId = cusId + 1;
            input2.addView(item2);
        }
    }

    /**
     * Builds one camera card per entry in camList and shows them in a grid with gridColume
     * columns. If gatewayProxyCheck fails, it returns before setting an adapter, so no camera
     * cards appear. It relies on initData having filled camList and gridColume.
     */
    public void setCameraLayout() {
        if (!Tools.getInstance().gatewayProxyCheck()) {
            return;
        }

        ArrayList<CameraCardBundle> cardBundles = new ArrayList<CameraCardBundle>();
        for (int i = 0; i < camList.size(); i++) {
            IJswSubDevice device = camList.get(i);
            final CameraCardBundle bundle = new CameraCardBundle();
            bundle.setCameraName(device.getName());
            bundle.setSpace(Tools.fromRoomString(device.getLocation()));
            bundle.setCamera(device);
            cardBundles.add(bundle);
        }
        cameraRecycleAdapter = new CameraCardRecyclerAdapter(activity, cardBundles);

        cameraListRecycleViewContainer.setAdapter(cameraRecycleAdapter);

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), gridColume);
        cameraListRecycleViewContainer.setLayoutManager(mGridLayoutManager);
        cameraListRecycleViewContainer.setHasFixedSize(true);
        cameraListRecycleViewContainer.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the help button of a low-battery card and makes it toggle the change panel stored
     * under key in batteryViewMap, switching its own text between help and close.
     */
    private void setHelpButton(View changePanel, final String key) {
        mLog.d(TAG, "setHelpButton");
        Button helpBtn = (Button) changePanel.findViewById(R.id.btnHelp);
        helpBtn.setVisibility(View.VISIBLE);
        helpBtn.setText(activity.getResources().getString(R.string.help));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(helpBtn, FontMaster.FontType.LATO_REGULAR);
        final Button btnBatteryChange;
        final TextView tvBatteryChangeInfo;
        // If the gateway already reports the maintenance arm type, the panel starts at the second
        // step, so the next click on its button completes the change.
        if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.MAINTAIN) {
            View setPanel = batteryViewMap.get(key);
            btnBatteryChange = (Button) setPanel.findViewById(R.id.btnStartBatteryChange);
            tvBatteryChangeInfo = (TextView) setPanel.findViewById(R.id.tvBatteryChangeInfo);
            String msg = activity.getResources().getString(R.string.complete_battery_change);
            btnBatteryChange.setText(msg);
            msg = activity.getResources().getString(R.string.maintenance_mode);
            tvBatteryChangeInfo.setText(msg);
        }

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View changeLayout = batteryViewMap.get(key);
                // When the panel opens, it is reset to the first step unless it already shows the
                // complete text, so a flow left in maintenance mode is not restarted.
                if (changeLayout.getVisibility() != View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    Button btnBatteryChange = (Button) changeLayout.findViewById(R.id.btnStartBatteryChange);
                    final String msg = activity.getResources().getString(R.string.complete_battery_change);
                    if (!msg.equals(btnBatteryChange.getText().toString())) {
                        btnBatteryChange.setText(activity.getResources().getString(R.string.start_battery_change));
                        TextView tvBatteryChangeInfo = (TextView) changeLayout.findViewById(R.id.tvBatteryChangeInfo);
                        tvBatteryChangeInfo.setText(activity.getResources().getString(R.string.set_to_maintenance));
                    }
                    ((Button) v).setText(activity.getResources().getString(R.string.close));

                } else {
                    changeLayout.setVisibility(View.GONE);
                    ((Button) v).setText(activity.getResources().getString(R.string.help));
                }
            }
        });
    }

    /**
     * Maps a trouble key to the battery change panel added under its warning card in input0.
     */
    HashMap<String, View> batteryViewMap = new HashMap<>();
    /**
     * Maps a serial id to its sensor card in input1; filled by setInput1 and read by the handler.
     */
    HashMap<Integer, View> layoutList = new HashMap<>();
    /**
     * Maps a serial id to its power switch card in input2; filled by setInput2 and read by the
     * handler.
     */
    HashMap<Integer, View> layoutList2 = new HashMap<>();

    /**
     * Turns a click on a switch card's button into an on/off command: OFF status sends on, and ON
     * status sends off. The button is then disabled for 500 ms. This listener does not call
     * switchButtonStatus itself.
     */
    private class BlueCircleButtonListener implements BlueCircleButton.IBlueCircleButtonListener {
        @Override
        public void blueCircleButtonOnClick(final BlueCircleButton fbutton) {
            mLog.d(TAG, "blueCircleButtonOnClick(), Click Button= " + fbutton.getStatus().toString());
            switch (fbutton.getStatus()) {
                case OFF:
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
                        DeviceMaster.gatewayMaster.getGateway().setSubDeviceOnOff(fbutton.getSubDevice(), true);
                    break;
                case ON:
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
                        DeviceMaster.gatewayMaster.getGateway().setSubDeviceOnOff(fbutton.getSubDevice(), false);
                    break;
                default:
                    break;
            }
            // Briefly disable the button to debounce repeated clicks
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The enable changes go through runOnUiThread because the sleep runs on this
                    // background thread. If the sleep is interrupted, the button is re-enabled at
                    // once.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fbutton.setEnabled(false);
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fbutton.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    }

    // OnClick Listener
    private class ActionbarButtonClickListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            // The back arrow leaves navigation to the IRoomStatus callback obtained from
            // GetInfoInterface.
            iRoomStatus.onBackForRoomStatusLayout();
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }

    // OnGoBack Listener
    @Override
    public boolean onBackPressed() {
        mLog.d(TAG, "BackPressed()");
        // iRoomStatus stays null until initData runs, hence the check.
        if (iRoomStatus != null) {
            iRoomStatus.onBackForRoomStatusLayout();
        }
        return false;
    }

    // Inner Interface Getter
    public interface GetInfoInterface {

        /**
         * Text for the action bar title.
         */
        String getRoomStatusTitle();

        /**
         * Devices of the room. Null is allowed and yields no device or camera cards.
         */
        ArrayList<IJswSubDevice> getDevList();

        /**
         * Receives the back request from both the action bar and the back key; it is read once, in
         * initData.
         */
        IRoomStatus getIRoomStatus();
    }

    // Inner Interface Callback
    public interface IRoomStatus {

        /**
         * Called when the user leaves this screen, by the back arrow or by the back key.
         */
        void onBackForRoomStatusLayout();
    }
}
