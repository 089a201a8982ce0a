/*
 * Runs the main screen shown once a gateway system is open. It has a title strip, a pager whose
 * pages depend on the gateway's arm type and the remote-mode PIN setting, a bottom bar, and a sub
 * container that slides full-screen panels (settings, alarm) over the main layout. Each resume
 * posts a runnable that requests gateway properties, attaches alarm and command listeners, and
 * fetches zones, arm state and camera connections. The properties reply then chains delayed
 * city-info requests (which start the weather updater), inevitability-status requests and a
 * firmware-version prompt. All delayed work goes through one Handler, and per-instance flags keep
 * the name sync and the firmware prompt from repeating until onStop or onDestroy resets them.
 */
package valrario.abus.com.valrario.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.ifaces.OnGatewayCityInfoListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;
import com.p2p.pppp_api.JswGatewayCityInfo;

import java.util.ArrayList;

import valrario.abus.com.valrario.CommonUtilities;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.alarm.AlarmFragment;
import valrario.abus.com.valrario.basic.BasicAnimationListener;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.bottom_settings.BottomSettingMainFragment;
import valrario.abus.com.valrario.camera.CameraFragment;
import valrario.abus.com.valrario.events.EventsFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.login.AppPin;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.weather.WeatherUpdater;
import valrario.abus.com.valrario.weather.YQLAgent;
import valrario.abus.com.valrario.system.Keys;

public class MainFragment extends BasicFragment {

    /**
     * Shared current instance. It is set by getInstance and again by init, and cleared in
     * onDestroy, so a getInstance call after destruction builds a fresh object.
     */
    static MainFragment fragment;

    /**
     * The inevitability prompt last shown. It is kept so InevitabilityDialogRunnable does not
     * stack a second prompt while one is visible, and so dismissInevitabilityDialog can close it.
     */
    private AlertDialog inevitabilityDialog = null;

    /**
     * Created lazily by startUpdateWeather, stopped in onPause and stopped again before each
     * restart.
     */
    public WeatherUpdater weatherUpdater;

    /**
     * Version and name taken from the first properties reply after notifyFirmwareUpdateFlag was
     * cleared. ShowFirmwareUpdateDialogRunnable compares this version with its required minimum.
     */
    private int gatewayFWVersion;
    private String gatewayName;

    private MLog mLog = new MLog(true, true);
    /**
     * Adds the identity hash to the class name so log lines from separate instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private LinearLayout listTop;

    private TextView tvTitle;

    /**
     * Left margin in pixels given to every title after the first in setListTop.
     * getTopbarTextsWidth adds the same amount per title, so the scroll offsets match the real
     * positions.
     */
    private final int topbarTextMargin = 24;

    /**
     * Opacity of the selected title; updateTopTextSelect gives every other title ALPHA_NON_SELECT.
     */
    private final float ALPHA_SELECTED = 1;
    private final float ALPHA_NON_SELECT = 0.3f;

    private RelativeLayout layoutMain;

    HorizontalScrollView topbarScroll;

    BottomSettingMainFragment bottomSettingMainFragment;

    /**
     * Set once a properties reply has recorded version and name for the firmware check. onStop
     * clears it again if the check has not run yet, so the next reply re-queues the check.
     */
    private boolean notifyFirmwareUpdateFlag = false;
    /**
     * Set when ShowFirmwareUpdateDialogRunnable actually runs, whether or not it shows a dialog.
     * After that, onStop no longer clears notifyFirmwareUpdateFlag.
     */
    private boolean firmwareCheckDone = false;
    /**
     * Guards the one-time name sync in onGatewayProp. It is set before the sync writes to the
     * gateway, so the re-read triggered by onSetGatewayPropSuccess does not sync again. onDestroy
     * clears it.
     */
    private boolean isSyncGWNameAndCityLocation = false;



    public enum TopColorEnum {
        BLUE, GRAY, YELLOW;
    }

    TopbarAdapter topBarAdapter;


    /**
     * Applied by onFragmentPageSelected on every page change. While it is null, setTopBarColor
     * returns early and the bar keeps its current color.
     */
    public static TopColorEnum showTopColor;

    // ------------------- Layout variables -----------------//
    BottomBarMain bottomBar;
    MainFragmentPager fragmentPager;
    private FrameLayout fragmentMainSubContainer;

    // ---------- Listener ------------ //
    private GatewayCityInfoListener mGatewayCityInfoListener = new GatewayCityInfoListener();
    private GatewayAlarmListener mGatewayAlarmListener = new GatewayAlarmListener();
    private GatewayPropListener mGatewayPropListener = new GatewayPropListener();

