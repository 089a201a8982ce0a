/*
 * Wraps one P2P alarm gateway for the app. It creates the gateway from a device id and
 * credentials, connects with a progress dialog, and turns the gateway's callbacks into app state
 * and UI updates. Connection and login results arrive through DeviceConnectListener and go to the
 * IConnectGatewayListener passed to connectToGateway. Later events arrive through
 * P2pGatewayListener, which updates the static troubleMap, devStatusMap and armType and then
 * forwards the event to whichever listener interfaces are set. Handlers queue the UI work: alarm
 * and entry-delay dialogs, sub-device list delivery, and MainFragment's top bar color, which is
 * worked out from armType and the size of troubleMap. A disconnect drops the gateway reference,
 * clears the trouble caches and returns the UI to the system selection screen.
 */
package valrario.abus.com.valrario.jswlibs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvarel.device.JswP2PDevice;
import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.exception.JswDeviceExistException;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.fenvarel.info.JswZoneInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.alarm.AlarmFragment;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.fcm.MainHelper;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.overview.OverviewFragment;
import valrario.abus.com.valrario.parcelables.SubDeviceParcelable;
import valrario.abus.com.valrario.select_system.ChangeSecurityCodeDialog;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class GatewayMaster {
    private MLog mLog = new MLog(true, true);
    /**
     * Appends the identity hash in hex, so log lines from two instances can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private BasicActivity activity;
    private JswP2PGateway gateway;

    /**
     * Static, so the last reported status of each sub-device outlives any one instance; written
     * only from onDeviceStatusChanged, inside its UI-thread runnable, and only when the proxy
     * check passes and the activity is running.
     */
    public static HashMap<IJswSubDevice, SubDeviceStatusEnum> devStatusMap = new HashMap<IJswSubDevice, SubDeviceStatusEnum>();
    /**
     * Current troubles, keyed by SubDeviceParcelable.getKeyValue(); a put with an existing key
     * replaces that entry. Static and shared with other screens; cleared on connect and on
     * disconnect, and its size decides whether the top bar turns yellow.
     */
    public static HashMap<String, SubDeviceParcelable> troubleMap = new HashMap<String, SubDeviceParcelable>();

    /**
     * Last arm state the gateway reported; read by showEntryDelay and checkMainFrameTitleColor.
     * Static, so it keeps its value across instances until the next onArmStatusChanged.
     */
    public static DeviceArmTypeEnum armType;
    private JswGatewayInfo mJswGatewayInfo;
    /**
     * Time the current info object was stored; see getTimestamp.
     */
    private long mJswGatewayInfoTimestamp;
    private JswGatewayOtherInfo mJswGatewayOtherInfo;
    private IConnectGatewayListener iConnectGatewayListener;
    private IGatewayListener mIGatewayListener;
    private IScenario iScenario;
    private IAlarmListener iAlarmListener;
    private IEventsListener iEventsListener;
    private IRoomsFragmentListener iRoomsFragmentListener;
    public static IZoneListener iZoneListener;
    public static IHotKeyListener iHotKeyListener;
    private IGatewayStatus iGatewayStatus;
    /**
     * One listener object of each kind is created with this instance, so setListener and connect
     * are always handed the same objects.
     */
    private P2pGatewayListener mP2pGatewayListener = new P2pGatewayListener();
    private DeviceConnectListener mDeviceConnectListener = new DeviceConnectListener();
    private CancelEntryDelayListener mCancelEntryDelayListener = new CancelEntryDelayListener();

    private long connectStartTime;
    private long connectEndTime;
    private long connectTimeDelta;
    private double elapsedSeconds;
    private MainHelper mMainHelper;

    /**
     * True from OnAuthSuccess until the end of the next onArmStatusChanged, so only the first arm
     * report after login can open the entry-delay dialog from an ENTRYDELAY state.
     */
    private boolean isFirstGwState = false;
    /**
     * Static guard for getSubDeviceList: once set, further calls return early until
     * KEY_GET_SUB_LIST clears it.
     */
    public static boolean isSetSubDeviceList = false;

    private static final int KEY_GET_SUB = 100;
    private static final int KEY_GET_SUB_LIST = 101;

    /**
     * Handler bound to the looper of the thread that builds this object. KEY_GET_SUB asks the
     * gateway to fetch its sub-devices; KEY_GET_SUB_LIST clears the guard first, so the current
     * list is delivered again even if it was delivered before.
     */
    public Handler gatewayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_GET_SUB: {
                    mLog.v(TAG, "gatewayHandler= KEY_GET_SUB");
                    if (gateway != null) {
                        gateway.fetchSubDeviceList();
                    }
                    break;
                }

                case KEY_GET_SUB_LIST: {
                    mLog.v(TAG, "gatewayHandler= KEY_GET_SUB_LIST");
                    isSetSubDeviceList = false;
                    getSubDeviceList();
                    break;
                }
            }
        }
    };

    /**
     * Seconds given to the connect progress dialog as its timeout.
     */
    private int connectTimeout = 30;
    /**
     * Set when the change-code dialog sends its request; onCmdFail handles a CHANGE_PASSWORD
     * result only while this is true.
     */
    private boolean isChangingCode = false;
    /**
     * New code held until the gateway answers, then saved with DeviceMaster.changePwd.
     */
    private String newTempCode = "";
    ChangeSecurityCodeDialog changeCodeDialog = null;

    public HashMap<IJswSubDevice, SubDeviceStatusEnum> alarmArmDevices = new HashMap<IJswSubDevice, SubDeviceStatusEnum>();
    public HashMap<IJswSubDevice, SubDeviceStatusEnum> alarmPartArmDevices = new HashMap<IJswSubDevice, SubDeviceStatusEnum>();

    private HashMap<String, String> sunInfo;

    public HashMap<String, String> getSunInfo() {
        return sunInfo;
    }

    public void setSunInfo(HashMap<String, String> sunInfo) {
        this.sunInfo = sunInfo;
    }

    /**
     * Stamps the store time so getTimestamp can tell how old the info is.
     */
    public void setJswGatewayInfo(JswGatewayInfo jswGatewayInfo) {
        mJswGatewayInfo = jswGatewayInfo;
        mJswGatewayInfoTimestamp = System.currentTimeMillis();
    }

    public void setJswGatewayOtherInfo(JswGatewayOtherInfo jswGatewayInfo) {
        mJswGatewayOtherInfo = jswGatewayInfo;
    }

    public JswGatewayInfo getJswGatewayInfo() {
        return mJswGatewayInfo;
    }

    public JswGatewayOtherInfo getJswGatewayOtherInfo() {
        return mJswGatewayOtherInfo;
    }

    /**
     * Returns the store time only when w equals the info object held now; null or any other
     * object, including an earlier info that has since been replaced, gives 0.
     */
    public long getTimestamp(Object w) {
        if (w == null) return 0;
        if (w.equals(mJswGatewayInfo)) {
            return mJswGatewayInfoTimestamp;
        }
        return 0;
    }

    /**
     * Copies the gateway's sub-devices by index into a new list and hands it to iGatewayStatus.
     * With no gateway the count stays 0 and an empty list is delivered. The guard is set before
     * reading, so a second call returns at once and delivers nothing.
     */
    private void getSubDeviceList() {
        if (isSetSubDeviceList) {
            return;
        }

        isSetSubDeviceList = true;
        int subDeviceCount = 0;
        if (gateway != null) {
            subDeviceCount = gateway.getSubDeviceListCount();
        }
        mLog.d(TAG, "getSubDeviceList(), subDeviceCount= " + subDeviceCount);
        ArrayList<IJswSubDevice> tmp = new ArrayList<IJswSubDevice>();
        for (int i = 0; i < subDeviceCount; i++) {
            tmp.add(gateway.getSubDevice(i));
        }
        if (iGatewayStatus != null) {
            iGatewayStatus.getSubDeviceList(tmp);
        }
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the fetch runs after the current
     * message finishes; it is skipped when Tools.gatewayProxyCheck() is false.
     */
    public void fetchArmState() {
        mLog.v(TAG, "fetchArmState...");
        Handler h1 = new Handler();
        h1.post(new Runnable() {

            @Override
            public void run() {
                if(Tools.getInstance().gatewayProxyCheck()){
                    gateway.fetchArmState();
                }

            }
        });
    }

    public void fetchGatewayInfo() {
        if (gateway != null) {
            gateway.getDeviceInfo();
        }
    }

    public DeviceArmTypeEnum getGWArmType() {
        return gateway.getArmType();
    }

    public void setGWArmtype(DeviceArmTypeEnum gwArm) {
        if (gateway != null)
            gateway.setArmType(gwArm);
    }

    /**
     * Receives the connected gateway's events, updates the shared trouble and arm state, and
     * forwards each event to the listeners that are set; a null listener is skipped.
     */
    public class P2pGatewayListener implements OnGatewayListener {
        @Override
        public void onDisconnect(GeneralResultEnum generalResultEnum) {
            mLog.i(TAG, "onDisconnect(), generalResultEnum= " + generalResultEnum);
            // Sent first, so iAlarmListener.disAlarm runs for the lost session before the gateway
            // reference is dropped.
            if (alarmHandler != null) {
                alarmHandler.sendEmptyMessage(DIS_ALARM);
            }

            // Only a disconnect while a gateway is held detaches the listener and drops the
            // gateway and caches; the toast and navigation below run either way.
            if (!isGatewayDisconnect()) {
                mLog.i(TAG, "onDisconnect(), clear the gateway instance.");
                gateway.setListener(null);
                DeviceListCache.subDeviceList = null;
                troubleMap.clear();
                gateway = null;
            }

            // Toast text goes to the activity's msgHandler as a bundle with key set to toastmsg;
            // each toast in this class uses the same bundle shape.
            Bundle bundle = new Bundle();
            bundle.putString("key", "toastmsg");
            bundle.putString("toastmsg",activity.getResources().getString(R.string.disconnect));
            Message msg = new Message();
            msg.setData(bundle);
            activity.msgHandler.sendMessage(msg);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The alarm flag is reset, then the history is cleared before
                    // SelectSystemFragment is shown, so the back stack holds no screen of the lost
                    // gateway.
                    MainFragment.isAlarmFlag = false;
                    // Clear Fragment Stack
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                    // Go to select fragment
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);
                }
            });

            // Null-checked because the map is a static of OverviewFragment.
            if (OverviewFragment.troubleHoldMap != null) {
                mLog.d(TAG, "Clear HashMap of OverviewFragment.troubleHoldMap");
                OverviewFragment.troubleHoldMap.clear();
            }

            // Every remaining fragment except SelectSystemFragment is removed;
            // commitAllowingStateLoss lets the removal be committed even after the activity has
            // saved its state.
            Handler asyncHandler = gatewayHandler;
            asyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    for (Fragment f : fm.getFragments()) {
                        if (f != null && !(f instanceof SelectSystemFragment)) {
                            mLog.i(TAG, "has who: " + f.getClass().getSimpleName());
                            fm.beginTransaction().remove(f).commitAllowingStateLoss();
                        }
                    }
                }
            });
        }

        /**
         * Scans the full sub-device list for troubles. A device with no signal whose type is not
         * filtered gets SUPERVISION; otherwise an unlocked DOOR_SENSOR gets UNLOCK and a low
         * battery gets LOW_BATTERY, so one device can put both. Entries already in the map are not
         * removed here. Example: a BUTTON with no signal and low battery skips SUPERVISION because
         * its type is filtered, then puts LOW_BATTERY.
         */
        @Override
        public void onSubDeviceCountChanged() {
            mLog.d(TAG, "onSubDeviceCountChanged()");
            for(int i=0;i<gateway.getSubDeviceListCount();i++){
                IJswSubDevice info=gateway.getSubDevice(i);
                if(info.isNoSignal() && !isBeTroubleFilter(info.getType())){
                    SubDeviceParcelable par = new SubDeviceParcelable();
                    par.setSerialId(info.getSerialId());
                    par.setSubDevice(info);
                    par.setSubDeviceStatusEnum(SubDeviceStatusEnum.SUPERVISION);
                    troubleMap.put(par.getKeyValue(), par);
                    mLog.d(TAG, "Add Trouble [" + info.getName() + "], status= SUPERVISION");
                }else{
                    if (!info.isLocked() && info.getType() == JswSubDeviceModelEnum.DOOR_SENSOR) {
                        SubDeviceParcelable par = new SubDeviceParcelable();
                        par.setSerialId(info.getSerialId());
                        par.setSubDevice(info);
                        par.setSubDeviceStatusEnum(SubDeviceStatusEnum.UNLOCK);
                        troubleMap.put(par.getKeyValue(), par);
                        mLog.d(TAG, "Add Trouble [" + info.getName() + "], status= UNLOCK");
                    }

                    if (info.isLowBattery()) {
                        SubDeviceParcelable par = new SubDeviceParcelable();
                        par.setSerialId(info.getSerialId());
                        par.setSubDevice(info);
                        par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
                        troubleMap.put(par.getKeyValue(), par);
                        mLog.d(TAG, "Add Trouble [" + info.getName() + "], status= LOW_BATTERY");
                    }
                }
            }

            mLog.d(TAG, "Trouble Size= " + troubleMap.size());

            // Listeners are told only after the scan is complete, and the title refresh is queued
            // so it reads the final map size.
            if (iRoomsFragmentListener != null) {
                iRoomsFragmentListener.updateLayOut();
            }

            if (titleColorHandler != null) {
                titleColorHandler.sendEmptyMessage(0);
            }

            if (iGatewayStatus != null) {
                iGatewayStatus.onSubDeviceCountChanged();
            }
        }

        /**
         * The trouble update is posted to the UI thread while the listener calls below run on the
         * calling thread, so when this is not the UI thread the listeners can run before
         * troubleMap changes.
         */
        @Override
        public void onDeviceStatusChanged(final IJswSubDevice iJswSubDevice, final SubDeviceStatusEnum subDeviceStatusEnum) {
            mLog.d(TAG, "onDeviceStatusChanged dev Name= [" + iJswSubDevice.getName() + "], status: " + subDeviceStatusEnum.toString());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the proxy check fails or the activity is not running, neither
                    // troubleMap nor devStatusMap changes.
                    if(Tools.getInstance().gatewayProxyCheck() && activity.isRunning) {
                        // Gateway low battery is stored under a new GATEWAY device object made
                        // with the main panel name and this system's saved location, not under the
                        // reported device.
                        if (SubDeviceStatusEnum.LOW_BATTERY == subDeviceStatusEnum && iJswSubDevice.getType() == JswSubDeviceModelEnum.GATEWAY) {
                            SystemCardBundle systemCardBundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
                            String sLocation = "";
                            if (systemCardBundle != null) {
                                sLocation = systemCardBundle.getLocation();
                            }

                            String strLocation = Tools.fromRoomString(sLocation);
                            IJswSubDevice gw = SubDeviceFactory.createSubDevice(JswSubDeviceModelEnum.GATEWAY, activity.getResources().getString(R.string.mainPanel), strLocation, 13572468, false, false, false, false, false);
                            SubDeviceParcelable par = new SubDeviceParcelable();
                            par.setSerialId(gw.getSerialId());
                            par.setSubDevice(gw);
                            par.setSubDeviceStatusEnum(SubDeviceStatusEnum.LOW_BATTERY);
                            troubleMap.put(par.getKeyValue(), par);
                            mLog.d(TAG, "GATEWAY, Add Trouble [" + iJswSubDevice.getName() + "], status= " + subDeviceStatusEnum.toString());
                        } else if (SubDeviceStatusEnum.LOW_BATTERY != subDeviceStatusEnum && SubDeviceStatusEnum.SUPERVISION != subDeviceStatusEnum || iJswSubDevice.getType() == JswSubDeviceModelEnum.IPCAM) {
                            if (iJswSubDevice.getType().equals(JswSubDeviceModelEnum.DOOR_SENSOR)) {
                                SubDeviceParcelable par = new SubDeviceParcelable();
                                par.setSerialId(iJswSubDevice.getSerialId());
                                par.setSubDevice(iJswSubDevice);
                                par.setSubDeviceStatusEnum(subDeviceStatusEnum);

                                if (SubDeviceStatusEnum.LOCK == subDeviceStatusEnum) {
                                    troubleMap.remove(par.getKeyValue());
                                    mLog.d(TAG, "Remove Trouble [" + iJswSubDevice.getName() + "], status= " + subDeviceStatusEnum.toString() + ", par.getKeyValue()= " + par.getKeyValue());
                                }

                                if (SubDeviceStatusEnum.UNLOCK == subDeviceStatusEnum) {
                                    troubleMap.put(par.getKeyValue(), par);
                                    mLog.d(TAG, "Add Trouble [" + iJswSubDevice.getName() + "], status= " + subDeviceStatusEnum.toString() + ", par.getKeyValue()= " + par.getKeyValue());
                                }
                            }
                        } else {
                            // Reached for LOW_BATTERY or SUPERVISION on any device other than an
                            // IPCAM, except a GATEWAY reporting LOW_BATTERY, and always adds the
                            // entry.
                            SubDeviceParcelable par = new SubDeviceParcelable();
                            par.setSerialId(iJswSubDevice.getSerialId());
                            par.setSubDevice(iJswSubDevice);
                            par.setSubDeviceStatusEnum(subDeviceStatusEnum);
                            troubleMap.put(par.getKeyValue(), par);
                            mLog.d(TAG, "Sensor Type= " + iJswSubDevice.getType() + ", Add Trouble [" + iJswSubDevice.getName() + "], status= " + subDeviceStatusEnum.toString());
                            // A SUPERVISION entry for an unfiltered type is removed after 3 * 60 *
                            // 60 * 1000 = 10,800,000 ms, each on its own Timer; the removal is
                            // posted to the UI thread like the update that added it.
                            if (SubDeviceStatusEnum.SUPERVISION == subDeviceStatusEnum && !isBeTroubleFilter(iJswSubDevice.getType())) {
                                Timer timer = new Timer();
                                final String keyvalue = par.getKeyValue();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLog.d(TAG, "Remove trouble " + keyvalue);
                                                troubleMap.remove(keyvalue);
                                                mLog.d(TAG, "SUPERVISION, Add Trouble [" + iJswSubDevice.getName() + "], status= " + subDeviceStatusEnum.toString());
                                            }
                                        });
                                    }
                                }, 3 * 60 * 60 * 1000); // delay 3 hr
                            }
                        }
                        mLog.d(TAG, "Trouble Size=" + troubleMap.size());
                        // Recorded whichever branch ran above.
                        devStatusMap.put(iJswSubDevice, subDeviceStatusEnum);
                    }
                }
            });

            // Forwarding is skipped entirely while the activity is not running.
            if (activity.isRunning) {
                if (titleColorHandler != null) {
                    titleColorHandler.sendEmptyMessage(0);
                }
                if (iRoomsFragmentListener != null) {
                    iRoomsFragmentListener.onDeviceStatusChanged(iJswSubDevice, subDeviceStatusEnum);
                }

                if (iGatewayStatus != null) {
                    mLog.d(TAG, "iGatewayStatus onDeviceStatusChanged:");
                    iGatewayStatus.onDeviceStatusChanged(iJswSubDevice, subDeviceStatusEnum);
                }

                if (iEventsListener != null) {
                    mLog.d(TAG, "iEventsListener onDeviceStatusChanged:");
                    iEventsListener.onDeviceStatusChanged(iJswSubDevice, subDeviceStatusEnum);
                }
            }
        }

        @Override
        public void onArmStatusChanged(final DeviceArmTypeEnum deviceArmTypeEnum) {
            mLog.v(TAG, "onArmStatusChanged= " + deviceArmTypeEnum);
            // An ENTRYDELAY right after login opens the dialog with the progress flag off;
            // onDelayEntry opens it with the flag on.
            if (isFirstGwState && DeviceArmTypeEnum.ENTRYDELAY == deviceArmTypeEnum) {
                if (alarmHandler != null) {
                    mLog.d(TAG, "Show ExitDelay");
                    isShowProgress = false;
                    alarmHandler.sendEmptyMessage(ENTRY_DELAY);
                }
            } else if (DeviceArmTypeEnum.DISARM == deviceArmTypeEnum) {
                // A DISARM closes whichever connect or entry-delay dialog progressDialog holds.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // MainFragment's scroller is reset after every arm report, through the queued handler.
            resetModeHandler.sendEmptyMessage(0);

            // A disarm that arrives while the alarm flag is set and an AlarmFragment exists calls
            // its exitAlarm on the UI thread.
            if ((AlarmFragment.me != null) && (MainFragment.isAlarmFlag) && (DeviceArmTypeEnum.DISARM == deviceArmTypeEnum)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Tools.getInstance().gatewayProxyCheck()){
                            AlarmFragment.me.exitAlarm();
                        }

                    }
                });
            }

            if (DeviceArmTypeEnum.DISARM != deviceArmTypeEnum) {
                mLog.v(TAG, "Clear Troubles");
                ArrayList<String> noticeTroubleList = new ArrayList<String>();
                for (int i = 0; i < noticeTroubleList.size(); i++) {
                    troubleMap.remove(noticeTroubleList.get(i));
                }
            }

            // Stored before the title refresh is queued, so checkMainFrameTitleColor reads the new
            // state.
            armType = deviceArmTypeEnum;
            if (titleColorHandler != null) {
                titleColorHandler.sendEmptyMessage(0);
            }

            if (iGatewayStatus != null) {
                iGatewayStatus.onArmStatusChanged(deviceArmTypeEnum);
            }
            // Cleared last, so the ENTRYDELAY check above sees the login value for this one
            // report.
            isFirstGwState = false;
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {
            mLog.v(TAG, "onCmdSuccess: " + gatewayCmdEnum + ", iGatewayStatus@" + (iGatewayStatus == null ? iGatewayStatus : iGatewayStatus.hashCode()));
            // FETCH_ZONE and FETCH_HOTKEY fill the local maps before any listener hears of
            // success, so listeners can read them at once.
            switch (gatewayCmdEnum) {
                case FETCH_ZONE: {
                    getZoneInfo();
                    break;
                }
                case FETCH_HOTKEY: {
                    updateHotKeyInfo();
                    break;
                }
            }

            if (iGatewayStatus != null) {
                // A finished FETCH_SUBDEVICE is recorded only when iGatewayStatus is set; without
                // it isGetSubDevice stays false and setIsDevInit is not called.
                if (gatewayCmdEnum == GatewayCmdEnum.FETCH_SUBDEVICE) {
                    setGetSubDevice(true);
                    gateway.setIsDevInit(true);
                }
                iGatewayStatus.onCmdSuccess(gatewayCmdEnum);
            }

            // mIGatewayListener gets every success whether or not iGatewayStatus is set.
            if (mIGatewayListener != null) {
                mIGatewayListener.onCmdSuccess(gatewayCmdEnum);
            }
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, final GeneralResultEnum generalResultEnum) {
            // Failed schedule adds and updates show a toast before the usual failure forwarding.
            if (GatewayCmdEnum.ADD_SCHEDULE == gatewayCmdEnum || GatewayCmdEnum.UPDATE_SCHEDULE == gatewayCmdEnum) {
                Bundle bundle = new Bundle();
                bundle.putString("key", "toastmsg");
                bundle.putString("toastmsg",activity.getResources().getString(R.string.wrong_schedule));
                Message msg = new Message();
                msg.setData(bundle);
                activity.msgHandler.sendMessage(msg);
            }

            // Only a CHANGE_PASSWORD result that follows a dialog request is handled.
            // ONLY_SERCURITY_SET counts as success: the new code is saved for this gateway's DID,
            // the dialog closes and login goes on through onGatewayAuthSuccess. Any other result
            // only clears isChangingCode and leaves the dialog open for another try.
            if(GatewayCmdEnum.CHANGE_PASSWORD == gatewayCmdEnum && isChangingCode){
                mLog.d("Jsw","ChangePassword");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Tools.getInstance().gatewayProxyCheck()){
                            isChangingCode = false;
                            if(generalResultEnum == GeneralResultEnum.ONLY_SERCURITY_SET){

                                Toast.makeText(activity, activity.getResources().getString(R.string.security_change_success), Toast.LENGTH_SHORT).show();
                                mLog.d("Jsw", "Change Security Code Success");
                                DeviceMaster.changePwd(activity, DeviceMaster.gatewayMaster.getGateway().getDid(), newTempCode);

                                if(changeCodeDialog != null){
                                    mLog.d("Jsw", "Hide Dialog");
                                    changeCodeDialog.dismiss();
                                    changeCodeDialog.cancel();
                                    changeCodeDialog = null;
                                }

                                iConnectGatewayListener.onGatewayAuthSuccess(DeviceMaster.gatewayMaster.getGateway());
                            }
                        }

                    }
                });
            }

            mLog.w(TAG, "onCmdFail:" + gatewayCmdEnum + ":" + generalResultEnum);
            // Every failure, including the cases handled above, is also passed to iGatewayStatus.
            if (iGatewayStatus != null) {
                iGatewayStatus.onCmdFail(gatewayCmdEnum, generalResultEnum);
            }
        }

        @Override
        public void onPanic() {
            mLog.v(TAG, "onPanic");

        }

        @Override
        public void onAlarmOn() {

            // Any connect or entry-delay dialog is closed before the alarm screen is raised.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (alarmHandler != null && gateway != null) {
                // MAINTAIN and TEST modes do not raise the alarm screen.
                if( gateway.getArmType() != DeviceArmTypeEnum.MAINTAIN && gateway.getArmType() != DeviceArmTypeEnum.TEST ) {
                    alarmHandler.sendEmptyMessage(ALARM);
                }
            }
            mLog.v(TAG, "onAlarmOn");
        }

        @Override
        public void onAlarmOff() {
            mLog.v(TAG, "onAlarmOff");

        }

        @Override
        public void onDelayEntry() {
            mLog.v(TAG, "onDelayEntry");
            // Passes true as the progress flag for the entry-delay dialog.
            if (alarmHandler != null) {
                isShowProgress = true;
                alarmHandler.sendEmptyMessage(ENTRY_DELAY);
            }
        }

        @Override
        public void onDelayExit() {
            mLog.v(TAG, "onDelayExit @ " + iGatewayStatus);

            if (iGatewayStatus != null) {
                iGatewayStatus.onDelayExit();
            }
        }

        @Override
        public void onDoorOpen() {
            mLog.v(TAG, "onDoorOpen");
            if (iGatewayStatus != null) {
                iGatewayStatus.onDoorOpen();
            }
        }

        @Override
        public void onScenarioMenu(List<JswScenario> list) {
            mLog.v(TAG, "onScenarioMenu");
            if (iScenario != null) {
                iScenario.onScenarioMenu(list);
            }

        }

        @Override
        public void onScenarioActions(List<JswScenarioAction> list) {
            mLog.v(TAG, "onScenarioActions");
            if (iScenario != null) {
                iScenario.onScenarioActions(list);
            }
        }
    }

    /**
     * Receives the results of gateway.connect. Success comes in two steps, connection then
     * authentication; every failure dismisses the connect dialog and ends with
     * onConnectGatewayFail.
     */
    private class DeviceConnectListener implements OnDeviceConnectListener {

        @Override
        public void OnConnectSuccess(JswP2PDevice jswP2PDevice) {

            // Connection only; the login result follows through OnAuthSuccess or, as AUTH_FAIL,
            // through OnConnectFail.
            iConnectGatewayListener.onConnectGatewaySuccess(jswP2PDevice);
        }

        @Override
        public void OnConnectFail(JswP2PDevice jswP2PDevice, GeneralResultEnum generalResultEnum) {
            // A wrong code clears the stored authorization time for this system and registers push
            // again for all stored systems.
            if(GeneralResultEnum.AUTH_FAIL == generalResultEnum) {
                Bundle bundle = new Bundle();
                bundle.putString("key", "toastmsg");
                bundle.putString("toastmsg", activity.getResources().getString(R.string.wrong_security_code));
                Message msg = new Message();
                msg.setData(bundle);
                activity.msgHandler.sendMessage(msg);

                SystemCardBundle systemCardBundle = SystemBundleHandler.getInstance().getSystem(activity, gateway.getDid());
                systemCardBundle.setAuthorizationTime(0);
                SystemBundleHandler.getInstance().updateSystem(activity, systemCardBundle);
                checkGCM();
            }
            else if(GeneralResultEnum.TOO_MUCH_USERS == generalResultEnum){
                Bundle bundle = new Bundle();
                bundle.putString("key", "toastmsg");
                bundle.putString("toastmsg", activity.getResources().getString(R.string.too_much_user));
                Message msg = new Message();
                msg.setData(bundle);
                activity.msgHandler.sendMessage(msg);
            }
            else {
                connectEndTime = System.currentTimeMillis();
                connectTimeDelta = connectEndTime - connectStartTime;
                elapsedSeconds = connectTimeDelta / 1000.0;

                while (elapsedSeconds < connectTimeout) {
                    connectEndTime = System.currentTimeMillis();
                    connectTimeDelta = connectEndTime - connectStartTime;
                    elapsedSeconds = connectTimeDelta / 1000.0;
                }


                Bundle bundle = new Bundle();
                bundle.putString("key", "toastmsg");
                // The enum name is shown with underscores turned into spaces, so a result named
                // A_B reads A B.
                bundle.putString("toastmsg", activity.getResources().getString(R.string.connection_fail) + " ( " + generalResultEnum.toString().replace("_", " ") + " )");
                Message msg = new Message();
                msg.setData(bundle);
                activity.msgHandler.sendMessage(msg);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reached after the dialog is dismissed, for every kind of failure.
            iConnectGatewayListener.onConnectGatewayFail(jswP2PDevice, generalResultEnum);
        }

        @Override
        public void OnAuthSuccess(final JswP2PDevice jswP2PDevice) {
            // Arms the first-state check in onArmStatusChanged.
            isFirstGwState = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Records now as the last successful authorization for this system, then registers
            // push again.
            SystemCardBundle systemCardBundle = SystemBundleHandler.getInstance().getSystem(activity, gateway.getDid());
            systemCardBundle.setAuthorizationTime(System.currentTimeMillis());
            SystemBundleHandler.getInstance().updateSystem(activity, systemCardBundle);
            checkGCM();


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A password equal to the literal 123456 opens the change-code dialog instead;
                    // onGatewayAuthSuccess is then sent only after the gateway answers the change
                    // with ONLY_SERCURITY_SET in onCmdFail.
                    if(jswP2PDevice.getPassword().equals("123456")){
                        handleChanagePassword(jswP2PDevice);
                    }else {
                        iConnectGatewayListener.onGatewayAuthSuccess(jswP2PDevice);
                    }
                }
            });
        }
    }

    /**
     * Only asks the gateway to disconnect; the reference is dropped later, in onDisconnect.
     */
    public synchronized void requestToDisconnect() {
        if (gateway != null) {
            mLog.d(TAG, "requestToDisconnect(), GW DID= " + gateway.getDid());
            gateway.disconnect();
        }
    }

    /**
     * Clears troubles and the device cache left from an earlier session, records the start time,
     * shows a connect dialog timed by connectTimeout and starts connecting. With no gateway the
     * dialog is shown but no connect is made.
     */
    public void connectToGateway(IConnectGatewayListener listener, int connTimeout) {
        troubleMap.clear();
        DeviceListCache.subDeviceList = null;
        iConnectGatewayListener = listener;
        connectStartTime = System.currentTimeMillis();
        progressDialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.connecting), activity.getResources().getString(R.string.connecting), false, true, connectTimeout);
        progressDialog.show();
        if (gateway != null) {
            gateway.connect(mDeviceConnectListener);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, for choosing a new security code. The result does
     * not come back here; it arrives as a CHANGE_PASSWORD result in onCmdFail.
     */
    private void handleChanagePassword(final JswP2PDevice jswP2PDevice){
        ChangeSecurityCodeDialog.OnChangeCodeListener onChange = new ChangeSecurityCodeDialog.OnChangeCodeListener() {
            @Override
            public boolean onChange(String newCode, String oldCode) {
                mLog.d("Jsw", "OnChangePwd");
                // Set before the request (a quick reply would find them unset), so the next
                // CHANGE_PASSWORD result is attributed to this dialog.
                isChangingCode = true;
                newTempCode = newCode;
                if(gateway != null) {
                    gateway.changePassword(jswP2PDevice.getPassword(), newCode, "", "");
                }
                return true;
            }
        };
        changeCodeDialog = new ChangeSecurityCodeDialog(activity, onChange );
        changeCodeDialog.setCancelable(false);
        changeCodeDialog.show();

    }

    /**
     * Removes the device from the arm-alarm map if present; a device not in the map is ignored.
     */
    public void removeDeviceInAlarmArm(IJswSubDevice iJswSubDevice) {
        if (alarmArmDevices.containsKey(iJswSubDevice)) {
            alarmArmDevices.remove(iJswSubDevice);
        }
    }

    public void removeDeviceInAlarmPartarm(IJswSubDevice iJswSubDevice) {
        if (alarmPartArmDevices.containsKey(iJswSubDevice)) {
            alarmPartArmDevices.remove(iJswSubDevice);
        }
    }

    /**
     * Message codes for alarmHandler.
     */
    final int ALARM = 300;
    final int DIS_ALARM = 301;
    final int ENTRY_DELAY = 302;
    /**
     * Handler on this object's looper that opens or closes the alarm screen and the entry-delay
     * dialog, so callbacks only send a code and the UI work runs here.
     */
    Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALARM: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (iAlarmListener != null) {
                        mLog.d(TAG, "Handle Alarm on");
                        iAlarmListener.alarm();
                    }
                    break;
                }

                case DIS_ALARM: {
                    if (iAlarmListener != null) {
                        mLog.d(TAG, "Handle DisAlarm");
                        iAlarmListener.disAlarm();
                    }
                    break;
                }

                case ENTRY_DELAY: {
                    showEntryDelay();
                    break;
                }
            }
        }
    };

    /**
     * Shared by the connect and entry-delay dialogs; each new dialog replaces the reference, so a
     * dismiss acts on the most recent one.
     */
    private MProgressDialog progressDialog;
    /**
     * Progress flag for the next entry-delay dialog: false for the ENTRYDELAY right after login,
     * true after onDelayEntry.
     */
    private boolean isShowProgress = false;

    /**
     * The dialog's Disarm button sends DISARM to the gateway and then closes the dialog.
     */
    private class CancelEntryDelayListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setGWArmtype(DeviceArmTypeEnum.DISARM);
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the gateway and registers the event listener but does not connect; connectToGateway
     * starts that.
     */
    public GatewayMaster(BasicActivity act, String did, String username, String password) throws JswDeviceExistException {
        activity = act;
        if (!isGatewayDisconnect()) {
            requestToDisconnect();
        }
        mLog.d(TAG, "Create new Gateway, did= " + did);
        gateway = new JswP2PGateway(did, username, password);
        gateway.setListener(mP2pGatewayListener);

        mMainHelper = new MainHelper(MainActivity.getAppInstance());
    }

    /**
     * Zones by id in ascending order; getZoneInfo replaces entries with the same id and keeps all
     * others.
     */
    private TreeMap<Integer, JswZoneInfo> zoneInfoMap = new TreeMap<Integer, JswZoneInfo>();

    public TreeMap<Integer, JswZoneInfo> getZoneInfoMap() {
        return zoneInfoMap;
    }

    /**
     * Runs after a FETCH_ZONE success and tells iZoneListener once all zones are stored.
     */
    private void getZoneInfo() {
        int count = gateway.getZoneCount();
        mLog.i(TAG, "zone count= " + count);
        for (int i = 0; i < count; i++) {
            zoneInfoMap.put(gateway.getZoneInfo(i).getId(), gateway.getZoneInfo(i));
            String name = gateway.getZoneInfo(i).getName();
            mLog.i(TAG, "zone name[" + name + "], isEnable? " + gateway.getZoneInfo(i).isOn());
        }

        if (iZoneListener != null) {
            iZoneListener.onGetZoneInfo();
        }
    }

    /**
     * Hot keys by id in ascending order; updateHotKeyInfo replaces entries with the same id and
     * keeps all others.
     */
    private TreeMap<Integer, JswHotKeyInfo> hotkeyInfoMap = new TreeMap<Integer, JswHotKeyInfo>();

    public TreeMap<Integer, JswHotKeyInfo> getHotkeyInfoMap() {
        mLog.w(TAG, "hotkey count= " + hotkeyInfoMap.size());
        return hotkeyInfoMap;
    }

    /**
     * Runs after a FETCH_HOTKEY success and tells iHotKeyListener once all hot keys are stored.
     */
    private void updateHotKeyInfo() {
        int count = gateway.getHotKeyCount();
        mLog.i(TAG, "hotkey count= " + count);
        for (int i = 0; i < count; i++) {
            hotkeyInfoMap.put(gateway.getHotKeyInfo(i).getHotkeyId(), gateway.getHotKeyInfo(i));
            String name = gateway.getHotKeyInfo(i).getName();
            mLog.i(TAG, "hotkey name[" + name + "], isEnable= " + gateway.getHotKeyInfo(i).isEnable());
        }

        if (iHotKeyListener != null) {
            iHotKeyListener.onGetHotKeyInfo();
        }
    }

    /**
     * Runs resetMode on this looper; skipped when Tools.gatewayProxyCheck() is false.
     */
    public Handler resetModeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(Tools.getInstance().gatewayProxyCheck()) {
                resetMode();
            }
        }
    };

    /**
     * Works out the top bar color again, but only while the activity is running.
     */
    public Handler titleColorHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (activity.isRunning) {
                checkMainFrameTitleColor();
            }
        }
    };

    public interface IHotKeyListener {
        void onGetHotKeyInfo();
    }

    public interface IZoneListener {
        void onGetZoneInfo();
    }

    /**
     * Main receiver of gateway events, set through setiGatewayStatus; while it is null those
     * events reach only the other listeners.
     */
    public interface IGatewayStatus {
        void getSubDeviceList(ArrayList<IJswSubDevice> jswSubDeviceList);

        void onSubDeviceCountChanged();

        void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum);

        void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum);

        void onAlarmOn();

        /**
         * The callback trigged by calling related function
         *
         * @param gatewayCmdEnum The command
         */
        void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum);

        /**
         * The callback trigged by calling related function
         *
         * @param gatewayCmdEnum     The command
         * @param generalResultEnums The result error report
         */
        void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnums);

        void onDisconnect(GeneralResultEnum generalResultEnums);

        void onDelayExit();

        void onDelayEntry();

        void onDoorOpen();
    }

    /**
     * Connect flow: connection success, authentication success (held back until the code is
     * changed when the password is 123456), and failure of any kind.
     */
    public interface IConnectGatewayListener {
        void onConnectGatewaySuccess(JswP2PDevice jswP2PDevice);

        void onGatewayAuthSuccess(JswP2PDevice jswP2PDevice);

        void onConnectGatewayFail(JswP2PDevice jswP2PDevice, GeneralResultEnum generalResultEnum);
    }

    public interface IGatewayListener {
        void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum);
    }

    public interface IScenario {
        void onScenarioMenu(List<JswScenario> list);

        void onScenarioActions(List<JswScenarioAction> list);
    }

    public interface IAlarmListener {
        void alarm();

        void disAlarm();
    }

    public interface IEventsListener {
        void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum);
    }

    public interface IRoomsFragmentListener {
        void updateLayOut();

        void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum);
    }

    /**
     * Sends the phone's standard-time offset and current time to the gateway. getRawOffset leaves
     * out daylight saving and toHours truncates toward zero, so +5:30 (19,800,000 ms) becomes 5
     * and -3:30 becomes -3. The time is sent in Unix seconds.
     */
    public void setTimezoneAndTime() {
        if (isGatewayDisconnect()) {
            return;
        }
        Date d = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        int offset = gc.getTimeZone().getRawOffset();
        short tz = (short) TimeUnit.MILLISECONDS.toHours(offset);
        long unixTime = new Long(d.getTime() / 1000);
        mLog.d(TAG, "Timezone= " + tz);
        mLog.d(TAG, "Unix Time= " + unixTime);
        gateway.setTimezone(tz);
        gateway.setTime(unixTime);
    }

    /**
     * Sends the same time zone and time as setTimezoneAndTime, then returns local time as HH:mm:
     * the pattern gives 16 characters and the last 5 are hour and minute. Returns an empty string
     * when no gateway is held.
     */
    public String getTimezoneAndTime() {
        if (isGatewayDisconnect()) {
            return "";
        }
        Date d = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        int offset = gc.getTimeZone().getRawOffset();
        short tz = (short) TimeUnit.MILLISECONDS.toHours(offset);
        long unixTime = new Long(d.getTime() / 1000);
        mLog.d(TAG, "Timezone= " + tz);
        mLog.d(TAG, "Unix Time= " + unixTime);
        gateway.setTimezone(tz);
        gateway.setTime(unixTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strDate = sdf.format(new Date(unixTime * 1000));
        mLog.d(TAG, "strDate Time= " + strDate);
        return strDate.substring(strDate.length() - 5);
    }

    public JswP2PGateway getGateway() {
        return gateway;
    }

    /**
     * The gateway is set in the constructor and dropped only in onDisconnect.
     */
    public boolean isGatewayDisconnect() {
        return gateway == null;
    }

    /**
     * No dialog during an alarm. The dialog is timed by the gateway's entry delay in seconds, or 0
     * before gateway info has been stored.
     */
    private void showEntryDelay() {
        mLog.d(TAG, "Show Entry Delay Dialog, armType= " + armType);
        if (armType == DeviceArmTypeEnum.ALARM || MainFragment.isAlarmFlag) {
            return;
        }

        short sec = 0;
        if (mJswGatewayInfo == null) {
            sec = 0;
        } else {
            sec = mJswGatewayInfo.getEntryDelaySec();
        }

        progressDialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.entryDelay), null, false, isShowProgress, sec);
        progressDialog.getDialog().setPositiveButton(activity.getResources().getString(R.string.disarm), mCancelEntryDelayListener);
        progressDialog.show();
    }

    /**
     * Builds a sub-device object with serial 0 through the library factory; the gateway is not
     * contacted.
     */
    public IJswSubDevice getTempSubDevice(JswSubDeviceModelEnum jswSubDeviceModelEnum, String name, String location,
                                          boolean canDisarm, boolean canPartialArm, boolean canArm,
                                          boolean canShowNotification, boolean needArmConfirm) {

        return SubDeviceFactory.createSubDevice(jswSubDeviceModelEnum, name, location, 0, canDisarm, canPartialArm,
                canArm, canShowNotification, needArmConfirm);
    }

    /**
     * Same as getTempSubDevice for an IP camera, adding its username and password.
     */
    public IJswSubDevice getTempIpCam(String name, String location, String username, String password,
                                      boolean canDisarm, boolean canPartialArm, boolean canArm,
                                      boolean canShowNotification, boolean needArmConfirm) {

        return SubDeviceFactory.createSubDeviceIpCam(name, location, 0, username, password, canDisarm, canPartialArm,
                canArm, canShowNotification, needArmConfirm);
    }

    //clean  Trouble from Hash Map
    public void removeTroueble(String key) {
        // Calling onSubDeviceCountChanged afterwards makes iGatewayStatus refresh from the smaller
        // map.
        troubleMap.remove(key);
        if (iGatewayStatus != null) {
            iGatewayStatus.onSubDeviceCountChanged();
        }
    }

    /**
     * Does nothing while no MainFragment instance exists.
     */
    private void resetMode() {
        if (MainFragment.getInstance() == null) {
            return;
        }
        MainFragment.getInstance().resetScroller();
    }

    public enum ModeEnum {
        NORMAL,
        MAINTENANCE,
        TEST,
        REMOTE
    }

    /**
     * ARM or PARTARM gives blue whatever the troubles; any other state gives yellow with at least
     * one trouble and gray with none. Example: DISARM with two troubles gives yellow. The color is
     * also saved in MainFragment.showTopColor.
     */
    private void checkMainFrameTitleColor() {
        if (MainFragment.getInstance() == null) {
            return;
        }
        mLog.d(TAG, "isGatewayDisconnect()= " + isGatewayDisconnect());
        if (isGatewayDisconnect()) {
            return;
        }

        if (armType == DeviceArmTypeEnum.ARM ||
                armType == DeviceArmTypeEnum.PARTARM) {
            mLog.d(TAG, "Set Top Bar Color = BLUE");
            MainFragment.getInstance().setTopBarColor(MainFragment.TopColorEnum.BLUE);
            MainFragment.showTopColor = MainFragment.TopColorEnum.BLUE;
        } else {
            if (troubleMap.size() > 0) {
                mLog.d(TAG, "Set Top Bar Color = YELLOW");
                MainFragment.getInstance().setTopBarColor(MainFragment.TopColorEnum.YELLOW);
                MainFragment.showTopColor = MainFragment.TopColorEnum.YELLOW;
            } else {
                mLog.d(TAG, "Set Top Bar Color = Gray");
                MainFragment.getInstance().setTopBarColor(MainFragment.TopColorEnum.GRAY);
                MainFragment.showTopColor = MainFragment.TopColorEnum.GRAY;
            }
        }
    }

    /**
     * Set when FETCH_SUBDEVICE succeeds while iGatewayStatus is set.
     */
    private boolean isGetSubDevice = false;

    public boolean isGetSubDevice() {
        return isGetSubDevice;
    }

    public void setGetSubDevice(boolean isGetSubDevice) {
        this.isGetSubDevice = isGetSubDevice;
    }

    public void setIGatewayListener(IGatewayListener iGatewayListener) {
        this.mIGatewayListener = iGatewayListener;
    }

    public void setiScenario(IScenario iScenario) {
        this.iScenario = iScenario;
    }

    public void setiAlarmListener(IAlarmListener iAlarmListener) {
        this.iAlarmListener = iAlarmListener;
    }

    public void setiEventsListener(IEventsListener iEventsListener) {
        this.iEventsListener = iEventsListener;
    }

    public void setiRoomsFragmentListener(IRoomsFragmentListener iRoomsFragmentListener) {
        this.iRoomsFragmentListener = iRoomsFragmentListener;
    }

    public void setiGatewayStatus(IGatewayStatus iGatewayStatus) {
        this.iGatewayStatus = iGatewayStatus;
    }

    public IGatewayStatus getiGatewayStatus() {
        return iGatewayStatus;
    }

    /**
     * Types left out of SUPERVISION troubles and of the 3-hour removal timer.
     */
    private boolean isBeTroubleFilter(JswSubDeviceModelEnum jswSubDeviceModelEnum) {
        switch (jswSubDeviceModelEnum) {
            case BUTTON:
            case REMOTE_KEY:
            case IPCAM:
            case SMOKE_SENSOR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the unique id type, then registers push for every stored system; the push address
     * comes from a system property, with a fallback in the code.
     */
    public void checkGCM(){

        mMainHelper.getUniqueIdType();
        ArrayList<SystemCardBundle> systemLists = SystemBundleHandler.getInstance().getSystemLists(activity);
        mMainHelper.regGCM(System.getProperty("valrario.push.url", "https://push.service.example"), systemLists);
    }

}
