/*
 * Builds the alarm screen. It shows a grid of up to two emergency contacts (more if helpers exceed
 * two), panic and record hotkeys, one card per IPCAM sub-device, and a short list of events around
 * the latest alarm-type record. init registers GatewayListener with the gateway master, and
 * initLayout binds the views, fills the adapters and schedules an event search two seconds later
 * on mHandler. Search results collect in tempList through EventsSearchListener. When the search
 * finishes, a window of at most five records is copied into eventList, sorted, and handed to the
 * handler, which builds the EventAdapter. exitAlarm disarms the gateway, clears the events
 * listener, fades the container out and re-runs onResume on the overview and events fragments.
 */
package valrario.abus.com.valrario.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnEventListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.camera.CameraCardBundle;
import valrario.abus.com.valrario.camera.CameraCardRecyclerAdapter;
import valrario.abus.com.valrario.contacts.ContactAdapter;
import valrario.abus.com.valrario.contacts.ContactBundle;
import valrario.abus.com.valrario.contacts.ContactFile;
import valrario.abus.com.valrario.events.EventAdapter;
import valrario.abus.com.valrario.events.EventsFragment;
import valrario.abus.com.valrario.hotkeys.HotkeyAdapter;
import valrario.abus.com.valrario.hotkeys.HotkeyBundle;
import valrario.abus.com.valrario.interfaces.INumButtonOnClick;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.overview.OverviewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

public class AlarmFragment extends SubFragment {
    private MLog mLog = new MLog(true,true);
    private final String TAG = this.getClass().getSimpleName()+"@"+Integer.toHexString(this.hashCode());
    /**
     * Set in both init and initLayout and cleared in onDestroy; the handler compares it with its
     * own fragment so a late message from a destroyed instance never touches that instance's
     * views.
     */
    public static AlarmFragment me = null;
    /**
     * The only message code mHandler handles; it is sent once per finished event search.
     */
    private final int SHOW_EVENT_LIST = 0;

    // UI
    GridView gridViewContacts;
    GridView gridViewHotkeys;
    ListView listViewMain;
    LinearLayout inputLayout;
    Button btnQuit;

    // Camera View
    private RecyclerView cameraListRecycleViewContainer;
    private CameraCardRecyclerAdapter cameraRecycleAdapter;

    /**
     * Reused between calls: getContactList clears and refills this same list before returning it.
     */
    ArrayList<ContactBundle> contactList = new ArrayList<ContactBundle>();
    TreeMap<Integer, HotkeyBundle> hotkeyBundles = new TreeMap<Integer, HotkeyBundle>();
    List<IJswSubDevice> camList = new ArrayList<IJswSubDevice>();
    List<JswEventInfo> eventList = new ArrayList<JswEventInfo>();
    /**
     * Receives filtered search results across every OnEventSearchResult call of one search; only
     * searchEvents clears it, and OnEventSearchFinish reads it.
     */
    List<JswEventInfo> tempList = new ArrayList<JswEventInfo>();
    /**
     * Column count for the camera grid: 2 on tablets, otherwise 1, chosen in setCameras.
     */
    private int gridColume = 1;

    /**
     * Index 0 is the panic icon and index 1 the record icon, as setHotkeys uses them; imgResClick
     * keeps the same index order.
     */
    public static int [] imgRes = {
            R.drawable.ic_hotkey_panic_big_0,
            R.drawable.ic_hotkey_record_big_0,
            R.drawable.ic_hotkey_general_big_0
    };

    public static int [] imgResClick = {
            R.drawable.ic_hotkey_panic_big_1,
            R.drawable.ic_hotkey_record_big_1,
            R.drawable.ic_hotkey_general_big_1
    };

    /**
     * Created once per fragment, so the same object is registered in init and cleared again in
     * onDestroy.
     */
    private GatewayListener mGatewayListener = new GatewayListener();
    private NumberButtonListener mINumButtonOnClick = new NumberButtonListener();
    private EventsSearchListener mEventsSearchListener = new EventsSearchListener();

