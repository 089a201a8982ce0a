/*
 * A three-page wizard that adds or edits a gateway system. Page 0 takes a device identifier, typed
 * in or picked from a LAN search; page 1 takes the security code; page 2 takes the name, room and
 * city. It then saves through SystemBundleHandler and opens SelectSystemFragment. The pages are
 * inflated once into viewList, and toPage/backPage swap them into frameLayout and rebind the
 * action bar's right text for each page. All pages read and write one shared mSystemCardBundle,
 * which is replaced whenever an identifier is chosen. A DeviceFinder search runs automatically
 * when no systems are stored, or when the re-search control is tapped; its filtered results are
 * merged into the activity's device cache and listed as tappable bars when the search finishes.
 */
package valrario.abus.com.valrario.app_configuration;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.OnDeviceSearchListener;
import com.p2p.pppp_api.JswGatewayCityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.jswlibs.DeviceFinder;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.PasswordInputFilter;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.weather.JswCityInfo;
import valrario.abus.com.valrario.weather.QueryCityDialog;

public class AddSystemFragment extends BasicFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * Appends the instance hash in hex so log lines from separate instances of this fragment can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Page views in fixed order: 0 identifier, 1 security code, 2 name and location. The indexes
     * match currentPage and the switch cases in setupPageViews and setActionbarRightClickListener.
     */
    ArrayList<View> viewList;
    private ActionBarNormal actionBarNormal;
    /**
     * Set only while a search runs; OnSearchFinish stops it and sets it back to null.
     */
    private DeviceFinder finder;
    /**
     * The system being built or edited, shared by every page. Picking an identifier on page 0
     * replaces the whole object, so values entered earlier for another identifier are dropped.
     */
    private SystemCardBundle mSystemCardBundle = new SystemCardBundle();

    private DialogCityListener mDialogCityListener;
    private DeviceSearchListener mDeviceSearchListener;
    private SelectIconListener mSelectIconListener;
    private OnClickListener mOnClickListener;
    private ActionBarListener mActionBarListener;
    /**
     * Last picked city in the gateway's format; it is also stored into the bundle.
     */
    private JswGatewayCityInfo gwCityInfo;

    MProgressDialog dialog;

    //1) Identifier
    EditText etDid;
    LinearLayout systemListView;

    ImageView reSearch;
    RelativeLayout researchLayout;

    //2) Security
    EditText etSecurity;

    //3) Name + Location
    EditText etDeviceName;

    TextView tvTitle, tvRight, tvCity;
    ImageView imgIcon, imgQuery;
    RelativeLayout layoutLocation, layoutCity;

    FrameLayout frameLayout;
    ArrayList<SystemCardBundle> sysList;
    /**
     * Makes the automatic search in inputHaveSystems run at most once per fragment instance; the
     * re-search controls call startSearchDevices directly and ignore it.
     */
    boolean searched;
    /**
     * Index into viewList for the page on screen; toPage sets it after switching, and backPage
     * decrements it.
     */
    int currentPage = 0;

    /**
     * The listeners are created once here, so the same instances stay registered with the action
     * bar, the dialogs and the finder for the fragment's lifetime.
     */
    public AddSystemFragment() {
        mDialogCityListener = new DialogCityListener();
        mDeviceSearchListener = new DeviceSearchListener();
        mSelectIconListener = new SelectIconListener();
        mOnClickListener = new OnClickListener();
        mActionBarListener = new ActionBarListener();
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_add_system;
    }

    @Override
    protected void init() {
        // viewList must exist before initLayout adds the three pages to it.
        viewList = new ArrayList<>();
        // The room picker reports back through this static field. Setting it here routes the
        // picker's choice to this instance, and any newer AddSystemFragment overwrites it.
        SelectRoomIconFragment.iSelectIcon = mSelectIconListener;
    }

    @Override
    protected void initLayout(View v) {
        setActionbar(v);
        frameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
        // The order of these adds defines the page indexes used everywhere else.
        viewList.add(getAddSystemView());
        viewList.add(getSecurityView());
        viewList.add(getDeviceNameView());
        // Shows the page that currentPage holds, which is 0 on a fresh instance.
        toPage(currentPage);
    }

    private void setActionbar(View v) {
        actionBarNormal = (ActionBarNormal) v.findViewById(R.id.actionBar);
        actionBarNormal.setActionbarButtonClickListener(mActionBarListener);
        actionBarNormal.initActionBar(activity);
        actionBarNormal.setTitle(activity.getResources().getString(R.string.addSystem));
        actionBarNormal.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBarNormal.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private View getAddSystemView() {
        LayoutInflater layoutInflater = LayoutTools.getInflater(activity);
        // Inflated unattached; toPage adds only the current page to frameLayout.
        View v = layoutInflater.inflate(R.layout.layout_add_system, frameLayout, false);
        systemListView = (LinearLayout) v.findViewById(R.id.systemListView);
        RelativeLayout rlID = (RelativeLayout) v.findViewById(R.id.layoutIdentifier);
        rlID.setOnClickListener(mOnClickListener);

        reSearch = (ImageView) v.findViewById(R.id.reSearch);
        reSearch.setOnClickListener(mOnClickListener);
        researchLayout = (RelativeLayout) v.findViewById(R.id.researchLayout);
        researchLayout.setOnClickListener(mOnClickListener);

        etDid = (EditText) v.findViewById(R.id.etDid);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etDid, FontMaster.FontType.LATO_REGULAR);
        TextView t0 = (TextView) v.findViewById(R.id.t0);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(t0, FontMaster.FontType.LATO_BOLD);
        // Runs while page 0 is being built, so the automatic search and its progress dialog start
        // as soon as the layout exists.
        inputHaveSystems();
        return v;
    }

    private View getSecurityView() {
        LayoutInflater layoutInflater = LayoutTools.getInflater(activity);
        View v = layoutInflater.inflate(R.layout.layout_add_system_security_code, frameLayout, false);
        etSecurity = (EditText) v.findViewById(R.id.t00);
        getString(R.string.cfg_default_camera_security_code_format);
        // The security code length is capped by the gateway max-length integer resource through
        // PasswordInputFilter.
        int max_length = getResources().getInteger(R.integer.cfg_default_gateway_security_code_max_length);
        PasswordInputFilter.putFilter(etSecurity, max_length);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etSecurity, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) v.findViewById(R.id.t0), FontMaster.FontType.LATO_BOLD);
        return v;
    }

    private View getDeviceNameView() {
        LayoutInflater layoutInflater = LayoutTools.getInflater(activity);
        View v = layoutInflater.inflate(R.layout.layout_add_system_name, frameLayout, false);

        etDeviceName = (EditText) v.findViewById(R.id.etDeviceName);
        // setFilters replaces any filters set in the layout, so the name is limited to 15
        // characters only.
        etDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvRight = (TextView) v.findViewById(R.id.tvRight);
        tvCity = (TextView) v.findViewById(R.id.tvCityInfo);
        imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
        imgQuery = (ImageView) v.findViewById(R.id.btnQuery);


        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etDeviceName, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) v.findViewById(R.id.tvDeviceName), FontMaster.FontType.LATO_BOLD);
        // Placeholder room (index 0); setupPageViews overwrites it from the bundle each time page
        // 2 is shown.
        tvTitle.setText(Constant.roomsName[0]);
        tvRight.setText(Constant.roomsName[0]);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the room picker; the chosen index comes back through
                // SelectIconListener.selectIcon.
                MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new SelectRoomIconFragment(), true);
            }
        });
        imgIcon.setImageResource(Constant.roomsIcon[0]);
        layoutLocation = (RelativeLayout) v.findViewById(R.id.layoutLocation);
        layoutCity = (RelativeLayout) v.findViewById(R.id.layoutCity);
        layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQueryDialog();
            }
        });

        return v;
    }

    /**
     * Hides the keyboard of the focused field first, so it does not stay open over the next page.
     * It then shows exactly one page, rebinds the right action, loads bundle values and records
     * the page. A page outside 0..2 throws from viewList.get.
     */
    private void toPage(int page) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            mLog.d(TAG, "Hide Keyboard");
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        mLog.d(TAG, "toPage(): " + page);
        frameLayout.removeAllViews();
        frameLayout.addView(viewList.get(page));

        setActionbarRightClickListener(page);
        setupPageViews(page);
        currentPage = page;
    }

    /**
     * Refills a page's fields from the bundle each time it is shown, so moving back and forth
     * shows the stored values. Page 0 is left alone, so the identifier field keeps what was typed.
     */
    private void setupPageViews(int page) {
        mLog.d(TAG, "setupPageViews(): " + page);
        switch (page) {
            case 0:
                break;
            case 1:
                // For a new system the password is null, which shows an empty field.
                etSecurity.setText(mSystemCardBundle.getPwd());
                break;
            case 2:
                etDeviceName.setText(mSystemCardBundle.getName());
                // The bundle holds a room key. fromRoomString turns it into a display name, and
                // getRoomIndex maps that name back to the index for the icon.
                String roomName = Tools.fromRoomString(mSystemCardBundle.getLocation());
                tvTitle.setText(roomName);
                tvRight.setText(roomName);
                imgIcon.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(roomName)]);
                String storedCity = mSystemCardBundle.getCity();
                // Cities are stored with '@' in place of commas (see DialogCityListener). They are
                // turned back for display, so "Springfield@ US" shows as "Springfield, US"; null
                // shows as empty.
                tvCity.setText(storedCity == null ? null : storedCity.replace('@', ','));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running search when the fragment pauses.
        if (finder != null)
            finder.stopSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after stepping back one page. On page 0 it returns false, meaning this
        // fragment did not consume the back press.
        return backPage();
    }

    /**
     * Shows the picked city and stores it with commas replaced by '@', together with its woeid and
     * a JswGatewayCityInfo built from latitude, longitude, woeid, time zone shift, DST and time
     * zone ID. A null pick changes nothing.
     */
    private class DialogCityListener implements QueryCityDialog.OnDialogCityInfoListener {
        @Override
        public void onSelectCity(JswCityInfo cityInfo) {
            if (cityInfo != null) {
                tvCity.setText(cityInfo.toString());
                String city = (cityInfo == null ? "" : cityInfo.toString().replace(",", "@"));
                String woeid = (cityInfo != null ? cityInfo.getWoeid() : "");
                mSystemCardBundle.setCity(city);
                mSystemCardBundle.setWoeid(woeid);
                gwCityInfo = new JswGatewayCityInfo(cityInfo.getLatitude(), cityInfo.getLongitude(), cityInfo.getWoeid(), cityInfo.getTimeZoneShift(), cityInfo.getDST(), cityInfo.getTimeZoneID());
                mSystemCardBundle.setGwCityInfo(gwCityInfo);
            }
        }
    }

    private void showQueryDialog() {
        QueryCityDialog queryDialog = new QueryCityDialog(activity, mDialogCityListener);
        // Not cancelable, so it can only be closed through its own controls, which report through
        // mDialogCityListener.
        queryDialog.setCancelable(false);
        queryDialog.show();
    }

    /**
     * Each call installs a new click listener on the right text, replacing the previous one, so
     * only the current page's action runs. It also hides the keyboard, as toPage does.
     */
    private void setActionbarRightClickListener(int page) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            mLog.d(TAG, "Hide Keyboard");
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (page) {
            case 0:
                actionBarNormal.setTextRight(activity.getResources().getString(R.string.next));
                actionBarNormal.getTvRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty identifier is ignored without any message.
                        if (TextUtils.isEmpty(etDid.getText().toString()) == false) {
                            // Trimmed and upper-cased with Locale.ROOT so checks and lookups do
                            // not depend on the device locale; " abcd-1 " becomes "ABCD-1".
                            String did = etDid.getText().toString().trim().toUpperCase(Locale.ROOT);

                            // In engineering mode null is passed, so the model check is skipped;
                            // otherwise the identifier must be a gateway's.
                            JswP2PDeviceModelEnum identifier = MainActivity.getAppInstance().getMaster().getModeMaster().isEngineering() ? null : JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY;
                            if (Tools.checkDidValid(did, identifier)) {
                                // A stored identifier reuses its saved bundle, so saving later
                                // updates that entry. An unknown one gets a fresh bundle with an
                                // empty city and woeid and the first room key.
                                SystemCardBundle system = SystemBundleHandler.getInstance().getSystem(getContext(), did);
                                boolean isNewSystem = (system == null ? true : false);
                                mLog.d(TAG, "DID= " + did + (isNewSystem ? " (New)" : " (Old)"));
                                if (isNewSystem) {
                                    mSystemCardBundle = new SystemCardBundle();
                                    mSystemCardBundle.setDeviceDID(did);
                                    mSystemCardBundle.setPwd(null);
                                    mSystemCardBundle.setCity("");
                                    mSystemCardBundle.setWoeid("");
                                    mSystemCardBundle.setLocation(Constant.roomsKey[0]);
                                } else {
                                    mSystemCardBundle = system;
                                    // Converts the stored '@' back to commas in the bundle itself.
                                    // The bundle keeps the commas and is saved that way unless a
                                    // new city is picked.
                                    if (mSystemCardBundle.getCity() != null && mSystemCardBundle.getCity().contains("@"))
                                        mSystemCardBundle.setCity(mSystemCardBundle.getCity().replace('@', ','));
                                }
                                toPage(1);
                            } else
                                MessageTools.showToastBlackBG(activity, getString(R.string.invalid_DID));

                        }
                    }
                });
                break;
            case 1:
                actionBarNormal.setTextRight(activity.getResources().getString(R.string.next));
                actionBarNormal.getTvRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(etSecurity.getText().toString()) == false) {
                            // The security code is stored exactly as typed, without trimming,
                            // unlike the identifier and the name.
                            mSystemCardBundle.setPwd(etSecurity.getText().toString());
                            toPage(2);
                        } else
                            MessageTools.showToastBlackBG(activity, getString(R.string.security_invalid));
                    }
                });
                break;
            case 2:
                actionBarNormal.setTextRight(activity.getResources().getString(R.string.save));
                actionBarNormal.getTvRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A name that is empty after trimming is rejected with a toast, and
                        // nothing is saved.
                        String name = etDeviceName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            MessageTools.showToastBlackBG(activity, getString(R.string.input_device_name));
                            return;
                        } else {
                            mSystemCardBundle.setName(name);
                        }

                        // Persists the bundle before navigating away, so the list screen opened
                        // below can read it.
                        SystemBundleHandler.getInstance().updateSystem(activity, mSystemCardBundle);
                        String saveLog = "Save Name="+mSystemCardBundle.getName()+", DID="+mSystemCardBundle.getDeviceDID()+
                                ", Loc="+mSystemCardBundle.getLocation()+", City="+mSystemCardBundle.getCity()+", Woeid="+mSystemCardBundle.getWoeid()+", time="+mSystemCardBundle.getAuthorizationTime();
                        mLog.d(TAG, "saveLog= "+saveLog);
                        View view = activity.getCurrentFocus();
                        if (view != null) {
                            mLog.d(TAG, "Hide Keyboard");
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Clears the fragment history before opening the list, so back does not
                        // return into this wizard.
                        MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                        MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false),true);
                    }
                });
                break;
        }
    }

    /**
     * Adds one tappable row per found identifier to systemListView. Whether the system is stored
     * is decided when the row is built, not when it is tapped. A tap loads the bundle and goes
     * straight to page 1 without the identifier check used on page 0. OnSearchFinish passes null
     * name and pwd, so a new system's row shows no name and its security page starts empty.
     */
    private void addSearchedDevBarView(String did, String name, String pwd) {
        LayoutInflater layoutInflater = LayoutTools.getInflater(activity);
        View v = layoutInflater.inflate(R.layout.add_system_bar, systemListView, false);
        SystemCardBundle system = SystemBundleHandler.getInstance().getSystem(getContext(), did);
        boolean isNewSystem = (system == null ? true : false);
        mLog.d(TAG, "addSearchedDevBarView(): " + did);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.d(TAG, "onClick(): addSearchedDevBarView DID= " + did + (isNewSystem ? " (New)" : " (Old)"));
                if (isNewSystem) {
                    mSystemCardBundle = new SystemCardBundle();
                    mSystemCardBundle.setName(name);
                    mSystemCardBundle.setDeviceDID(did);
                    mSystemCardBundle.setPwd(pwd);
                    mSystemCardBundle.setCity("");
                    mSystemCardBundle.setWoeid("");
                    mSystemCardBundle.setLocation(Constant.roomsKey[0]);
                } else
                    mSystemCardBundle = system;
                toPage(1);
            }
        });

        TextView tvDID = (TextView) v.findViewById(R.id.tvDID);
        // For a stored system, the row shows the saved identifier and name instead of the search
        // values.
        tvDID.setText((isNewSystem ? did : system.getDeviceDID()));

        TextView tt = (TextView) v.findViewById(R.id.t10);
        tt.setText(isNewSystem ? name : system.getName());

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) v.findViewById(R.id.t10), FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) v.findViewById(R.id.tvDID), FontMaster.FontType.LATO_REGULAR);
        systemListView.addView(v);
    }


    /**
     * The right-button callback is empty because the right action is set directly on the text view
     * in setActionbarRightClickListener.
     */
    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            if (viewList.size() == 1) {
                activity.onBackPressed();
            } else {
                backPage();
            }
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }

    /**
     * Loads the stored systems. The automatic search starts only if none are stored and no search
     * has run yet; otherwise the found-device rows are cleared. When called from OnSearchFinish,
     * searched is normally already set, so old rows are removed before the merged results are
     * added again.
     */
    private void inputHaveSystems() {
        sysList = SystemBundleHandler.getInstance().getSystemLists(activity);
        if ((sysList == null || sysList.size() == 0) && searched == false) {
            searched = true;
            startSearchDevices();
        } else
            systemListView.removeAllViews();
    }

    /**
     * On page 0 it clears the found-device rows and returns false. Otherwise it does what toPage
     * does for the previous page, but decrements currentPage before switching.
     */
    private boolean backPage() {
        mLog.d(TAG, "backPage(): " + (currentPage - 1));
        if (currentPage <= 0) {
            systemListView.removeAllViews();
            return false;
        } else {
            View view = activity.getCurrentFocus();
            if (view != null) {
                mLog.d(TAG, "Hide Keyboard");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            currentPage--;
            frameLayout.removeAllViews();
            frameLayout.addView(viewList.get(currentPage));

            setActionbarRightClickListener(currentPage);
            setupPageViews(currentPage);
            return true;
        }

    }

    /**
     * Shows a progress dialog and starts a gateway-only, default-vendor search, giving both the
     * dialog and startSearch the same value, 10. Each call creates a new DeviceFinder and assigns
     * it to finder.
     */
    public void startSearchDevices() {
        mLog.d(TAG, "startSearchDevices()");
        dialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.search),
                activity.getResources().getString(R.string.searching), 10);
        dialog.show();
        finder = new DeviceFinder(activity);
        finder.setFinder(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, VendorEnum.DEFAULT);
        finder.setOnDeviceSearchListener(mDeviceSearchListener);
        finder.startSearch(10);
    }

    /**
     * Receives search callbacks on mDeviceSearchListener, set in startSearchDevices.
     */
    private class DeviceSearchListener implements OnDeviceSearchListener {
        @Override
        public void OnSearchResult(List<JswDeviceSearchResult> deviceList) {
            mLog.d(TAG, "OnSearchResult()");

            //filter
            JswP2PDeviceModelEnum identifier = MainActivity.getAppInstance().getMaster().getModeMaster().isEngineering() ? null : JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY;
            // Invalid identifiers are gathered first and removed with one removeAll after the
            // loop, since removing inside the for-each would throw
            // ConcurrentModificationException.
            List<JswDeviceSearchResult> filteredDeviceList = new ArrayList<>();
            for (JswDeviceSearchResult device : deviceList) {
                if (!Tools.checkDidValid(device.getDeviceDid(), identifier)) {
                    filteredDeviceList.add(device);
                    mLog.d(TAG, "- filtering " + device.getDeviceDid());
                }
            }
            deviceList.removeAll(filteredDeviceList);

            // The first result list becomes the activity's cache as is; later results are merged
            // by identifier in updateList. The cache lives on the activity, so it outlives this
            // fragment.
            if (activity.deviceListCache.deviceList == null) {
                activity.deviceListCache.deviceList = deviceList;
            } else {
                updateList(activity.deviceListCache.deviceList, deviceList);
            }

        }

        @Override
        public void OnSearchFinish() {
            // Closes the progress dialog, then stops and drops the finder. If the cache is empty
            // nothing is listed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finder.stopSearch();
            finder = null;

            if (activity.deviceListCache.deviceList == null || activity.deviceListCache.deviceList.size() == 0)
                return;

            inputHaveSystems();

            // add result to list.
            for (JswDeviceSearchResult deviceSearchResult : activity.deviceListCache.deviceList) {
                addSearchedDevBarView(deviceSearchResult.getDeviceDid(), null, null);
            }
        }

        @Override
        public void OnSearchFailed(String s) {
            // A failure is only logged here.
            mLog.d(TAG, "OnSearchFailed() errMsg= " + s);
        }
    }

    /**
     * The index selects matching entries in the parallel arrays roomsKey, roomsIcon and roomsName.
     * The key goes into the bundle, and the icon and name are shown on page 2. An index outside
     * the arrays throws.
     */
    private class SelectIconListener implements SelectRoomIconFragment.ISelectIcon {
        @Override
        public void selectIcon(int index) {
            mLog.d(TAG, "selectIcon(), resourceIndex= " + index);
            mSystemCardBundle.setLocation(Constant.roomsKey[index]);
            imgIcon.setImageResource(Constant.roomsIcon[index]);
            tvRight.setText(Constant.roomsName[index]);
            tvTitle.setText(Constant.roomsName[index]);
        }

        @Override
        public SelectRoomIconFragment.RoomEnum getIconEnum() {
            return SelectRoomIconFragment.RoomEnum.NORMAL;
        }
    }

    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // The re-search icon and its surrounding layout both start a new search.
                // layoutIdentifier shares this listener but falls through to default and does
                // nothing.
                case R.id.reSearch:
                case R.id.researchLayout:
                    startSearchDevices();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Appends each entry of list02 whose identifier is not yet in list01, keeping list01's order;
     * [A,B] merged with [B,C] gives [A,B,C]. Because list01 grows during the loop, a repeat of C
     * inside list02 is added only once. The cost is the product of the two sizes.
     */
    private void updateList(List<JswDeviceSearchResult> list01, List<JswDeviceSearchResult> list02) {
        boolean isExist;
        for (int i = 0; i < list02.size(); i++) {
            isExist = false;
            for (int j = 0; j < list01.size(); j++) {
                if (list01.get(j).getDeviceDid().equals(list02.get(i).getDeviceDid())) {
                    isExist = true;
                    break;
                }
            }
            if (isExist == false)
                list01.add(list02.get(i));
        }
    }
}