    private OnClickListener mOnClickListener = new OnClickListener();
    private MainFragmentPagerListener mMainFragmentPagerListener = new MainFragmentPagerListener();
    private SubFragmentListener mSubFragmentListener = new SubFragmentListener();
    private BottomBarSettingListener mBottomBarSettingListener = new BottomBarSettingListener();
    private GatewayListener mGatewayListener = new GatewayListener();

    /**
     * Codes returned by getMode and stored in mode. resetScroller rebuilds only when the two
     * differ, so the starting value of -1 never matches and always forces a rebuild.
     */
    private static int MODE_NORMAL = 3;
    private static int MODE_MAINTAIN = 4;
    private static int MODE_REMOTE = 2;
    private static int MODE_TEST = 1;

    // ----------- Runnable ----------- //
    private final MainFragmentRunnable mMainFragmentRunnable = new MainFragmentRunnable();
    private final ShowFirmwareUpdateDialogRunnable mShowFirmwareUpdateDialogRunnable = new ShowFirmwareUpdateDialogRunnable();
    private final ShowEmailVerifyNotifiedDialogRunnable mShowEmailVerifyNotifiedDialogRunnable = new ShowEmailVerifyNotifiedDialogRunnable();
    private final FetchGWCityLaAndLonAndWoeidRunnable mFetchGWCityInfoRunnable = new FetchGWCityLaAndLonAndWoeidRunnable();
    private final GetInevitabilityRunnable mGetInevitabilityRunnable = new GetInevitabilityRunnable();
    private final InevitabilityDialogRunnable mInevitabilityDialogRunnable = new InevitabilityDialogRunnable();

    /**
     * -1 until resetScroller first builds the pager; init sets it back to -1.
     */
    int mode = -1;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and every runnable
     * below runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Arm type that the inevitability prompt's positive button sends. It is read at click time, so
     * a later showUpInevitabilityDialog call changes what an already open prompt does. Any value
     * other than 1 or 2 makes the button do nothing.
     */
    private int inevitabilityType = 0;

    public MainFragment() {
        mLog.d(TAG, "Constructor, notifyFirmwareUpdateFlag= " + notifyFirmwareUpdateFlag);
    }

    /**
     * Returns the shared instance and creates one only when none is registered. Because init
     * overwrites the field, the result is whichever instance initialized most recently.
     */
    public static MainFragment getInstance() {
        if (fragment == null) {
            fragment = new MainFragment();
        }
        return fragment;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        // Registers this instance as the shared one. It also resets mode so the first
        // resetScroller after a re-init rebuilds even if the old mode matched.
        fragment = this;
        mode = -1;
    }

    @Override
    protected void initLayout(View v) {
        mLog.d(TAG, "initLayout()");
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        layoutMain = (RelativeLayout) v.findViewById(R.id.layoutMain);
        topbarScroll = (HorizontalScrollView) v.findViewById(R.id.scroll);
        listTop = (LinearLayout) v.findViewById(R.id.listTop);
        bottomBar = (BottomBarMain) v.findViewById(R.id.bottomBar);
        fragmentPager = (MainFragmentPager) v.findViewById(R.id.fragmentPager);
        fragmentMainSubContainer = (FrameLayout) v.findViewById(R.id.fragmentMainSubContainer);
        // The strip starts gray (light-blue resources) until a page selection applies
        // showTopColor.
        setTopBarColor(TopColorEnum.GRAY);
    }

