/*
 * Drives the alarm system's overview screen: an arm/disarm switch, yellow trouble cards, and
 * either a hotkey grid (remote mode), a list of powered-on power switches (local mode) or a live
 * event list (TEST arm type). Gateway callbacks arrive through GatewayListener, which is
 * registered in onResume and cleared in onPause. Most callbacks do not touch views directly. They
 * post to Handlers (SwitchArmHandler, TroubleHandler, HotkeyHandler, SetViewHandler) or use
 * runOnUiThread. State shared across these paths is currentArmType, the static troubleHoldMap that
 * mirrors the cards built from GatewayMaster.troubleMap, the static hotkeyBundles, and the
 * exit-delay dialog. initLayout must have run before onResume, because the view fields it fills
 * are used without null checks.
 */
package valrario.abus.com.valrario.overview;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.advanced_settings.AdvancedSettingsFragment;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.hotkeys.HotkeyAdapter;
import valrario.abus.com.valrario.hotkeys.HotkeyBundle;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.login.AppPin;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.BlueCircleButton;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.parcelables.SubDeviceParcelable;
import valrario.abus.com.valrario.rooms.RoomStatusFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

/**
 * A sub-screen hosted by SubFragment. Sub-screens such as RoomStatusFragment are opened from it
 * through subFragmentListener.
 */
public class OverviewFragment extends SubFragment {
    public static final String KEY_DEV_ID = "DEV_ID";
    public static final String KEY_STATUS_ENUM = "STATUS_ENUM";

    private MLog mLog = new MLog(true, true);
    /**
     * Adds the instance hash code in hex to the class name, so log lines from two instances of
     * this fragment can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName()+"@"+Integer.toHexString(this.hashCode());

    /**
     * Static handle to the most recently initialised instance. init sets it and onDestroy resets
     * it to null, so readers must expect null after destruction.
     */
    public static OverviewFragment fragment = null;

    /**
     * Exit-delay countdown dialog, created by SwitchArmHandler. While it is showing, new arm-type
     * posts are ignored. It is dismissed once the gateway reports a settled arm type.
     */
    MProgressDialog dialog;

    ScrollView mainScroll;
    RelativeLayout switchLayout;
    View switchButtonLayout;
    LinearLayout subMain;
    LinearLayout troubleLayout;
    TextView tvTrouble;
    TextView tvActiveDev;
    LinearLayout listBottom;

    ListView listViewMain;
    RelativeLayout btnPanic;
    RelativeLayout btnRecord;

    LinearLayout deviceLayout;

    /**
     * Codes carried under KEY_ARMTYPE and passed to onDialogFinished. Their values only need to
     * differ from each other and from -1, which onArmStatusChanged uses to mean "no code".
     */
    private final int VALUE_DISARM = 900;
    private final int VALUE_ARM = 910;
    private final int VALUE_PART_ARM = 920;

    /**
     * Bundle keys read by SwitchArmHandler. A bundle holding KEY_TOAST is treated as a toast even
     * if it also holds KEY_ARMTYPE.
     */
    private final String KEY_TROUBLE = "trouble";
    private final String KEY_ARMTYPE = "armtype";
    private final String KEY_TOAST = "toast";
    private final String KEY_EXIT_DELAY = "arm_delay";

    /**
     * The arm type the screen currently shows. Both assignments fold MAINTAIN into DISARM, so this
     * field never holds MAINTAIN.
     */
    private DeviceArmTypeEnum currentArmType = DeviceArmTypeEnum.DISARM;

    private GridView gridViewHotkeys;
    /**
     * Static and sorted by key because it is a TreeMap. getHotkeys clears and refills it with at
     * most five entries before handing it to HotkeyAdapter.
     */
    public static TreeMap<Integer, HotkeyBundle> hotkeyBundles = new TreeMap<>();

    private RoomStatusFragment mStatusFragment;
    private HashMap<String, ArrayList<IJswSubDevice>> roomMap = null;

    private TestModeEventAdapter testModeEventAdapter;

    /**
     * Idle icons in the order panic, record, general. getHotkeys uses index 2 for every bundle.
     */
    public static int[] imgRes = {
            R.drawable.ic_hotkey_panic_big_0,
            R.drawable.ic_hotkey_record_big_0,
            R.drawable.ic_hotkey_general_big_0
    };
    /**
     * Pressed-state icons in the same order as imgRes.
     */
    public static int[] imgResClick = {
            R.drawable.ic_hotkey_panic_big_1,
            R.drawable.ic_hotkey_record_big_1,
            R.drawable.ic_hotkey_general_big_1
    };

    /**
     * Trouble handling
     */
    public static HashMap<String, BottomListViewHolder> troubleHoldMap;
    /**
     * Raised when the switch moves straight between ARM and PARTARM, which first sends DISARM to
     * the gateway. While it is set, onArmStatusChanged ignores every DISARM report. The next
     * non-DISARM report clears it.
     */
    private boolean temperSwitch = false;


    /**
     * Listeners & Handlers
     */
    private TroubleHandler mTroubleHandler = new TroubleHandler();
    /**
     * Field initialisers use new Handler() with no Looper argument, so each handler is bound to
     * the Looper of the thread that constructs the fragment. Messages sent from any thread are
     * handled on that thread.
     */
    private SwitchArmHandler mSwitchArmHandler = new SwitchArmHandler();
    private SetViewHandler mSetViewHandler = new SetViewHandler();
    private HotkeyHandler mHotkeyHandler = new HotkeyHandler();

    private GatewayListener mGatewayListener = new GatewayListener();
    private SwitchListener mSwitchListener = new SwitchListener();
    private ZoneListener mZoneListener = new ZoneListener();
    private HotKeyListener mHotKeyListener = new HotKeyListener();
    private RoomStatusListener mRoomStatusListener = new RoomStatusListener();

    private AdvancedSettingListener mAdvancedSettingListener = new AdvancedSettingListener();

    private ProgressDialogListener mProgressDialogListener = new ProgressDialogListener();
    private BlueCircleListener mBlueCircleListener = new BlueCircleListener();
    private boolean isMaintenanceMode = false;

    /**
     * Created in getSwitchLayout during initLayout. Several callbacks use it without a null check,
     * so they must not fire before the layout exists.
     */
    SwitchButton switchButton = null;


    /**
     * Constructors
     */
    public OverviewFragment() {

    }

    /**
     * Creates the static map only once. A later instance therefore starts with the entries left by
     * an earlier one, until updateTroubleLayout clears them.
     */
    private void initTrouble() {
        if (troubleHoldMap == null) troubleHoldMap = new HashMap<>();
    }