    public AlarmFragment() {
        // Required empty public constructor
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so the adapter work below runs there whichever thread sends the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_EVENT_LIST:
                    // Skips the update when another instance has become current or this one was
                    // destroyed (me is null).
                    if (me != AlarmFragment.this) {
                        break;
                    }
                    // An empty result keeps whatever adapter the list already had instead of
                    // installing an empty one.
                    if (eventList != null && eventList.size() != 0) {
                        mLog.d(TAG, "New Event Adapter= " + eventList.size());
                        EventAdapter adapter = new EventAdapter(activity, eventList);
                        adapter.setiNumButtonOnClick(mINumButtonOnClick);

                        listViewMain.setAdapter(adapter);
                        Tools.getInstance().setListViewHeightBasedOnChildren(listViewMain);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posted after a delay from initView and immediately on relevant status changes; the null
     * checks let it do nothing when no gateway is connected.
     */
    private Runnable mRefreshEventRunnable = new Runnable() {
        @Override
        public void run() {
            if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                searchEvents();
            }
        }
    };

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        // Also assigned in initLayout, so me is set whichever of the two callbacks runs first.
        me = this;

        // receive device status changes from the gateway
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayListener);
        }

    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        // The alarm screen reuses the playback layout; initViewIDs expects these view ids to be
        // present in it.
        return R.layout.fragment_playback;
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(TAG, "initLayout()");
        me = this;

        initViewIDs(view);
        initView();
    }


    private void initViewIDs(View view) {
        cameraListRecycleViewContainer = view.findViewById(R.id.cameraListRecycleViewContainer);
        btnQuit = view.findViewById(R.id.btnQuit);
        gridViewContacts = view.findViewById(R.id.gridViewContacts);
        gridViewHotkeys = view.findViewById(R.id.gridViewHotkeys);
        listViewMain = view.findViewById(R.id.listViewMain);
    }

    private void initView() {

        // exit button
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAlarm();
            }
        });

        // contacts
        ContactAdapter cAdapter = new ContactAdapter(activity, getContactList());
        gridViewContacts.setAdapter(cAdapter);

        setHotkeys();
        setCameras();

        // Removing first keeps at most one pending search when the layout is built again.
        mHandler.removeCallbacks(mRefreshEventRunnable);
        // 2000 ms delay before the first search.
        mHandler.postDelayed(mRefreshEventRunnable, 2000);  // delay to 2 seconds to get latest events
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any events listener on every resume; this fragment gets its events from
        // getEventList callbacks instead.
        DeviceMaster.gatewayMaster.setiEventsListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared before removing callbacks so a message already being handled sees the fragment
        // as gone; removeCallbacksAndMessages(null) drops both pending searches and
        // SHOW_EVENT_LIST messages.
        me = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (Tools.getInstance().gatewayMasterCheck()) {
            // Unregisters the status listener so the gateway master no longer triggers searches on
            // this fragment.
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
    }

    /**
     * Clears and refills the contactList field and returns it.
     */
    private ArrayList<ContactBundle> getContactList() {
        mLog.d(TAG, "getContactList()");
        contactList.clear();

        ContactFile file = new ContactFile(activity);
        TreeMap<String, String> allList = file.getContactList();

        // Counts contacts added so far; both loops use it to decide whether non-helpers are still
        // needed.
        int index = 0;
        // list helpers (contacts whose index exists)
        for (String key : allList.keySet()) {
            // Each key starts with a one-digit index followed by the name, e.g. key "2Office"
            // gives idx 2 and title "Office"; a key whose first character is not a digit makes
            // Integer.valueOf throw NumberFormatException.
            int idx = Integer.valueOf(key.substring(0, 1));

            // Every helper is added with no cap, so three helpers give three contacts and the
            // second loop is skipped.
            if (file.isIndexExist(idx) == true) {
                mLog.d(TAG, "Helper: Contact index="+idx +", Name= " + key);
                ContactBundle bundle = new ContactBundle();
                bundle.setTitle(key.substring(1));
                bundle.setPhone(allList.get(key));
                contactList.add(bundle);
                index++;
            }
        }

        // add non-helpers if helper is not enough, up to 2 contacts in total
        if (index < 2) {
            for (String key : allList.keySet()) {
                int idx = Integer.valueOf(key.substring(0, 1));
                mLog.d(TAG, "Non Helper: Contact index= " + idx +", Name= " + key);

                if (file.isIndexExist(idx) == false) {
                    ContactBundle bundle = new ContactBundle();
                    bundle.setTitle(key.substring(1));
                    bundle.setPhone(allList.get(key));
                    contactList.add(bundle);
                    index++;

                    if(index >= 2) break;
                }
            }
        }
        return contactList;
    }

    // -1 : panic, 0: record
    private void setHotkeys() {
        mLog.d(TAG, "setHotkeys()");
        String title_panic = activity.getResources().getString(R.string.panic);
        String title_record = activity.getResources().getString(R.string.record);
        hotkeyBundles.clear();

        HotkeyBundle bundle = new HotkeyBundle();
        bundle.setTitle(title_panic);
        bundle.setIconDrawable(activity.getResources().getDrawable(imgRes[0]));
        bundle.setHotkeyType(HotkeyBundle.HotkeyType.PANIC);
        // TreeMap keys sort -1 before 0, so the adapter sees panic first and record second.
        hotkeyBundles.put(-1, bundle);

        HotkeyBundle bundle2 = new HotkeyBundle();
        bundle2.setTitle(title_record);
        bundle2.setIconDrawable(activity.getResources().getDrawable(imgRes[1]));
        bundle2.setHotkeyType(HotkeyBundle.HotkeyType.RECORD);
        hotkeyBundles.put(0, bundle2);

        HotkeyAdapter adapter = new HotkeyAdapter(activity, hotkeyBundles);
        gridViewHotkeys.setAdapter(adapter);
    }

    private void setCameras() {
        mLog.d(TAG, "setCameras()");

        // Tablets get a two-column camera grid.
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            gridColume = 2;
        } else {
            gridColume = 1;
        }

        // clear before camera search
        camList.clear();

        // Reads the gateway's sub-devices by index and keeps only those of type IPCAM, in gateway
        // order.
        for (int i=0;i<DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount();i++) {
            IJswSubDevice device = DeviceMaster.gatewayMaster.getGateway().getSubDevice(i);

            if (device.getType() == JswSubDeviceModelEnum.IPCAM) {
                mLog.d(TAG, "Add Camera + " + device.getName());
                camList.add(device);
            }
        }

        // setup adapter for cameras (card type)
        final ArrayList<CameraCardBundle> allBundle = new ArrayList<CameraCardBundle>();

        for (int i=0;i<camList.size();i++) {
            IJswSubDevice iJswSubDevice = camList.get(i);

            CameraCardBundle bundle = new CameraCardBundle();
            bundle.setCameraName(iJswSubDevice.getName());
            // The space label is derived from the device location through Tools.fromRoomString.
            bundle.setSpace(Tools.fromRoomString(iJswSubDevice.getLocation()));
            bundle.setCamera(iJswSubDevice);

            allBundle.add(bundle);
        }

        cameraRecycleAdapter = new CameraCardRecyclerAdapter(activity, allBundle);
        cameraListRecycleViewContainer.setAdapter(cameraRecycleAdapter);
        // The grid column count is applied here, after the adapter has been set.
        cameraListRecycleViewContainer.setLayoutManager(new GridLayoutManager(getActivity(), gridColume));
        cameraListRecycleViewContainer.setHasFixedSize(true);
        // Nested scrolling is turned off, so the camera grid does not scroll on its own inside the
        // screen's layout.
        cameraListRecycleViewContainer.setNestedScrollingEnabled(false);
    }

    private void searchEvents() {
        mLog.d(TAG, "searchEvents()");
        // Both lists are emptied before the request because result callbacks only append to
        // tempList.
        eventList.clear();
        tempList.clear();

        // Results arrive through mEventsSearchListener: OnEventSearchResult for the records, then
        // OnEventSearchFinish.
        DeviceMaster.gatewayMaster.getGateway().getEventList(null, null, false, mEventsSearchListener);
    }

    public void exitAlarm() {
        // set is alarm flag to false
        MainFragment.isAlarmFlag = false;
        // Disarming and clearing the events listener only happen when the gateway proxy check
        // passes; the alarm flag and the fade-out happen regardless.
        if (Tools.getInstance().gatewayProxyCheck()) {
            DeviceMaster.gatewayMaster.setGWArmtype(DeviceArmTypeEnum.DISARM);

            // disable event receiver
            DeviceMaster.gatewayMaster.setiEventsListener(null);
        }

        subFragmentListener.fadeOutSubContainer(null, 0f, 0f, 0f, ScreenSizeDetector.getInstance(activity).getScreenHeight());

        // force to call onResume()
        if (OverviewFragment.fragment != null) {
            // call onResume() in OverviewFragment
            mLog.d(TAG, "OverviewFragment.fragment.onResume()");
            // onResume is called directly so these fragments refresh once the alarm screen closes.
            OverviewFragment.fragment.onResume();
        }

        if (EventsFragment.fragment != null) {
            // call onResume() in EventsFragment
            mLog.d(TAG, "EventsFragment.fragment.onResume()");
            EventsFragment.fragment.onResume();
        }
    }

    // ================================================================================
    // Inner Class
    // ================================================================================
    public class GatewayListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> arrSubDevice) {
        }

        @Override
        public void onSubDeviceCountChanged() {

        }

        @Override
        public void onDeviceStatusChanged(final IJswSubDevice device, SubDeviceStatusEnum status) {
            // Plain connect and disconnect changes are ignored; any other status change reruns the
            // event search at once.
            if (status == SubDeviceStatusEnum.CONNECTED || status == SubDeviceStatusEnum.DISCONNECTED) {
                return;
            }

            mLog.d(TAG, "onDeviceStatusChanged");
            // Removes a pending delayed search first so the refresh runs once, now.
            mHandler.removeCallbacks(mRefreshEventRunnable);
            mHandler.post(mRefreshEventRunnable);
        }
        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum deviceArmType) {

        }

        @Override
        public void onAlarmOn() {

        }

        @Override
        public void onDoorOpen() {

        }

        @Override
        public void onDelayEntry() {

        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {

        }

        @Override
        public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnum) {

        }

        @Override
        public void onDisconnect(GeneralResultEnum generalResultEnum) {

        }
    };

    // ================================================================================
    // Event Listeners
    // ================================================================================
    public class NumberButtonListener implements INumButtonOnClick {
        /**
         * Hooked to each EventAdapter row; taps on the row button do nothing on this screen.
         */
        @Override
        public void onSubViewBottomClick(View view, Bundle bundle) {
        }
    }

    // ================================================================================
    // Event Listeners
    // ================================================================================
    public class EventsSearchListener implements OnEventListListener {

        @Override
        public void OnEventSearchResult(List<JswEventInfo> eventInfoList) {

            mLog.v(TAG, "OnEventSearchResult= " + eventInfoList.size());

            // Appends to tempList, so records delivered over several calls of one search
            // accumulate until OnEventSearchFinish.
            for (int i=0; i<eventInfoList.size(); i++) {
                JswEventInfo info = eventInfoList.get(i);

                // filter the camera
                if (info.getType() == JswSubDeviceModelEnum.IPCAM && (info.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION)
                        && (info.getGatewayArmType() != DeviceArmTypeEnum.ARM)) {
                    // skip camera motion events that did not happen in arm state
                } else {
                    // Kept records include every non-camera event and every camera event recorded
                    // while the gateway was armed.
                    tempList.add(info);
                }
            }
        }

        @Override
        public void OnEventSearchFinish() {
            mLog.v(TAG, "OnEventSearchFinish total= " + tempList.size());
            // eventList is rebuilt from tempList on each finish, so only the latest search is
            // shown.
            eventList.clear();

            // After the scan, index holds the position of the matching record nearest the end of
            // tempList, or -1 when none matches.
            int index = 0;
            int start = 0;

            // search the latest alarm event from the end of the list
            for (index=tempList.size()-1; index>=0; index--) {
                // The scan stops at the first of: gateway in ALARM state, a PANIC or TEMPER
                // status, or camera motion while armed.
                JswEventInfo info = tempList.get(index);

                // get alarm event
                if (info.getGatewayArmType() == DeviceArmTypeEnum.ALARM) {
                    break;
                }

                if ((info.getSubDeviceStatus() == SubDeviceStatusEnum.PANIC)) {
                    break;
                }

                if (info.getSubDeviceStatus() == SubDeviceStatusEnum.TEMPER) {
                    break;
                }

                if ((info.getGatewayArmType() == DeviceArmTypeEnum.ARM) && info.getType() == JswSubDeviceModelEnum.IPCAM
                        && (info.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION)) {
                    break;
                }
            }

            // no alarm event found: start from the first record
            if (index < 0) {
                // With no match the window starts at the first record.
                index = 0;
            }

            // take up to 5 records around the found alarm event
            index = index + 4;
            if (index >= tempList.size()) {
                index = tempList.size() - 1;
            }

            start = index - 4;
            // Short lists are clipped at 0: 3 records with no match take 2 down to 0. An empty
            // tempList gives index -1 and start 0, so no record is copied and the handler shows
            // nothing.
            if (start < 0) {
                start = 0;
            }

            mLog.d(TAG, "tempList.size()= "+ tempList.size() + ", take ["+start+":"+index+"]");

            // Copies the window from its end down to start, at most five records; the sort below
            // sets the final order.
            for (index=index; index>=start; index--) {
                eventList.add(tempList.get(index));
            }

            // sorting
            Collections.sort(eventList);

            // Hands the adapter work to mHandler's thread; the handler ignores it if this fragment
            // is no longer current.
            mHandler.sendEmptyMessage(SHOW_EVENT_LIST);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true without calling exitAlarm, so the disarm steps run only from
        // btnQuit.
        return true;
    }
}
