/*
 * Lists the stored gateway systems as cards in a grid and lets the user connect to one, search the
 * local network for gateways, or open the app settings. Layout setup loads the stored systems from
 * SystemBundleHandler into the activity's deviceListCache and builds the adapter from that list.
 * On the first layout in the process it also tries an auto login with the DID saved under
 * "auto_login_system" in "User_Set". A card tap or auto login creates a GatewayMaster and
 * connects, and only a successful authentication moves on to MainFragment. A search collects
 * results by DID in deviceListCache.deviceList, then rebuilds the cards from them when it
 * finishes.
 */
package valrario.abus.com.valrario.select_system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.fenvarel.device.JswP2PDevice;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.exception.JswDeviceExistException;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.OnDeviceSearchListener;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.app_configuration.AppConfigurationFragment;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.jswlibs.DeviceFinder;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class SelectSystemFragment extends BasicFragment {
    /**
     * Key for the rate-prompt flag; onCreate reads it from the saved state when present, otherwise
     * from the arguments.
     */
    private static final String ARG_IS_SHOW_RATE = "arg_is_show_rate";

    private MLog mLog = new MLog(true, true);
    /**
     * The identity hash tells log lines of separate fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    MProgressDialog dialog;
    DeviceFinder finder;

    GridView listView;
    private SystemCardAdapter adapter;

    /**
     * Static, so it outlives new instances of this fragment: auto login runs only on the first
     * initLayout in the process.
     */
    private static boolean isFirstTime = true;// auto login the first time...
    /**
     * Read and then set to null by autoLoginSystem, which checks its "subfragment" entry.
     */
    public static Bundle bundle;
    boolean autoLogin = false;
    boolean mbShowRate = false;

    private GatewayConnectListener mGatewayConnectListener = new GatewayConnectListener();
    private ActionBarListener mActionBarListener = new ActionBarListener();
    private SystemDeviceListener mSystemDeviceListener = new SystemDeviceListener();
    private DeviceSearchListener mDeviceSearchListener = new DeviceSearchListener();

    @Override
    protected int getLayout() {
        return R.layout.fragment_select_system;
    }

    public static SelectSystemFragment getInstance(boolean isShowRate) {
        Bundle b = new Bundle();
        b.putBoolean(ARG_IS_SHOW_RATE, isShowRate);
        SelectSystemFragment s = new SelectSystemFragment();
        s.setArguments(b);
        return s;
    }

    @Override
    protected void init() {
        mLog.i(TAG, "init()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins only if it holds the key; for example, a restored state without it
        // falls back to getArguments().
        Bundle args = savedInstanceState;
        if (args == null || !args.containsKey(ARG_IS_SHOW_RATE)) {
            args = getArguments();
        }
        if (args != null) {
            mbShowRate = args.getBoolean(ARG_IS_SHOW_RATE, false);
        }
        MainActivity.getAppInstance().setNetworkDetectEnabled(true);
    }

    @Override
    protected void initLayout(View v) {
        // Must run before setListView, because the adapter is built from the deviceBundles list
        // this fills.
        initialSystem();

        mLog.i(TAG, "initLayout()");

        setActionBar(v);

        listView = (GridView) v.findViewById(R.id.gridView);

        // for tablet
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            // Two card columns on tablets, one on phones.
            listView.setNumColumns(2);
        } else {
            listView.setNumColumns(1);
        }

        setListView();

        if (isFirstTime) {
            isFirstTime = false;
            autoLogin = true;
            autoLoginSystem();
        }
    }

    private void initialSystem() {
        mLog.i(TAG, "initialSystem()");
        // Replaces the cached card list with the stored systems; later taps index this list by
        // grid position.
        activity.deviceListCache.deviceBundles = SystemBundleHandler.getInstance().getSystemLists(activity);
        showPatePage();
    }

    public void showPatePage() {
        // The rate prompt is shown only when requested and at least one system is stored.
        if (mbShowRate) {
            if (activity.deviceListCache.deviceBundles.size() > 0) {
                MainActivity.getAppInstance().showAPPRate(false);
            }
        }
    }

    private void setActionBar(View v) {
        ActionBarNormal actionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        actionBar.initActionBar(activity);
        actionBar.setTitle(activity.getResources().getString(R.string.selectYourSystem));
        actionBar.setBtnRight(R.drawable.ic_titlebar_settings);
    }

    public class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarRightButtonClick() {
            MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new AppConfigurationFragment(), true);
        }

        @Override
        public void onActionbarLeftButtonClick() {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation lock is reapplied on every resume: landscape for tablets, portrait for
        // phones.
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            // for tablet
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // for mobile
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running search when leaving the screen; the finder reference itself is cleared
        // only in OnSearchFinish.
        if (finder != null) {
            finder.stopSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is dropped here and reloaded from storage by the next initialSystem.
        activity.deviceListCache.deviceBundles = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The activity can still be null when the hint is set before attach; this path forces
            // portrait on tablets too.
            if (activity != null)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void autoLoginSystem() {
        mLog.d(TAG, "autoLoginSystem(), Trying...");
        SharedPreferences sharedPref = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Subfragment 152 just skips this auto login, 153 also deletes the stored DID; both
        // consume the static bundle by setting it to null.
        if ((bundle != null) && bundle.containsKey("subfragment")) {
            int subPage = bundle.getInt("subfragment");
            if (subPage == 152) {
                bundle = null;
                return;
            } else if (subPage == 153) {
                editor.remove("auto_login_system").commit();
                bundle = null;
                return;
            }
        }

        final String AUTO_GW_DID = sharedPref.getString("auto_login_system", "");

        // Without a stored DID there is nothing to log in to.
        if (TextUtils.isEmpty(AUTO_GW_DID))
            return;

        if (activity.deviceListCache.deviceBundles == null)
            return;

        // i follows the position in deviceBundles and is handed to connectGateway; the loop
        // variable hides the static field of the same name. A DID matching the third entry gives i
        // = 2.
        int i = 0;
        for (SystemCardBundle bundle : activity.deviceListCache.deviceBundles) {
            if (!TextUtils.isEmpty(bundle.getDeviceDID())) {
                if (bundle.getDeviceDID().equals(AUTO_GW_DID)) {
                    mLog.d(TAG, "autoLoginSystem(), DID= " + bundle.getDeviceDID());
                    connectGateway(bundle, i);
                    return;
                }
            }
            i++;
        }
    }

    private void setListView() {
        // The listener is given both through the constructor and through the setter.
        mLog.d(TAG, "setListView(), deviceBundles size= " + activity.deviceListCache.deviceBundles.size());
        adapter = new SystemCardAdapter(activity, activity.deviceListCache.deviceBundles, mSystemDeviceListener);
        adapter.setSystemDeviceAdapterListner(mSystemDeviceListener);
        listView.setAdapter(adapter);
    }

    private void connectGateway(SystemCardBundle s, int i) {
        mLog.i(TAG, "connectGateway(), DID= " + s.getDeviceDID());

        // Reloaded from storage to get the name and password, since bundles built from a search
        // hold only the DID.
        SystemCardBundle b = SystemBundleHandler.getInstance().getSystem(activity, s.getDeviceDID());

        try {
            // The connection object lives in the static DeviceMaster.gatewayMaster; if the
            // constructor throws, the field keeps its earlier value and the next line connects
            // that one.
            DeviceMaster.gatewayMaster = new GatewayMaster(activity, s.getDeviceDID(), b.getName(), b.getPwd());
        } catch (JswDeviceExistException e) {
            e.printStackTrace();
        }
        DeviceMaster.gatewayMaster.connectToGateway(mGatewayConnectListener, i);
    }

    void GetCameraListCnt() {
    }

    public class GatewayConnectListener implements GatewayMaster.IConnectGatewayListener {
        @Override
        public void onConnectGatewaySuccess(JswP2PDevice jswP2PDevice) {
            mLog.i(TAG, "onConnectGatewaySuccess()");

        }

        @Override
        public void onGatewayAuthSuccess(JswP2PDevice jswP2PDevice) {
            mLog.i(TAG, "onGatewayAuthSuccess()");
            // Only successful authentication leaves this screen; connect success and failure are
            // just logged.
            MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new MainFragment(), true);
        }

        @Override
        public void onConnectGatewayFail(JswP2PDevice jswP2PDevice, GeneralResultEnum generalResultEnum) {
            mLog.e(TAG, "onConnectGatewayFail() generalResultEnum= " + generalResultEnum);
        }
    }

    public void searchGateway() {
        mLog.i(TAG, "search...");

        startSearchDevices();
    }

    /**
     * Appends each source entry whose DID is not yet in list, keeping order. For list [A, B] and
     * source [B, C, C], list becomes [A, B, C], because each added entry is seen by the later
     * checks.
     */
    private void updateList(List<JswDeviceSearchResult> list, List<JswDeviceSearchResult> source) {
        for (int i = 0; i < source.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getDeviceDid().equals(source.get(i).getDeviceDid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                list.add(source.get(i));
            }
        }
    }

    /*********************************************************
     * Callback for Device Search List Result
     * @Params : List<JswDeviceSearchResult>
     *********************************************************/
    public class DeviceSearchListener implements OnDeviceSearchListener {

        @Override
        public void OnSearchResult(List<JswDeviceSearchResult> device) {
            // The first batch becomes the cache itself (the same list object); later batches are
            // merged into it by DID.
            if (activity.deviceListCache.deviceList == null) {
                activity.deviceListCache.deviceList = device;
            } else {
                updateList(activity.deviceListCache.deviceList, device);
            }
        }

        @Override
        public void OnSearchFinish() {
            mLog.d(TAG, "OnSearchFinish()");
            for (JswDeviceSearchResult result : activity.deviceListCache.deviceList) {
                mLog.i(TAG, "" + result.getDeviceDid());
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The finder is nulled after stopping so onPause does not stop it again.
            finder.stopSearch();
            finder = null;

            // The grid then shows the found gateways instead of the stored systems, each card
            // holding only a DID.
            setDeviceBundles(activity.deviceListCache.deviceList);

            setListView();
        }

        @Override
        public void OnSearchFailed(String error) {
            mLog.d(TAG, "OnSearchFailed(), errMsg= " + error);
        }
    }

    public class SystemDeviceListener implements SystemCardAdapter.SystemDeviceAdapterListner {

        @Override
        public void addDeviceFromSystemCardAdapter() {
            startSearchDevices();
        }

        @Override
        public void onItemTouchDown(int position) {
        }

        @Override
        public void onItemTouchUp(int position) {
            // the last card is not a system
            if (position == adapter.getCount() - 1) {
                return;
            }
            // Any other position indexes deviceBundles directly, so card order must match list
            // order.
            SystemCardBundle device = activity.deviceListCache.deviceBundles.get(position);
            connectGateway(device, position);
        }
    }

    public void startSearchDevices() {
        mLog.d(TAG, "startSearchDevices()");
        // The same value 10 goes to the progress dialog and to startSearch.
        dialog = MProgressDialog.getInstance(
                activity,
                activity.getResources().getString(R.string.search),
                activity.getResources().getString(R.string.searching),
                10
        );
        dialog.show();
        finder = new DeviceFinder(activity);
        // Only gateway models of the default vendor are searched for.
        finder.setFinder(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, VendorEnum.DEFAULT);
        finder.setOnDeviceSearchListener(mDeviceSearchListener);
        finder.startSearch(10);
    }

    /*********************************************************
     * Transform type : JswDeviceSearchResult -> SystemCardBundle
     * @Params : List<JswDeviceSearchResult>
     *********************************************************/
    private void setDeviceBundles(List<JswDeviceSearchResult> deviceList) {
        // Always replaces the cache with a new list, so null input leaves an empty list rather
        // than the old one.
        activity.deviceListCache.deviceBundles = new ArrayList<SystemCardBundle>();
        if (deviceList == null) {
            return;
        }
        for (JswDeviceSearchResult cameraDevice : deviceList) {
            SystemCardBundle b = new SystemCardBundle();
            b.setDeviceDID(cameraDevice.getDeviceDid());
            activity.deviceListCache.deviceBundles.add(b);
        }
    }

}