    /**
     * Implement
     */
    @Override
    public void init() {
        mLog.v(TAG, "init(), isInitLayout= "+isInitLayout()+", currentArmType= "+currentArmType);

        // Published before initTrouble, so other code can reach this instance through the static
        // field as soon as init runs.
        fragment = this;
        initTrouble();
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG,"getLayout()");
        // Tablet and phone layouts are chosen here. Both must contain every ID that initViewIDs
        // looks up, or the later calls on those fields fail.
        return (ScreenSizeDetector.getInstance(this.activity).isTablet(this.activity)? R.layout.fragment_overview_tab : R.layout.fragment_overview);
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(TAG,"initLayout()");

        // IDs must be bound first, because initView adds the switch and listeners to the views
        // found here.
        this.initViewIDs(view);
        this.initView();
    }

    private void initViewIDs(View view) {
        mainScroll = (ScrollView) view.findViewById(R.id.mainScroll);
        switchLayout = (RelativeLayout) view.findViewById(R.id.switchLayout);
        subMain = (LinearLayout) view.findViewById(R.id.subMain);
        troubleLayout = (LinearLayout) view.findViewById(R.id.troubleLayout);
        tvTrouble = (TextView) view.findViewById(R.id.tvTrouble);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTrouble, FontMaster.FontType.LATO_SEMIBOLD);
        tvActiveDev = (TextView) view.findViewById(R.id.tvActiveDev);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvActiveDev, FontMaster.FontType.LATO_SEMIBOLD);

        listBottom = (LinearLayout) view.findViewById(R.id.listBottom);

        btnPanic = (RelativeLayout) view.findViewById(R.id.btnPanic);
        btnRecord = (RelativeLayout) view.findViewById(R.id.btnRecord);

        deviceLayout = (LinearLayout) view.findViewById(R.id.overviewDevieLayout);

        gridViewHotkeys = (GridView) view.findViewById(R.id.gridViewHotkeys);

        listViewMain = (ListView) view.findViewById(R.id.listViewMain);
    }

    private void initView() {
        // getSwitchLayout creates switchButton with switchLayout as its parent argument, then the
        // button is added into that same container.
        switchButtonLayout = this.getSwitchLayout();
        switchLayout.addView(switchButtonLayout);
        // Trouble and active-device views start hidden. updateTroubleLayout and
        // updatePowerActivateList show them once there is something to list.
        troubleLayout.setVisibility(View.GONE);
        tvTrouble.setVisibility(View.GONE);
        tvActiveDev.setVisibility(View.GONE);

        // ACTION_DOWN only highlights the button. ACTION_UP sends the panic command and restores
        // the idle look. Returning true for every action consumes the whole gesture, so no click
        // listener on this view would fire.
        btnPanic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                        (((TextView) view.findViewById(R.id.innerTextPanic))).setTextColor(Color.WHITE);
                        (((ImageView) view.findViewById(R.id.innerImagePanic))).setImageResource(R.drawable.ic_hotkey_panic_small_1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // With no gateway master or gateway, releasing the button only restores
                        // its look and sends nothing.
                        if (DeviceMaster.gatewayMaster != null)
                            if (DeviceMaster.gatewayMaster.getGateway() != null)
                                DeviceMaster.gatewayMaster.getGateway().doPanic();
                        view.setBackgroundColor(Color.WHITE);
                        (((TextView) view.findViewById(R.id.innerTextPanic))).setTextColor(activity.getResources().getColor(R.color.abus_gray));
                        (((ImageView) view.findViewById(R.id.innerImagePanic))).setImageResource(R.drawable.ic_hotkey_panic_small_0);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press/release scheme as the panic button, but ACTION_UP starts a recording on the
        // gateway.
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                        (((TextView) view.findViewById(R.id.innerTextRecord))).setTextColor(Color.WHITE);
                        (((ImageView) view.findViewById(R.id.innerImageRecord))).setImageResource(R.drawable.ic_hotkey_record_small_1);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (DeviceMaster.gatewayMaster != null)
                            if (DeviceMaster.gatewayMaster.getGateway() != null)
                                DeviceMaster.gatewayMaster.getGateway().doRecording();
                        view.setBackgroundColor(Color.WHITE);
                        (((TextView) view.findViewById(R.id.innerTextRecord))).setTextColor(activity.getResources().getColor(R.color.abus_gray));
                        (((ImageView) view.findViewById(R.id.innerImageRecord))).setImageResource(R.drawable.ic_hotkey_record_small_0);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The adapter is created once per layout. onResume clears it when entering TEST, and
        // updateTestModeEventList appends to it.
        testModeEventAdapter = new TestModeEventAdapter(activity);
        listViewMain.setAdapter(testModeEventAdapter);

        // Drops any cards inflated into the trouble container by the layout itself. Trouble cards
        // are added only by addNewTroubleView.
        troubleLayout.removeAllViews();
    }

    private View getSwitchLayout() {
        mLog.d(TAG,"getSwitchLayout()");
        // The switch reports user actions to mSwitchListener, which sends the arm commands and
        // posts the dialog or toast messages.
        switchButton = new SwitchButton(activity, switchLayout);
        switchButton.setiSwitchArmButton(mSwitchListener);
        return switchButton;
    }

    @Override
    public void onResume() {
        super.onResume();
        mLog.d(TAG,"onResume()");

        // The status listener is registered before the fetches below are issued. onPause
        // unregisters it again.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayListener);
        if (Tools.getInstance().gatewayProxyCheck()) {
            DeviceMaster.gatewayMaster.fetchGatewayInfo();
            DeviceMaster.gatewayMaster.fetchArmState();

            mLog.d(TAG,"- isRemoteMode= "+isRemoteMode());

            // Each resume in TEST arm type starts the event list empty. Outside TEST, remote mode
            // asks for the zone list and registers the zone and hotkey listeners, whose callbacks
            // rebuild the hotkey grid.
            if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.TEST) {
                testModeEventAdapter.clear();
            } else if (this.isRemoteMode()) {
                if (DeviceMaster.gatewayMaster != null)
                    if (DeviceMaster.gatewayMaster.getGateway() != null)
                        DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
                // These are static fields on GatewayMaster. onPause clears them again, so the
                // listeners are registered only while this fragment is resumed.
                GatewayMaster.iZoneListener = mZoneListener;
                GatewayMaster.iHotKeyListener = mHotKeyListener;
            }

            DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
            this.updateMode();

            // Runs only once the layout exists. It compares against the raw GatewayMaster.armType,
            // so a gateway in MAINTAIN always enters this branch. Example: the app shows DISARM
            // and the gateway is ARM, so currentArmType becomes ARM, the switch stays visible and
            // moves to ARM. With a MAINTAIN gateway, currentArmType becomes DISARM and the switch
            // is hidden.
            if (currentArmType != GatewayMaster.armType && this.isInitLayout()) {
                mLog.w(TAG, "Out of sync with gateway! Sync to " + GatewayMaster.armType + " !");
                currentArmType = (GatewayMaster.armType == DeviceArmTypeEnum.MAINTAIN) ?
                        DeviceArmTypeEnum.DISARM : GatewayMaster.armType;
                this.updateMode();

                if (currentArmType == DeviceArmTypeEnum.DISARM)
                    DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);

                // Redraws the trouble cards, because the top bar color depends on the arm type
                // that was just synced.
                mTroubleHandler.sendMessage(new Message());
                switchButton.setVisibility(GatewayMaster.armType == DeviceArmTypeEnum.MAINTAIN ? View.INVISIBLE : View.VISIBLE);
                switchButton.changeSwitch(currentArmType, true);
            }

            // Rebuilds the power-switch list from whatever DeviceListCache holds at this point.
            this.updatePowerActivateList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Static listeners are cleared only if they still point to this instance, so another
        // instance that registered later stays hooked.
        if (GatewayMaster.iZoneListener == mZoneListener) GatewayMaster.iZoneListener = null;
        if (GatewayMaster.iHotKeyListener == mHotKeyListener) GatewayMaster.iHotKeyListener = null;
        // Drops a hotkey rebuild that is still queued, so getHotkeys does not run while the screen
        // is paused.
        mHotkeyHandler.removeMessages(0);
        if (Tools.getInstance().gatewayProxyCheck()) {
            mLog.d(TAG,"Disconnect Gateway");
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    /**
     * Calls onResume directly rather than through the lifecycle, which re-registers the listeners
     * and re-fetches gateway state. It then restarts the weather updates on MainFragment.
     */
    public void comeBack() {
        mLog.d(TAG, "comeBack()");
        this.onResume();
        MainFragment.getInstance().startUpdateWeather();
    }

    /**
     * Private area
     */
    private class GatewayListener implements GatewayMaster.IGatewayStatus {
        @Override
        public void onDisconnect(GeneralResultEnum gre) {
            mLog.d(TAG,"onDisconnect(), GeneralResultEnum= "+gre);
        }

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> subDeviceList) {
            // A null list leaves both the cache and the power-switch list unchanged.
            if (subDeviceList == null) return;
            mLog.v(TAG,"getSubDeviceList(), SubDeviceList size= "+subDeviceList.size());
            // Replaces the shared cache. updatePowerActivateList and the room map in
            // addNewTroubleView read from it.
            DeviceListCache.subDeviceList = subDeviceList;
            updatePowerActivateList();
        }

        @Override
        public void onSubDeviceCountChanged() {
            mLog.v(TAG,"onSubDeviceCountChanged()");
            mTroubleHandler.sendMessage(new Message());
        }

        /**
         * Order of work: refresh the power-switch list if needed, forward to an open room status
         * screen, queue a trouble redraw, and in TEST append an event. CONNECTED and DISCONNECTED
         * changes are left out of the event list.
         */
        @Override
        public void onDeviceStatusChanged(IJswSubDevice ijDev, SubDeviceStatusEnum sds) {
            mLog.i(TAG,"onDeviceStatusChanged(), device Name= "+ijDev.getName()+", SubDeviceStatusEnum= "+sds);

            checkActiveDevice(ijDev, sds);

            if (mStatusFragment != null) mStatusFragment.onDeviceStatusChanged(ijDev, sds);
            mTroubleHandler.sendMessage(new Message());

            if (Tools.getInstance().gatewayProxyCheck()) {
                DeviceArmTypeEnum armType = DeviceMaster.gatewayMaster.getGWArmType();
                if (armType == DeviceArmTypeEnum.TEST) {
                    if (sds == SubDeviceStatusEnum.CONNECTED || sds == SubDeviceStatusEnum.DISCONNECTED) return;
                    updateTestModeEventList(ijDev, sds);
                }
            }
        }

        /**
         * Worked example: the app shows DISARM and the gateway reports EXITDELAY. The types
         * differ, so currentArmType becomes EXITDELAY, tmpValue stays -1 and, if no dialog is
         * showing, a VALUE_ARM bundle carrying the exit delay opens the countdown. A later ARM
         * report sets tmpValue to 910, dismisses the dialog and posts the "armed" toast. A DISARM
         * report while already DISARM only dismisses the dialog.
         */
        @Override
        public void onArmStatusChanged(final DeviceArmTypeEnum fDeviceArmTypeEnum) {
            if (temperSwitch && DeviceArmTypeEnum.DISARM == fDeviceArmTypeEnum) {
                mLog.d(TAG,"Temper change to Disarm");
                return;
            }
            temperSwitch = false;

            mLog.d(TAG,"OnArmStatusChanged(), GW= "+fDeviceArmTypeEnum+", App= "+ currentArmType);
            // Only the switch visibility and the mode layout are posted to the UI thread. The
            // comparison below reads and writes currentArmType on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fDeviceArmTypeEnum == DeviceArmTypeEnum.MAINTAIN) {
                        isMaintenanceMode = true; // Set to the maintenance mode.
                        switchButton.setVisibility(View.INVISIBLE);
                    } else {
                        isMaintenanceMode = false;
                        switchButton.setVisibility(View.VISIBLE);
                    }
                    updateMode();
                }
            });

            // MAINTAIN is shown as DISARM, so leaving or entering maintenance does not by itself
            // count as an arm-type change.
            DeviceArmTypeEnum refinedType = (fDeviceArmTypeEnum == DeviceArmTypeEnum.MAINTAIN) ?
                    DeviceArmTypeEnum.DISARM : fDeviceArmTypeEnum;
            if (currentArmType == refinedType) {
                if (refinedType == DeviceArmTypeEnum.DISARM)
                    if (dialog != null)
                        dialog.dismiss();
            } else {
                currentArmType = refinedType;
                int tmpValue = -1;
                if (currentArmType == DeviceArmTypeEnum.ARM)        tmpValue = VALUE_ARM;
                if (currentArmType == DeviceArmTypeEnum.PARTARM)    tmpValue = VALUE_PART_ARM;
                if (currentArmType == DeviceArmTypeEnum.DISARM) {
                    tmpValue = VALUE_DISARM;
                    DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
                }
                // EXITDELAY gives no toast code. It only opens the countdown dialog, sized from
                // the gateway's exit delay seconds, or 0 seconds when no gateway info is known.
                if (currentArmType == DeviceArmTypeEnum.EXITDELAY) {
                    if (dialog == null || !dialog.isShowing()) {
                        Bundle b = new Bundle();
                        b.putInt(KEY_ARMTYPE, VALUE_ARM);
                        b.putInt(KEY_EXIT_DELAY,
                                (DeviceMaster.gatewayMaster==null
                                || DeviceMaster.gatewayMaster.getJswGatewayInfo()==null)?
                                0 : (int) DeviceMaster.gatewayMaster.getJswGatewayInfo().getExitDelaySec());
                        Message m = new Message();
                        m.setData(b);
                        mSwitchArmHandler.sendMessage(m);
                    }
                }
                // The dialog is kept open during EXITDELAY and closed for every settled type.
                if (dialog != null)
                    if (dialog.isShowing() && currentArmType != DeviceArmTypeEnum.EXITDELAY)
                        dialog.dismiss();

                if (tmpValue != -1) mProgressDialogListener.onDialogFinished(tmpValue, false);
            }

            mTroubleHandler.sendMessage(new Message());
            if (switchButton!=null) {
                // The switch is always moved to the folded type, even when nothing changed, so the
                // switch visual matches the gateway after each report.
                switchButton.changeSwitch(refinedType, true);
            }

        }

        /**
         * The dialog is dismissed on the calling thread. Forcing the switch to DISARM and calling
         * onSwitchDisArm runs on the UI thread, which sends DISARM to the gateway and shows the
         * disarm toast next to the door message.
         */
        @Override
        public void onDoorOpen() {
            mLog.i(TAG, "OnDoorOpen()");
            if (dialog != null) dialog.dismiss();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Tools.getInstance().gatewayProxyCheck()) {
                        switchButton.changeSwitch(DeviceArmTypeEnum.DISARM, true);
                        if (mSwitchListener != null) mSwitchListener.onSwitchDisArm();
                        String msg = "Door is Opened.";
                        MessageTools.showToastBlackBG(activity, msg);
                    }
                }
            });
        }

        @Override
        public void onAlarmOn() {
            mLog.i(TAG,"OnAlarmOn()");
        }

        /**
         * Builds the same countdown bundle as the EXITDELAY branch of onArmStatusChanged. It is
         * skipped while a dialog is already showing, so both paths together open at most one
         * dialog.
         */
        @Override
        public void onDelayExit() {
            if (dialog == null || !dialog.isShowing()) {
                Bundle b = new Bundle();
                b.putInt(KEY_ARMTYPE, VALUE_ARM);
                b.putInt(KEY_EXIT_DELAY,
                        (DeviceMaster.gatewayMaster==null
                        || DeviceMaster.gatewayMaster.getJswGatewayInfo()==null)?
                        0 : (int) DeviceMaster.gatewayMaster.getJswGatewayInfo().getExitDelaySec());
                Message m = new Message();
                m.setData(b);
                mSwitchArmHandler.sendMessage(m);
            }
        }

        @Override
        public void onDelayEntry() {
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gce) {
            mLog.v(TAG,"onCmdSuccess(), gatewayCmdEnum= "+gce);
            // Only three results trigger work. FETCH_SUBDEVICE posts message 101 to the gateway
            // handler. A battery fetch refreshes LOW_BATTERY troubles and redraws the cards.
            // SET_EXITDELAY requests the gateway properties again.
            switch (gce) {
                case FETCH_SUBDEVICE:
                    DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(101);
                    break;
                case REMOVE_SUBDEVICE:
                    mLog.i(TAG,"REMOVE_SUBDEVICE= "+gce.toString());
                    break;
                case SET_ARMTYPE:
                    mLog.i(TAG,"SET_ARMTYPE= "+gce);
                    break;
                case FETCH_SUBDEVICE_BATTERY_STATUS:
                    // troubleMap must be updated before the trouble redraw is queued, so the
                    // redraw sees the new battery entries.
                    updateLowBatteryStatus();
                    mTroubleHandler.sendMessage(new Message());
                    break;
                case SET_EXITDELAY:
                    if (DeviceMaster.gatewayMaster != null)
                        if (DeviceMaster.gatewayMaster.getGateway() != null)
                            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(null);
                    break;
            }
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gce , GeneralResultEnum gre) {

        }
    }

    private class SwitchListener implements SwitchButton.ISwitchArmButton {
        @Override
        public void onSwitchArm() {
            // Moving from PARTARM to ARM first sends DISARM and raises temperSwitch, so the
            // gateway's DISARM report does not reset the switch. ARM is then sent only if
            // getGWArmType does not already read ARM.
            if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.PARTARM) {
                temperSwitch = true;
                DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.DISARM);
            }
            if (DeviceMaster.gatewayMaster.getGWArmType() != DeviceArmTypeEnum.ARM) {
                DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.ARM);
                Bundle b = new Bundle();
                // The exit delay defaults to 0 without gateway info. With 0, SwitchArmHandler
                // shows no countdown dialog for this arm.
                short exitDelay = 0;
                if (DeviceMaster.gatewayMaster != null)
                    if (DeviceMaster.gatewayMaster.getJswGatewayInfo() != null)
                        exitDelay = DeviceMaster.gatewayMaster.getJswGatewayInfo().getExitDelaySec();
                b.putInt(KEY_ARMTYPE, VALUE_ARM);
                b.putInt(KEY_EXIT_DELAY, exitDelay);
                Message m = new Message();
                m.setData(b);
                mSwitchArmHandler.sendMessage(m);

            }
        }

        @Override
        public void onSwitchPartArm() {
            // Mirror of onSwitchArm: from ARM, DISARM is sent first with temperSwitch raised, then
            // PARTARM with a VALUE_PART_ARM bundle.
            if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.ARM) {
                temperSwitch = true;
                DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.DISARM);
            }
            if (DeviceMaster.gatewayMaster.getGWArmType() != DeviceArmTypeEnum.PARTARM) {
                DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.PARTARM);
                Bundle b = new Bundle();
                short exitDelay = 0;
                if (DeviceMaster.gatewayMaster != null)
                    if (DeviceMaster.gatewayMaster.getJswGatewayInfo() != null)
                        exitDelay = DeviceMaster.gatewayMaster.getJswGatewayInfo().getExitDelaySec();
                b.putInt(KEY_ARMTYPE, VALUE_PART_ARM);
                b.putInt(KEY_EXIT_DELAY, exitDelay);
                Message m = new Message();
                m.setData(b);
                mSwitchArmHandler.sendMessage(m);
            }
        }

        @Override
        public void onSwitchDisArm() {
            mLog.d(TAG,"onSwitchDisArm()");
            // Without a gateway proxy nothing is sent and no toast is shown.
            if (Tools.getInstance().gatewayProxyCheck()) {
                DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.DISARM);

                Bundle b = new Bundle();
                b.putInt(KEY_ARMTYPE, VALUE_DISARM);
                Message m = new Message();
                m.setData(b);
                mSwitchArmHandler.sendMessage(m);
            }
        }

        @Override
        public boolean isTrouble() {
            // True while at least one trouble card is registered in troubleHoldMap.
            return troubleHoldMap.size() > 0;
        }

        /**
         * Only a DISARM target collects devices. It returns those whose status in
         * GatewayMaster.devStatusMap is LOW_BATTERY or UNLOCK. Example: {door: UNLOCK, motion:
         * CONNECTED} gives {door: UNLOCK}. Any other target type gets an empty map.
         */
        @Override
        public HashMap<IJswSubDevice, SubDeviceStatusEnum> isHaveTrouble(DeviceArmTypeEnum eType) {
            HashMap<IJswSubDevice, SubDeviceStatusEnum> map = new HashMap<>();
            if (eType != DeviceArmTypeEnum.DISARM) return map;
            for (IJswSubDevice ijDev : GatewayMaster.devStatusMap.keySet()) {
                switch (GatewayMaster.devStatusMap.get(ijDev)) {
                    case LOW_BATTERY:
                    case UNLOCK:
                        map.put(ijDev, GatewayMaster.devStatusMap.get(ijDev));
                        break;
                }
            }
            return map;
        }

        @Override
        public void onInevitabilityDialogShow(int timeout, int command) {
            MainFragment.getInstance().showUpInevitabilityDialog(timeout, command);
        }

        @Override
        public void onInevitabilityDialogDismiss() {
            MainFragment.getInstance().dismissInevitabilityDialog();
        }

        /**
         * Abort, abort success and timeout all return the switch to currentArmType, the last arm
         * type taken from the gateway.
         */
        @Override
        public void onAbortSend() {
            switchButton.changeSwitch(currentArmType, false);
        }

        @Override
        public void onAbortSuccess() {
            switchButton.changeSwitch(currentArmType, false);
        }

        @Override
        public void onTimeoutReceived() {
            switchButton.changeSwitch(currentArmType, false);
        }
    }

    /**
     * Handles the dialog's "disarm" button. It sends DISARM, then either turns the switch yellow
     * (with trouble) or moves it to DISARM, and finally posts the disarm toast. In the shown code
     * it is always created with false.
     */
    private class CancelArmListener implements DialogInterface.OnClickListener {
        boolean mWithTrouble;

        public CancelArmListener(boolean bool) {
            mWithTrouble = bool;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.DISARM);
            if (mWithTrouble) {
                switchButton.setYellow();
            } else {
                switchButton.changeSwitch(DeviceArmTypeEnum.DISARM, true);
            }

            mProgressDialogListener.onDialogFinished(VALUE_DISARM, mWithTrouble);
        }
    }

    private class BlueCircleListener implements BlueCircleButton.IBlueCircleButtonListener {
        @Override
        public void blueCircleButtonOnClick(BlueCircleButton button) {
            // The gateway arm type is read only for the log. The command depends only on the
            // button status: ON sends off, OFF sends on, and any other status sends nothing.
            DeviceArmTypeEnum gwArmType = DeviceMaster.gatewayMaster.getGWArmType();
            mLog.i(TAG, "blueCircleButtonOnClick(), type= " + gwArmType);
            switch (button.getStatus()) {
                case ON:
                    if (DeviceMaster.gatewayMaster != null)
                        if (DeviceMaster.gatewayMaster.getGateway() != null)
                            DeviceMaster.gatewayMaster.getGateway().setSubDeviceOnOff(button.getSubDevice(), false);
                    break;
                case OFF:
                    if (DeviceMaster.gatewayMaster != null)
                        if (DeviceMaster.gatewayMaster.getGateway() != null)
                            DeviceMaster.gatewayMaster.getGateway().setSubDeviceOnOff(button.getSubDevice(), true);
                    break;
                default:
                    break;
            }
        }
    }

    private class ProgressDialogListener implements MProgressDialog.IFinishDialog {
        @Override
        public void onDialogFinished(int value, boolean withTrouble) {
            Bundle b = new Bundle();
            switch (value) {
                case VALUE_DISARM:
                    b.putString(KEY_TOAST, activity.getResources().getString(R.string.system_is_now_disarmed));
                    b.putBoolean(KEY_TROUBLE, withTrouble);
                    break;
                case VALUE_ARM:
                    b.putString(KEY_TOAST, activity.getResources().getString(R.string.system_is_now_armed));
                    break;
                case VALUE_PART_ARM:
                    b.putString(KEY_TOAST, activity.getResources().getString(R.string.system_is_now_partial_armed));
                    break;
            }
            Message m = new Message();
            m.setData(b);
            mSwitchArmHandler.sendMessage(m);
        }
    }

    private class SwitchArmHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            // Two kinds of bundle are handled: toasts (KEY_TOAST) and arm requests (KEY_ARMTYPE).
            // Both toast branches show the same black toast, whatever the trouble flag.
            Bundle b = m.getData();
            if (b.containsKey(KEY_TOAST)) {
                if (b.containsKey(KEY_TROUBLE) &&b.getBoolean(KEY_TROUBLE)) {
                    MessageTools.showToastBlackBG(activity, b.getString(KEY_TOAST));
                } else {
                    MessageTools.showToastBlackBG(activity, b.getString(KEY_TOAST));
                }
            } else if (b.containsKey(KEY_ARMTYPE)) {
                int bTag = b.getInt(KEY_ARMTYPE);
                int exitTime = b.getInt(KEY_EXIT_DELAY, 0);
                // An arm request that arrives while the countdown is showing is dropped entirely,
                // including a DISARM request.
                if (dialog != null && dialog.isShowing()) return;
                switch (bTag) {
                    case VALUE_DISARM:
                        switchButton.changeSwitch(DeviceArmTypeEnum.DISARM, true);
                        String str = activity.getResources().getString(R.string.system_is_now_disarmed);
                        MessageTools.showToastBlackBG(activity, str);
                        break;
                    case VALUE_ARM:
                        // A countdown appears only for a positive exit delay. Example: exitTime 30
                        // opens the "arming" dialog with 30 and a disarm button. With 0 nothing is
                        // shown, and the toast arrives later through onDialogFinished.
                        if (exitTime > 0) {
                            dialog = MProgressDialog.getInstance(activity, activity.getResources()
                                    .getString(R.string.arming), null, exitTime);
                            dialog.getDialog().setPositiveButton(activity.getResources().getString(R.string.disarm),
                                    new CancelArmListener(false));
                            dialog.show();
                        }
                        break;
                    case VALUE_PART_ARM:
                        if (exitTime > 0) {
                            dialog = MProgressDialog.getInstance(activity, activity.getResources()
                                    .getString(R.string.partial_arming), null, exitTime);
                            dialog.getDialog().setPositiveButton(activity.getResources().getString(R.string.disarm),
                                    new CancelArmListener(false));
                            dialog.show();
                        }
                        break;
                }
            }
        }
    }

    private class TroubleHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            // Every post causes a full redraw of the trouble cards on the handler's thread. Posts
            // are not merged.
            updateTroubleLayout();
        }
    }

    /**
     * Reloads the sub-device list when a power switch turns on or off.
     */
    private void checkActiveDevice(IJswSubDevice ijSubDevice, SubDeviceStatusEnum sds) {
        // The snapshot is read from the gateway on the calling thread. Only updating the cache and
        // rebuilding the view list is posted to the UI thread.
        if (ijSubDevice.getType() == JswSubDeviceModelEnum.POWER_SWITCH
                && (sds == SubDeviceStatusEnum.ON || sds == SubDeviceStatusEnum.OFF)) {
            final ArrayList<IJswSubDevice> list = new ArrayList<>();
            for (int i = 0; i < DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount(); i++) {
                list.add(DeviceMaster.gatewayMaster.getGateway().getSubDevice(i));
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGatewayListener != null) mGatewayListener.getSubDeviceList(list);
                }
            });
        }
    }

    private void updateTroubleLayout() {
        mLog.d(TAG,"updateTroubleLayout()");
        // Without a gateway proxy the cards are left exactly as they are.
        if (!Tools.getInstance().gatewayProxyCheck()) return;

        // No troubles: restore the default top bar color, hide the trouble area and forget all
        // held cards.
        if (GatewayMaster.troubleMap.size() == 0) {
            mLog.d(TAG, "GatewayMaster.troubleMap.size() == 0");
            MainFragment.getInstance().setTopBarColor(MainFragment.showTopColor);
            tvTrouble.setVisibility(View.GONE);
            troubleLayout.setVisibility(View.GONE);
            troubleHoldMap.clear();
        } else {
            mLog.d(TAG, "GatewayMaster.troubleMap.size()= "+GatewayMaster.troubleMap.size());
            tvTrouble.setVisibility(View.VISIBLE);
            troubleLayout.setVisibility(View.VISIBLE);
            // With troubles, the top bar is blue while ARM or PARTARM and yellow in every other
            // state.
            if (currentArmType == DeviceArmTypeEnum.ARM || currentArmType == DeviceArmTypeEnum.PARTARM)
                MainFragment.getInstance().setTopBarColor(MainFragment.TopColorEnum.BLUE);
            else
                MainFragment.getInstance().setTopBarColor(MainFragment.TopColorEnum.YELLOW);

            //-- Check new
            ArrayList<SubDeviceParcelable> list_new = new ArrayList<>();
            // Collects distinct trouble entries by equals. If there is any, every card is removed
            // and built again, so each redraw re-inflates all of them rather than only the new
            // ones.
            for (String key : GatewayMaster.troubleMap.keySet()) {
                if (!list_new.contains(GatewayMaster.troubleMap.get(key))) list_new.add(GatewayMaster.troubleMap.get(key));
            }
            if (list_new.size() > 0) troubleLayout.removeAllViews();
            for (int i = 0; i < list_new.size(); i++) {
                addNewTroubleView(list_new.get(i));
            }

            //-- Check the lost device
            ArrayList<String> pendingRemoveKeys = new ArrayList<>();
            // Keys held from earlier redraws but missing from troubleMap are dropped. Their views
            // are removed and their entries leave troubleHoldMap.
            for (String key : troubleHoldMap.keySet()) {
                if (!GatewayMaster.troubleMap.containsKey(key)) {
                    pendingRemoveKeys.add(key);
                }
            }
            for (int i = 0; i < pendingRemoveKeys.size(); i++) {
                removeTroubleView(pendingRemoveKeys.get(i));
            }

            troubleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void removeTroubleView (String key) {
        // Unknown keys are ignored, so removing the same key twice does nothing.
        if (troubleHoldMap.containsKey(key)) {
            mLog.d(TAG,"Remove layout= ["+key+"], _view= "+troubleHoldMap.get(key)._view);
            troubleLayout.removeView(troubleHoldMap.get(key)._view);
            troubleHoldMap.remove(key);
            troubleLayout.invalidate();
        }
    }

    private void addNewTroubleView(final SubDeviceParcelable par) {
        mLog.i(TAG,"Add Trouble View= "+par.getKeyValue()+", SubDeviceStatusEnum= "+par.getSubDeviceStatusEnum().toString());

        LayoutInflater inflater = LayoutTools.getInflater(activity);
        // Inflated without attaching, so the card can be configured fully before the final
        // addView.
        final View view = inflater.inflate(R.layout.overview_list_card, troubleLayout, false);
        view.setBackgroundResource(R.drawable.card_yellow);


        BottomListViewHolder holder2 = new BottomListViewHolder();
        holder2._view = view;
        // Registered under the entry's key value. A later card with the same key replaces the held
        // entry, which updateTroubleLayout relies on when it rebuilds all cards.
        troubleHoldMap.put(par.getKeyValue(), holder2);

        holder2._par = par;

        holder2._tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder2._tvTitle.setText(par.getSubDevice().getName());
        holder2._tvTitle.setTextColor(activity.getResources().getColor(R.color.warning));

        holder2._tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
        holder2._tvTitle2.setText(Tools.getEventStatusString(par.getSubDeviceStatusEnum(),activity));
        holder2._tvTitle2.setTextColor(activity.getResources().getColor(R.color.warning));

        holder2.tvSub = (TextView) view.findViewById(R.id.tvSub);
        holder2.tvSub.setText(Tools.fromRoomString(par.getSubDevice().getLocation()));

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2._tvTitle, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2._tvTitle2, FontMaster.FontType.LATO_BOLD);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2.tvSub, FontMaster.FontType.LATO_REGULAR);

        holder2._btnRight = (BlueCircleButton) view.findViewById(R.id.btnRight);
        // The on/off button is hidden on trouble cards. Tapping the card opens its room instead.
        holder2._btnRight.setVisibility(View.GONE);

        holder2._spaceIcon = (ImageView) view.findViewById(R.id.spaceIcon);
        holder2._spaceIcon.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(par.getSubDevice().getLocation())]);

        holder2._btnArrow = (ImageView) view.findViewById(R.id.btnArrow);
        holder2._btnArrow.setVisibility(View.VISIBLE);

        // Rebuilt on every card add, so the map clicked later is the one built for the last card.
        // It groups cached sub-devices by their location string.
        roomMap = new HashMap<String, ArrayList<IJswSubDevice>>();
        if (DeviceListCache.subDeviceList != null)
        for (IJswSubDevice dev : DeviceListCache.subDeviceList) {
            if (!roomMap.containsKey(dev.getLocation())) roomMap.put(dev.getLocation(), new ArrayList<IJswSubDevice>());
            roomMap.get(dev.getLocation()).add(dev);
        }

        if (Tools.getInstance().gatewayProxyCheck()) {
            // A GATEWAY-type entry named mainPanel is added under the system's room, so that
            // room's list shows the panel too. Without a stored system bundle, the room string
            // comes from an empty location.
            SystemCardBundle bundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
            String locationString = Tools.fromRoomString((bundle == null) ? "" : bundle.getLocation());
            IJswSubDevice ijsd = SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.GATEWAY, activity.getResources().getString(R.string.mainPanel), locationString, 13572468, false, false, false, false, false);
            if (!roomMap.containsKey(locationString)) roomMap.put(locationString, new ArrayList<IJswSubDevice>());
            roomMap.get(locationString).add(ijsd);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device list is looked up when the room screen asks for it, not when the card
                // is built. A room missing from roomMap yields null.
                mStatusFragment = new RoomStatusFragment(new RoomStatusFragment.GetInfoInterface() {
                    @Override
                    public ArrayList<IJswSubDevice> getDevList() {
                        mLog.d(TAG,"Get Location Map ["+par.getSubDevice().getLocation()+"]");
                        ArrayList<IJswSubDevice> list = roomMap.get(par.getSubDevice().getLocation());
                        if (list != null)
                            mLog.d(TAG," Size= "+list.size());
                        else
                            mLog.d(TAG," Empty");
                        return roomMap.get(par.getSubDevice().getLocation());
                    }

                    @Override
                    public RoomStatusFragment.IRoomStatus getIRoomStatus() {
                        return mRoomStatusListener;
                    }

                    @Override
                    public String getRoomStatusTitle() {
                        return Tools.fromRoomString(par.getSubDevice().getLocation());
                    }
                });
                // The room screen slides in from the bottom (start y = screen height).
                // RoomStatusListener slides it back out.
                subFragmentListener.fadeInSubContainer(mStatusFragment, 0.0f, 0.0f,
                        ScreenSizeDetector.getInstance(activity).getScreenHeight(), 0.0f);
            }
        });
        troubleLayout.addView(view);
    }

    private boolean isRemoteMode() {
        // A new AppPin is built on every call, so the remote-mode setting is read fresh each time.
        AppPin appPin = new AppPin(activity);
        return appPin.isRemoteMode();
    }

    private class HotKeyListener implements GatewayMaster.IHotKeyListener {
        @Override
        public void onGetHotKeyInfo() {
            // Both listeners post message 0 only in remote mode. HotkeyHandler then rebuilds the
            // grid, and onPause removes any post still queued.
            if (isRemoteMode()) mHotkeyHandler.sendEmptyMessage(0);
        }
    }

    private class ZoneListener implements GatewayMaster.IZoneListener {
        @Override
        public void onGetZoneInfo() {
            if (isRemoteMode()) mHotkeyHandler.sendEmptyMessage(0);
        }
    }

    private void getHotkeys() {
        String sRecording = activity.getResources().getString(R.string.panic);
        String sBurglary = activity.getResources().getString(R.string.record);

        hotkeyBundles.clear();

        // The firmware version string is parsed as an integer, and a non-numeric value makes
        // Integer.valueOf throw. From 218 up, the hotkey info map is used; below that, the zone
        // info map.
        if (Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218) {
            if (DeviceMaster.gatewayMaster.getHotkeyInfoMap() != null) {
                for (Integer i : DeviceMaster.gatewayMaster.getHotkeyInfoMap().keySet()) {
                    HotkeyBundle b = new HotkeyBundle();
                    b.setTitle(DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(i).getName());
                    b.setIconDrawable(activity.getResources().getDrawable(imgRes[2]));
                    b.setHotkeyType(HotkeyBundle.HotkeyType.HOTKEY);
                    b.setHotkeyInfo(DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(i));

                    hotkeyBundles.put(i, b);
                    // Stops after five entries, so which five are kept depends on the source map's
                    // key order. Example: keys 1 to 7 in ascending order keep 1 to 5.
                    if (hotkeyBundles.size() >= 5) break;
                }
            }
        } else {
            if (DeviceMaster.gatewayMaster.getZoneInfoMap() != null) {
                for (Integer i : DeviceMaster.gatewayMaster.getZoneInfoMap().keySet()) {
                    HotkeyBundle b = new HotkeyBundle();
                    b.setTitle(DeviceMaster.gatewayMaster.getZoneInfoMap().get(i).getName());
                    b.setIconDrawable(activity.getResources().getDrawable(imgRes[2]));
                    b.setHotkeyType(HotkeyBundle.HotkeyType.HOTKEY);
                    b.setZoneInfo(DeviceMaster.gatewayMaster.getZoneInfoMap().get(i));

                    hotkeyBundles.put(i, b);
                    if (hotkeyBundles.size() >= 5) break;
                }
            }
        }

        HotkeyAdapter adapter = new HotkeyAdapter(activity, hotkeyBundles);
        gridViewHotkeys.setAdapter(adapter);
        // Resizes the grid to fit all its rows, since it sits inside the scroll view.
        Tools.setGridViewHeightBasedOnChildren(gridViewHotkeys, gridViewHotkeys.getNumColumns());
    }

    private void updateMode() {
        if (Tools.getInstance().gatewayProxyCheck()) {
            mLog.d(TAG,"updateMode()= "+DeviceMaster.gatewayMaster.getGWArmType());
            // Three layouts. TEST shows only the event list. MAINTAIN hides the hotkeys, panic
            // button and device area but leaves listBottom and listViewMain as they were.
            // Otherwise remote mode shows the hotkey grid and local mode shows the power-switch
            // list.
            if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.TEST) {
                mainScroll.setVisibility(View.GONE);
                gridViewHotkeys.setVisibility(View.GONE);
                listBottom.setVisibility(View.GONE);
                deviceLayout.setVisibility(View.GONE);
                listViewMain.setVisibility(View.VISIBLE);
            } else if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.MAINTAIN) {
                mainScroll.setVisibility(View.VISIBLE);
                gridViewHotkeys.setVisibility(View.GONE);
                btnPanic.setVisibility(View.GONE);
                deviceLayout.setVisibility(View.GONE);
            } else {
                if (isRemoteMode()) {
                    mainScroll.setVisibility(View.VISIBLE);
                    gridViewHotkeys.setVisibility(View.VISIBLE);
                    listBottom.setVisibility(View.GONE);
                    deviceLayout.setVisibility(View.GONE);
                    listViewMain.setVisibility(View.GONE);
                } else {
                    mainScroll.setVisibility(View.VISIBLE);
                    gridViewHotkeys.setVisibility(View.GONE);
                    listBottom.setVisibility(View.VISIBLE);
                    deviceLayout.setVisibility(View.VISIBLE);
                    listViewMain.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateTestModeEventList(IJswSubDevice device, SubDeviceStatusEnum sds) {
        JswEventInfo eventInfo = device.toJswEventInfo();
        // IPCAM events and SUPERVISION statuses never reach the list.
        switch(eventInfo.getType()) {
            case IPCAM:
                mLog.v(TAG,"updateTestModeEventList(): "+"By-pass event type "+eventInfo.getType());
                return;
        }

        switch(eventInfo.getSubDeviceStatus()) {
            case SUPERVISION:
                mLog.v(TAG,"updateTestModeEventList(): "+"By-pass sub-device status "+eventInfo.getSubDeviceStatus());
                return;
            default:
                mLog.d(TAG,
                        "updateTestModeEventList(): "+
                                "Type="+eventInfo.getType()+
                                ", Name="+eventInfo.getName()+
                                ", Loc="+eventInfo.getLocation()
                                        +", status="+eventInfo.getSubDeviceStatus() +
                                        " @ "+eventInfo.getTime());
                break;
        }

        testModeEventAdapter.addEvent(eventInfo);
        // Debounces redraws to 200 ms. Example: events at 0, 100 and 150 ms each reset the timer,
        // giving one notifyDataSetChanged at about 350 ms.
        mSetViewHandler.removeMessages(0);
        mSetViewHandler.sendEmptyMessageDelayed(0, 200);
    }

    private class SetViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    testModeEventAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private class HotkeyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            getHotkeys();
        }
    }

    private class RoomStatusListener implements RoomStatusFragment.IRoomStatus {
        @Override
        public void onBackForRoomStatusLayout() {
            mLog.d(TAG,"onBackForRoomStatusLayout()");
            // Slides the room screen down by the screen height, then redraws the cards in case
            // troubles changed while it was open.
            subFragmentListener.fadeOutSubContainer(null, 0.0f, 0.0f, 0.0f,
                    ScreenSizeDetector.getInstance(activity).getScreenHeight());
            mTroubleHandler.sendMessage(new Message());
        }
    }

    /**
     * Holds the views of one card. _par is filled only for trouble cards, and _view is what
     * removeTroubleView takes out of the layout.
     */
    private class BottomListViewHolder {
        View _view;
        ImageView _spaceIcon;
        TextView _tvTitle;
        TextView _tvTitle2;
        TextView tvSub;
        BlueCircleButton _btnRight;

        ImageView _btnArrow;
        SubDeviceParcelable _par;
    }

    private class AdvancedSettingListener implements AdvancedSettingsFragment.IModeChangeListener {
        @Override
        public void changeMode(GatewayMaster.ModeEnum modeEnum) {
            mLog.d(TAG,"changeMode(), modeEnum= "+modeEnum.toString());

            switch (modeEnum) {
                case NORMAL:
                    break;
                case MAINTENANCE:
                    break;
            }
        }
    }

    private void updatePowerActivateList() {
        // With no cached list, the previous cards and header stay as they were.
        if (DeviceListCache.subDeviceList == null) return;
        listBottom.removeAllViews();

        // Each call rebuilds the whole list. Only POWER_SWITCH devices that report on get a card.
        // Example: three switches, two on, give two cards and a visible header.
        int activeCount = 0;
        for (IJswSubDevice dev : DeviceListCache.subDeviceList) {
            if (dev.getType() == JswSubDeviceModelEnum.POWER_SWITCH && dev.isDeviceOn()) {
                activeCount++;
                mLog.d(TAG,"Activate Device= ["+dev.getName()+"], Status On= "+dev.isDeviceOn());
                LayoutInflater inflater = LayoutTools.getInflater(activity);
                final View view = inflater.inflate(R.layout.overview_list_card, subMain, false);

                BottomListViewHolder holder2 = new BottomListViewHolder();
                holder2._tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder2._tvTitle.setText(dev.getName());

                holder2._tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
                holder2._tvTitle2.setText((dev.isDeviceOn())? activity.getResources().getString(R.string.status_on) : activity.getResources().getString(R.string.status_off));

                holder2.tvSub = (TextView) view.findViewById(R.id.tvSub);
                holder2.tvSub.setText(Tools.fromRoomString(dev.getLocation()));

                MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2._tvTitle, FontMaster.FontType.LATO_REGULAR);
                MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2._tvTitle2, FontMaster.FontType.LATO_BOLD);
                MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder2.tvSub, FontMaster.FontType.LATO_REGULAR);

                holder2._btnRight = (BlueCircleButton) view.findViewById(R.id.btnRight);
                holder2._btnRight.setSubDevice(dev);
                holder2._btnRight.setiBlueCircleButtonListener(mBlueCircleListener);
                holder2._btnRight.setCusId(dev.getSerialId());
                // Wires the button to BlueCircleListener with this device, so tapping it sends the
                // opposite on/off command to the gateway.
                holder2._btnRight.switchButtonStatus(!dev.isDeviceOn());

                holder2._spaceIcon = (ImageView) view.findViewById(R.id.spaceIcon);
                holder2._spaceIcon.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                listBottom.addView(view);
            }
        }

        if (activeCount > 0) {
            tvActiveDev.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so after the first update the header keeps its space
            // even with no active devices.
            tvActiveDev.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLowBatteryStatus() {
        mLog.v(TAG,"updateLowBatteryStatus()");
        // The panel itself is checked first, then each sub-device. Each gets a LOW_BATTERY entry
        // in troubleMap when low, or has its entry removed otherwise.
        JswP2PGateway gateway = null;
        if (Tools.getInstance().gatewayProxyCheck()) gateway = DeviceMaster.gatewayMaster.getGateway();

        SystemCardBundle bundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
        String locationString = Tools.fromRoomString((bundle == null) ? "" : bundle.getLocation());
        // The panel is represented by a GATEWAY-type sub-device so that its trouble card looks
        // like any other device card.
        IJswSubDevice ijsd = SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.GATEWAY, activity.getResources().getString(R.string.mainPanel), locationString, 13572468, false, false, false, false, false);

        if (gateway != null && gateway.isLowBattery()) {
            SubDeviceParcelable par = new SubDeviceParcelable();
            par.setSerialId(ijsd.getSerialId());
            par.setSubDevice(ijsd);
            par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
            GatewayMaster.troubleMap.put(par.getKeyValue(), par);
            mLog.d(TAG, "Add Trouble [" + ijsd.getName() + "], status= LOW_BATTERY");
        } else {
            // The removal key is computed from a parcelable built the same way as the one added,
            // so getKeyValue gives the same key for the same device and status.
            SubDeviceParcelable par = new SubDeviceParcelable();
            par.setSerialId(ijsd.getSerialId());
            par.setSubDevice(ijsd);
            par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
            if (GatewayMaster.troubleMap.containsKey(par.getKeyValue())) {
                GatewayMaster.troubleMap.remove(par.getKeyValue());
                mLog.d(TAG, "Remove Trouble [" + ijsd.getName() + "], status= LOW_BATTERY");
            }
        }
        if (gateway != null) {
            for (int i = 0; i < gateway.getSubDeviceListCount(); i++) {
                ijsd = gateway.getSubDevice(i);
                if (ijsd.isLowBattery()) {
                    SubDeviceParcelable par = new SubDeviceParcelable();
                    par.setSerialId(ijsd.getSerialId());
                    par.setSubDevice(ijsd);
                    par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
                    // put replaces an existing entry with the same key, so repeated battery
                    // fetches do not duplicate cards.
                    GatewayMaster.troubleMap.put(par.getKeyValue(), par);
                    mLog.d(TAG, "Add Trouble [" + ijsd.getName() + "], status= LOW_BATTERY");
                } else {
                    SubDeviceParcelable par = new SubDeviceParcelable();
                    par.setSerialId(ijsd.getSerialId());
                    par.setSubDevice(ijsd);
                    par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
                    if (GatewayMaster.troubleMap.containsKey(par.getKeyValue())) {
                        GatewayMaster.troubleMap.remove(par.getKeyValue());
                        mLog.d(TAG, "Remove Trouble [" + ijsd.getName() + "], status= LOW_BATTERY");
                    }
                }
            }
        }
    }
}