    /**
     * Determines the mode the main fragment should currently show.
     */
    private int getMode() {
        // Checks run in priority order: test arm type beats the remote-mode PIN setting, which
        // beats maintain, and everything else counts as normal. For example, remote mode on while
        // the gateway is in maintain state gives MODE_REMOTE.
        if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.TEST) {
            return MODE_TEST;
        } else if (isRemoteMode()) {
            return MODE_REMOTE;
        } else if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.MAINTAIN) {
            return MODE_MAINTAIN;
        } else {
            return MODE_NORMAL;
        }
    }

    /**
     * Rebuilds the titles and pager only when the computed mode differs from the stored one, so
     * repeated calls in an unchanged state keep the current page. Test, remote and maintain each
     * get a one-entry list with the title strip hidden. Normal mode uses the whole main_top_list
     * array with the strip shown. The branch tests repeat getMode's order, so mode ends up equal
     * to now_mode.
     */
    public void resetScroller() {
        mLog.d(TAG, "resetScroller(), Get Mode= " + getMode() + ", Current Mode= "
                + mode);

        int now_mode = getMode();
        if (now_mode == mode) {
            return;
        } else {
            if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.TEST) {
                tvTitle.setText(activity.getResources().getString(R.string.test_mode));
                // A one-entry list that takes the place of the full title array in setListTop and
                // TopbarAdapter below.
                topList = new String[1];
                topList[0] = " XXX Test";
                if (topbarScroll != null) {
                    topbarScroll.setVisibility(View.INVISIBLE);
                }
                mode = MODE_TEST;
            } else {
                if (isRemoteMode()) {
                    tvTitle.setText(activity.getResources().getString(R.string.remote_mode));
                    topList = new String[1];
                    topList[0] = "XXX Remote";
                    if (topbarScroll != null) {
                        topbarScroll.setVisibility(View.INVISIBLE);
                    }
                    mode = MODE_REMOTE;
                } else {
                    if (DeviceMaster.gatewayMaster.getGWArmType() == DeviceArmTypeEnum.MAINTAIN) {
                        // Maintain mode titles the screen with the first entry of the normal title
                        // array.
                        String[] maintains = getResources().getStringArray(R.array.main_top_list);
                        tvTitle.setText(maintains[0]);
                        topList = new String[1];
                        topList[0] = "XXX MainTain";
                        if (topbarScroll != null) {
                            topbarScroll.setVisibility(View.INVISIBLE);
                        }
                        mode = MODE_MAINTAIN;
                    } else {
                        if (topbarScroll != null) {
                            topbarScroll.setVisibility(View.VISIBLE);
                        }
                        topList = getResources().getStringArray(R.array.main_top_list);
                        mode = MODE_NORMAL;
                    }
                }
            }

            // Pages from the previous mode are removed before the new adapter is set, so no old
            // views linger in the pager.
            fragmentPager.removeAllViews();
            fragmentPager.clearDisappearingChildren();

            // Titles must be rebuilt before the pager listener is attached and page 0 is selected,
            // because onFragmentPageSelected reads topbarTexts.
            setListTop();
            topBarAdapter = new TopbarAdapter(activity, topList);
            fragmentPager.setAdapter(topBarAdapter);
            fragmentPager.setMainPagerListener(mMainFragmentPagerListener);
            // Every rebuild starts again at the first page.
            fragmentPager.setCurrentItem(0);
        }
    }

    /**
     * Sets both the strip background and the activity's status bar color. Null is ignored.
     * initLayout must have run first, because topbarScroll is used here without a check.
     */
    public void setTopBarColor(TopColorEnum topBarColor) {
        mLog.v(TAG, "setTopBarColor(), topBarColor= " + topBarColor);
        if (topBarColor == null) {
            return;
        }
        switch (topBarColor) {
            case BLUE:
                topbarScroll.setBackgroundResource(R.drawable.topbar_blue);
                activity.setStatusBarColor(activity.getResources().getColor(R.color.topBlueTop));
                break;
            case GRAY:
                topbarScroll.setBackgroundResource(R.drawable.topbar_light_blue);
                activity.setStatusBarColor(activity.getResources().getColor(R.color.topLightBlutTop));
                break;
            case YELLOW:
                topbarScroll.setBackgroundResource(R.drawable.topbar_yellow);
                activity.setStatusBarColor(activity.getResources().getColor(R.color.topYellowTop));
                break;
        }
    }

    /**
     * Current titles, one per title view built by setListTop, and the list handed to
     * TopbarAdapter.
     */
    String[] topList;

    //翻頁用text
    private int getTopbarTextsWidth(int position) {
        // Returns the scroll offset for a page: the widths of all earlier titles plus one margin
        // each. For example, title widths 100 and 80 give 100+24+80+24 = 228 for position 2.
        // Widths are 0 before layout, and position must not exceed topbarTexts.size().
        int total = 0;
        for (int i = 0; i < position; i++) {
            total = total + topbarTexts.get(i).getWidth() + topbarTextMargin;
        }
        return total;
    }

    /**
     * Title views in index order, replaced as a whole by every setListTop call.
     */
    ArrayList<TopListText> topbarTexts;

    /**
     * Inflates one title per topList entry into listTop. Each title's index equals its position,
     * so a click maps straight to a pager page. Every title gets the light font and the shared
     * click listener.
     */
    private void setListTop() {
        topbarTexts = new ArrayList<TopListText>();
        listTop.removeAllViews();
        for (int i = 0; i < topList.length; i++) {
            View v;
            v = LayoutTools.getInflater(activity).inflate(R.layout.list_top_main_fragment, listTop, false);
            TopListText tv = (TopListText) v.findViewById(R.id.tvTitle);
            tv.setIndex(i);
            tv.setText(topList[i]);
            tv.setOnClickListener(mOnClickListener);
            MainActivity.getAppInstance().getMaster().getFontMaster()
                    .setFont(tv, FontMaster.FontType.LATO_LIGHT);
            // The first title has no left margin, which matches getTopbarTextsWidth returning 0
            // for position 0.
            if (i != 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                lp.setMargins(topbarTextMargin, 0, 0, 0);
                tv.requestLayout();
            }
            listTop.addView(v);
            topbarTexts.add(tv);
        }
        // Highlights the first title to match the pager's setCurrentItem(0) in resetScroller.
        updateTopTextSelect(0);
    }

    /**
     * To get the state remote mode. True is remote mode, false is normal mode.
     */
    private boolean isRemoteMode() {
        // Reads the setting from a new AppPin on each call. Before the fragment has an activity,
        // it reports false, so getMode then falls through to test, maintain or normal.
        if (activity != null) {
            AppPin appPin = new AppPin(activity);
            return appPin.isRemoteMode();
        } else {
            return false;
        }
    }

    public SubFragmentListener getSubFragmentListener() {
        return mSubFragmentListener;
    }

    /**
     * Gives full opacity to the title whose index equals position and dims the rest. A position
     * with no matching title leaves every title dimmed.
     */
    public void updateTopTextSelect(int position) {
        for (TopListText tv : topbarTexts) {
            if (tv.getIndex() == position) {
                tv.setAlpha(ALPHA_SELECTED);
            } else {
                tv.setAlpha(ALPHA_NON_SELECT);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The id check guards the cast to TopListText. A click moves the pager and highlights
            // the title directly instead of waiting for the page callback.
            if (v.getId() == R.id.tvTitle) {
                int position = ((TopListText) v).getIndex();
                fragmentPager.setCurrentItem(position);
                updateTopTextSelect(position);
            }
        }
    }

    private class MainFragmentPagerListener implements MainFragmentPager.OnMainPagerListener {

        @Override
        public void onFragmentPageSelected(int position) {
            // Scrolls the strip so the selected title's left edge sits at the start of the visible
            // area.
            topbarScroll.smoothScrollTo(getTopbarTextsWidth(position), 0);
            updateTopTextSelect(position);
            setTopBarColor(showTopColor);

            String eventClass = EventsFragment.class.getSimpleName();
            mLog.d(TAG, "onFragmentPageSelected(), position= " + position);
            // The bottom bar's event button is shown only when the page's fragment has the same
            // simple class name as EventsFragment.
            if (topBarAdapter.getFragment(position).getClass().getSimpleName().equals(eventClass)) {
                bottomBar.setEventButtonVisible(true);
            } else {
                bottomBar.setEventButtonVisible(false);
            }

            // Camera pages lay themselves out again each time they are selected.
            if (topBarAdapter.getFragment(position) instanceof CameraFragment) {
                ((CameraFragment) topBarAdapter.getFragment(position)).setCameraLayout();
            }

        }
    }

    private class BottomBarSettingListener implements BottomBarMain.IBottomBarSetting {

        @Override
        public boolean onBottomBarSettingClick() {
            // A new settings fragment is built on every tap and kept in the field so onBackPressed
            // can step back through its pages. It slides up from one screen height below to its
            // resting place.
            bottomSettingMainFragment = new BottomSettingMainFragment();
            bottomSettingMainFragment.setSubFragmentListener(mSubFragmentListener);
            mSubFragmentListener.fadeInSubContainer(bottomSettingMainFragment, 0, 0, ScreenSizeDetector
                    .getInstance(activity).getScreenHeight(), 0);
            return true;
        }
    }

    /**
     * Handed to sub-fragments so they can slide themselves into and out of the sub container and
     * report results as a bundle.
     */
    public class SubFragmentListener implements SubFragment.SubFragmentInterface {
        @Override
        public void fadeInSubContainer(BasicFragment subFragment, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            mLog.d(TAG, "fadeIn(), fragment= " + subFragment);
            // replace swaps out any earlier panel. commitAllowingStateLoss lets the transaction go
            // through even after the activity saved its state, but such a commit is not restored
            // with that state.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(fragmentMainSubContainer.getId(), subFragment)
                    .commitAllowingStateLoss();
            TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            animation.setDuration(200);
            animation.setRepeatCount(0);
            fragmentMainSubContainer.setAnimation(animation);
            animation.setAnimationListener(new BasicAnimationListener() {
                // The main layout is hidden only after the 200 ms slide ends, so it stays visible
                // behind the incoming panel.
                public void onAnimationEnd(Animation animation) {
                    // hidden
                    layoutMain.setVisibility(View.GONE);
                }
            });
            animation.startNow();
            fragmentMainSubContainer.setVisibility(View.VISIBLE);

        }

        @Override
        public void fadeOutSubContainer(BasicFragment subFragment, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            mLog.d(this, "FadeOut(), fragment = " + subFragment);
            TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            animation.setDuration(200);
            animation.setRepeatCount(0);
            fragmentMainSubContainer.setAnimation(animation);
            animation.setAnimationListener(new BasicAnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // visible
                    layoutMain.setVisibility(View.VISIBLE);
                }
            });

            animation.startNow();
            fragmentMainSubContainer.setVisibility(View.GONE);
        }

        @Override
        public void subFragmentBundle(Bundle bundle) {

            // A non-null bundle is required. Only the value 153 under the "subfragment" key is
            // acted on: fragment history is cleared and the system selection screen replaces this
            // one, receiving the same bundle through its static field.
            if (bundle.getInt("subfragment") == 153) {
                mLog.v(TAG, "VALUE_LOG_OUT");
                MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                // logout, replace select system fragment
                SelectSystemFragment.bundle = bundle;
                MainActivity.getAppInstance().getMaster().getFragmentMaster()
                        .replaceFragment(SelectSystemFragment.getInstance(false), true);
            }
        }

    }

    public BottomBarMain getBottomBar() {
        return bottomBar;
    }

    /**
     * Remove-then-post keeps a single startup pass queued even if resume happens twice quickly.
     * The pass runs after the current message instead of inside onResume.
     */
    public void onResume() {
        super.onResume();
        mHandler.removeCallbacks(mMainFragmentRunnable);
        mHandler.post(mMainFragmentRunnable);
    }

    private class GatewayAlarmListener implements GatewayMaster.IAlarmListener {
        @Override
        public void alarm() {
            mLog.d(TAG, "Alarm()");
            if (isAlarmFlag) {
                return;
            }
            if (DeviceMaster.gatewayMaster.getGWArmType() != DeviceArmTypeEnum.TEST &&
                    DeviceMaster.gatewayMaster.getGWArmType() != DeviceArmTypeEnum.TEST) {
                // The alarm panel slides up from the bottom, the same way the settings panel does.
                AlarmFragment alarmFragment = new AlarmFragment();
                alarmFragment.setSubFragmentListener(mSubFragmentListener);
                mSubFragmentListener.fadeInSubContainer(alarmFragment, 0, 0, ScreenSizeDetector.getInstance(activity)
                        .getScreenHeight(), 0);
                isAlarmFlag = true;
            }
        }

        @Override
        public void disAlarm() {
            mLog.d(TAG, "DisAlarm() ");
            isAlarmFlag = false;
        }

    }

    private class GatewayCityInfoListener implements OnGatewayCityInfoListener {

        @Override
        public void onGatewayCityLaAndLongAndWoeid(JswGatewayCityInfo cityInfo) {
            mLog.i(TAG, "1. onGatewayCityLaAndLongAndWoeid(), info.getWoeid()= " + cityInfo.getWoeid()
                    + ", info.getLatitude= " + cityInfo.getLatitude() + ", info.getLongitude()= " + cityInfo.getLongitude());

            SystemCardBundle bundle = SystemBundleHandler.getInstance()
                    .getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
            if (bundle != null) {
                bundle.setGwCityInfo(cityInfo);
                SystemBundleHandler.getInstance().updateSystem(activity, bundle);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startUpdateWeather();
                }
            });

        }

    }

    /**
     * Detaches the alarm listener so alarms do not open panels while paused; MainFragmentRunnable
     * attaches it again on the next resume. Weather updates stop until the next city-info reply
     * calls startUpdateWeather.
     */
    public void onPause() {
        if (Tools.getInstance().gatewayMasterCheck()) {
            mLog.v(TAG, "onPause listener (null)");
            DeviceMaster.gatewayMaster.setiAlarmListener(null);
        }
        super.onPause();
        if (weatherUpdater != null) {
            weatherUpdater.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Delayed city and inevitability requests and queued dialogs are dropped when the
        // fragment stops. A firmware check not yet run is queued again by the next props response.
        mHandler.removeCallbacks(mFetchGWCityInfoRunnable);
        mHandler.removeCallbacks(mGetInevitabilityRunnable);
        mHandler.removeCallbacks(mShowFirmwareUpdateDialogRunnable);
        mHandler.removeCallbacks(mInevitabilityDialogRunnable);
        if (!firmwareCheckDone) {
            notifyFirmwareUpdateFlag = false;
        }
    }

    /**
     * Clears the pager and its fragments and drops the shared instance. When a gateway master
     * exists, it also removes the sunset/sunrise callback, allows the name sync again and asks the
     * gateway to disconnect. super is called last.
     */
    @Override
    public void onDestroy() {
        if (fragmentPager != null) {
            fragmentPager.removeAllViews();
            fragmentPager.clearDisappearingChildren();
        }
        if (topBarAdapter != null) {
            topBarAdapter.clearFragments();
        }
        fragment = null;

        if (Tools.getInstance().gatewayMasterCheck()) {
            YQLAgent.getInstance().setOnUpdateJswSunsetAndSunriseTimeZone(null);
            isSyncGWNameAndCityLocation = false;
            DeviceMaster.gatewayMaster.requestToDisconnect();
        }

        super.onDestroy();
    }

    /**
     * The startup pass posted by onResume, done only when the proxy check passes. It requests
     * properties, whose reply drives the later chain of delayed requests. It then attaches the
     * alarm, bottom-bar and command listeners, fetches zones and arm state, starts camera
     * auto-connect, and queues the email notice when it has not been acknowledged.
     */
    private class MainFragmentRunnable implements Runnable {

        @Override
        public void run() {

            if (Tools.getInstance().gatewayProxyCheck()) {
                mLog.d(TAG, "MainFragmentRunnable()");
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
                }
                DeviceMaster.gatewayMaster.setiAlarmListener(mGatewayAlarmListener);
                bottomBar.setiBottomBar(mBottomBarSettingListener);
                // Get and update zone list.
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
                }
                DeviceMaster.gatewayMaster.fetchArmState();
                DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);


                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    DeviceMaster.gatewayMaster.getGateway().startAutoConnectCamera();
                }

                DeviceMaster.gatewayMaster.setIGatewayListener(mGatewayListener);

                // The email notice comes first. Until it is acknowledged, onGatewayProp does not
                // queue the firmware prompt; the notice's OK button queues it instead.
                if (!CommonUtilities.getInstance().isEmailVerifyNotified()) {
                    mHandler.removeCallbacks(mShowEmailVerifyNotifiedDialogRunnable);
                    mHandler.post(mShowEmailVerifyNotifiedDialogRunnable);
                }
            }
        }

    }

    private class GatewayPropListener implements OnGatewayPropListener {

        @Override
        public void onGatewayProp(JswGatewayInfo info) {
            mLog.d(TAG, "onGatewayProp(), isSyncGWNameAndCityLocation= " + isSyncGWNameAndCityLocation);
            // Stores the reply on the gateway master before anything below reads or changes it.
            DeviceMaster.gatewayMaster.setJswGatewayInfo(info);

            if (Tools.getInstance().gatewayMasterCheck()) {
                // Runs once until onDestroy. If the reported name equals the fixed string checked
                // here or the app name, the locally saved card name replaces it and is written
                // back to the gateway. Otherwise the gateway's own name is copied into the card.
                // When no card exists, the flag is still set and nothing is synced.
                if (!isSyncGWNameAndCityLocation) {
                    isSyncGWNameAndCityLocation = true;
                    SystemCardBundle bundle = SystemBundleHandler.getInstance()
                            .getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
                    if (bundle != null) {
                        if (info.getName().equals("13572468") ||
                                info.getName().equals(getResources().getText(R.string.app_name))) {

                            info.setName(bundle.getName());
                        }
                        DeviceMaster.gatewayMaster.getGateway().setGatewayProp(info);
                        updateGatewayBundle(info);
                    }
                }
            }
            // Every reply re-arms a 200 ms city fetch, so a burst of replies leads to one fetch.
            mHandler.removeCallbacks(mFetchGWCityInfoRunnable);
            mHandler.postDelayed(mFetchGWCityInfoRunnable, 200);

            // When the reply says the timezone was never changed, the app's timezone and time are
            // pushed to the gateway.
            if (!info.isTimezoneChanged()) {
                mLog.w(TAG, "Timezone not set");
                if (Tools.getInstance().gatewayMasterCheck()) {
                    DeviceMaster.gatewayMaster.setTimezoneAndTime();
                }
            }

            // The first reply after a reset records version and name. The firmware prompt is
            // queued 1 s later only when the email notice was already acknowledged; otherwise the
            // notice's OK button posts it.
            if (!notifyFirmwareUpdateFlag) {
                notifyFirmwareUpdateFlag = true;
                mLog.d(TAG, "GatewayInfo Ver= " + (int) info.getVersion());
                gatewayFWVersion = info.getVersion();

                mLog.d(TAG, "GatewayInfo name= " + info.getName());
                gatewayName = info.getName();
                if (CommonUtilities.getInstance().isEmailVerifyNotified()) {
                    mHandler.removeCallbacks(mShowFirmwareUpdateDialogRunnable);
                    mHandler.postDelayed(mShowFirmwareUpdateDialogRunnable, 1000);
                }
            }


            // Inevitability status is re-requested 200 ms after every reply, using the same
            // debounce as the city fetch.
            mHandler.removeCallbacks(mGetInevitabilityRunnable);
            mHandler.postDelayed(mGetInevitabilityRunnable, 200);
        }

        @Override
        public void onGatewayPropOther(JswGatewayOtherInfo otherInfo) {
            DeviceMaster.gatewayMaster.setJswGatewayOtherInfo(otherInfo);
        }

        @Override
        public void onGatewayPropFail(GeneralResultEnum result) {

        }

        @Override
        public void onSetGatewayPropSuccess() {
            // After a successful write, the properties are read again so the stored info reflects
            // the change. That reply re-enters onGatewayProp, where isSyncGWNameAndCityLocation
            // stops the name sync from repeating.
            mLog.v(TAG, "onSetGatewayPropSuccess()");
            // Retry to get gateway prop.
            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
            }
        }

        @Override
        public void onSetGatewayPropFail(GeneralResultEnum result) {
        }

    }

    /**
     * Needs the gateway's other info to know the model. The required minimum starts at 240 and is
     * 510 for the model named below; a recorded version below the minimum shows a prompt whose
     * confirm button only closes it. For example, version 300 passes with 240 but is prompted with
     * 510.
     */
    private final class ShowFirmwareUpdateDialogRunnable implements Runnable {

        @Override
        public void run() {
            if (DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getGateway() == null) {
                return;
            }
            // Set before the comparison, so onStop keeps notifyFirmwareUpdateFlag even when no
            // prompt is shown.
            firmwareCheckDone = true;

            int fwVersion = 240;

            // fetch model
            JswGatewayOtherInfo jswGatewayOtherInfo = DeviceMaster.gatewayMaster.getJswGatewayOtherInfo();
            if (jswGatewayOtherInfo != null) {
                if ("GW-R5".equals(jswGatewayOtherInfo.getModel())) {
                    fwVersion = 510;
                }
            }


            if (fwVersion > gatewayFWVersion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.info_need_update_fw));
                builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }

        }
    }

    private final class ShowEmailVerifyNotifiedDialogRunnable implements Runnable {

        @Override
        public void run() {
            // Shown only while the proxy check passes; if the check fails, the notice waits for
            // the next startup pass.
            if (Tools.getInstance().gatewayProxyCheck()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.info_email_verify_notified_message));
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the notice acknowledged so MainFragmentRunnable does not show it
                        // again, then runs the firmware check, or leaves it to onGatewayProp when
                        // no props have arrived yet. The dialog is not cancelable, so this OK is
                        // the only way out and the check is never skipped.
                        CommonUtilities.getInstance().setEmailVerifyNotified("true");
                        if (notifyFirmwareUpdateFlag) {
                            mHandler.removeCallbacks(mShowFirmwareUpdateDialogRunnable);
                            mHandler.post(mShowFirmwareUpdateDialogRunnable);
                        }
                    }
                });
                builder.setCancelable(false);
                builder.show();

            }
        }
    }

    private final class FetchGWCityLaAndLonAndWoeidRunnable implements Runnable {

        @Override
        public void run() {
            // The reply arrives in GatewayCityInfoListener, which stores the city and restarts
            // weather updates.
            if (Tools.getInstance().gatewayProxyCheck()) {

                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    DeviceMaster.gatewayMaster.getGateway().fetchCityInfo(mGatewayCityInfoListener);
                }
            }
        }

    }

    /**
     * Copies the gateway's name into the stored system card for its did, only when the proxy check
     * passes and a card exists.
     */
    private void updateGatewayBundle(JswGatewayInfo info) {
        if (Tools.getInstance().gatewayProxyCheck()) {
            SystemCardBundle bundle = SystemBundleHandler.getInstance()
                    .getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
            if (bundle != null) {
                bundle.setName(info.getName());
                SystemBundleHandler.getInstance().updateSystem(activity, bundle);
            }
        }
    }

    private class GatewayListener implements GatewayMaster.IGatewayListener {

        @Override
        public void onCmdSuccess(GatewayCmdEnum cmd) {
            // Only a successful exit-delay change triggers a properties re-read; every other
            // command is ignored here.
            switch (cmd) {
                case SET_EXITDELAY:
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private final class InevitabilityDialogRunnable implements Runnable {
        @Override
        public void run() {
            if (Tools.getInstance().gatewayProxyCheck()) {
                // At most one prompt is visible at a time. A repeated request while one is open
                // only changes inevitabilityType, which that open prompt reads when its button is
                // pressed.
                if (inevitabilityDialog == null || !inevitabilityDialog.isShowing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(activity.getResources().getString(R.string.info_inevitability_dialog_message));
                    dialog.setPositiveButton(getString(R.string.info_inevitability_dialog_arm_anyway), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 1 = arm, 2 = partial arm
                            switch (inevitabilityType) {
                                case 1:
                                    DeviceMaster.gatewayMaster.getGateway().inevitabilityArmAnyway(DeviceArmTypeEnum.ARM);
                                    break;
                                case 2:
                                    DeviceMaster.gatewayMaster.getGateway().inevitabilityArmAnyway(DeviceArmTypeEnum.PARTARM);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    dialog.setNegativeButton(getString(R.string.info_inevitability_dialog_abort), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                                DeviceMaster.gatewayMaster.getGateway().abortInevitability();
                            }

                        }
                    });
                    // Not cancelable, so the user must choose arm anyway or abort.
                    dialog.setCancelable(false);
                    inevitabilityDialog = dialog.show();
                }
            }
        }
    }

    private final class GetInevitabilityRunnable implements Runnable {
        @Override
        public void run() {
            // Only sends the status request; nothing in this runnable handles the reply.
            if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                DeviceMaster.gatewayMaster.getGateway().getInevitabilityStatus();
            }
        }
    }

    public void showUpInevitabilityDialog(int type, int responseCode) {
        // Records the arm type, then queues the prompt on the handler's thread. Repeated calls
        // before it runs collapse into one showing.
        inevitabilityType = type;
        mHandler.removeCallbacks(mInevitabilityDialogRunnable);
        mHandler.post(mInevitabilityDialogRunnable);
    }

    public void dismissInevitabilityDialog() {
        // Also cancels a queued show, so a dismiss that follows a show request right away keeps
        // the prompt from appearing.
        mHandler.removeCallbacks(mInevitabilityDialogRunnable);

        if (inevitabilityDialog != null && inevitabilityDialog.isShowing()) {
            inevitabilityDialog.dismiss();
        }
    }

    public void startUpdateWeather() {
        mLog.d(TAG, "startUpdateWeather()");
        // Creates the updater once and otherwise stops the running one before restarting it. It
        // restarts only when a stored system card exists for the gateway; without one, the updater
        // stays stopped. Weather results go to the bottom bar.
        if (weatherUpdater == null) {
            weatherUpdater = new WeatherUpdater(getContext());
        } else {
            weatherUpdater.stop();
        }
        if (Tools.getInstance().gatewayProxyCheck()) {
            SystemCardBundle bundle = null;
            if ((DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)) {
                bundle = SystemBundleHandler.getInstance()
                        .getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
            }
            if (bundle != null) {
                weatherUpdater.setUiUpdateListener(bottomBar);
                weatherUpdater.start();
            }

        }
    }

    @Override
    public boolean onBackPressed() {

        // While the alarm panel is up, back is consumed and nothing else happens.
        if (isAlarmFlag) {
            return true;
        }
        mLog.v(TAG, "onBackPressed()");
        // With a panel open, the mode is rechecked in case it changed, and the static listener is
        // notified. If the settings panel has more than one page, back steps one page back. At its
        // root page, back queues a city refresh 200 ms later and slides the panel down.
        if (fragmentMainSubContainer.getVisibility() == View.VISIBLE) {
            resetScroller();
            mLog.d(TAG, "fragmentMainSubContainer is visible");
            if (iFragmentListener != null) {
                iFragmentListener.onBackPress();
            }

            if (bottomSettingMainFragment != null && bottomSettingMainFragment.pageList.size() > 1) {
                mLog.d(TAG, "will back page");
                bottomSettingMainFragment.backPage();
                return true;
            } else if (bottomSettingMainFragment != null && bottomSettingMainFragment.pageList.size() == 1) {
                mHandler.removeCallbacks(mFetchGWCityInfoRunnable);
                mHandler.postDelayed(mFetchGWCityInfoRunnable, 200);
            }
            mSubFragmentListener.fadeOutSubContainer(null, 0, 0, 0, ScreenSizeDetector
                    .getInstance(activity).getScreenHeight());
            return true;

        } else {
            // With no panel open, the system selection screen is given a logout bundle, and false
            // lets the caller perform the default back handling.
            Bundle b = new Bundle();
            b.putInt("subfragment", Keys.VALUE_LOG_OUT_NOT_DIS_AUTO);
            SelectSystemFragment.bundle = b;
            return false;
        }
    }

    public static boolean CHANGE_REMOTE_MODE = false;
    /**
     * Static, so one registered listener is shared by every instance; the instance setter below
     * writes the static field.
     */
    static private IFragmentListener iFragmentListener;

    /**
     * Static alarm-panel flag, set by alarm() and cleared only by disAlarm().
     */
    public static boolean isAlarmFlag;


    public interface IFragmentListener {
        void onBackPress();
    }

    public void setiFragmentListener(IFragmentListener iFragmentListener) {
        MainFragment.iFragmentListener = iFragmentListener;
    }


}
