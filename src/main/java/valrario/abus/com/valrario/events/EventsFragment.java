/*
 * Shows the gateway's event history in a pull-to-refresh list, and lets the user filter it by
 * date, export it as a text file, and play back or download camera clips. Every load goes through
 * refreshEventList, which reposts one shared SearchEventRunnable to ask the gateway for events.
 * EventListListener then filters, sorts, de-duplicates and trims the results into eventList, and
 * setViewHandler rebuilds the adapter. eventList, lastEventTime and the refresh date range are
 * shared by the search, the list update, the export and the lifecycle methods. The bottom bar and
 * device status listeners are registered in onResume, and the status listener is removed again in
 * onPause.
 */
package valrario.abus.com.valrario.events;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.fenvarel.ifaces.OnEventListListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.interfaces.INumButtonOnClick;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.BottomBarMain;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.view.RefreshingListView;

public class EventsFragment extends SubFragment {
    /**
     * Read by CameraEventListener when a row's camera button is pressed; while it is null such a
     * press does nothing.
     */
    public static JswEventInfo activeEvent;
    /**
     * Static handle to the live instance, set in init and cleared in onDestroy, so it is null
     * before init and after destruction.
     */
    public static EventsFragment fragment;

    private MLog mLog = new MLog(true, true);
    /**
     * Appending the identity hash lets log lines from two instances of this fragment be told
     * apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Message codes for setViewHandler: UI_LOADING_START shows the spinner and UI_UPDATE_LIST
     * rebuilds the list from eventList.
     */
    private static final int UI_UPDATE_LIST = 0x00000000, UI_LOADING_START = 0x00000001;
    /**
     * Upper bound on eventList once a search finishes; OnEventSearchFinish keeps only the first
     * this many entries after sorting.
     */
    private static final int EVENT_SEARCH_MAXIMUM = 1000;

    private ProgressBar progBar;
    private TextView tvNoEvent;
    private RefreshingListView listViewMain;
    private EventAdapter adapter;
    /**
     * True from a pull-to-refresh until the search finishes; while it is set, the bottom bar
     * search button is ignored.
     */
    boolean isManualRefresh = false;

    /**
     * Formats event times in the exported log, using the device's default locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    /**
     * Accumulated search results: OnEventSearchResult appends to it, and OnEventSearchFinish
     * de-duplicates and trims it, possibly replacing it with a subList view.
     */
    private List<JswEventInfo> eventList = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so posted searches run on the looper of the thread
     * that creates the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in refreshEventList can cancel a pending search
     * before reposting it.
     */
    private final SearchEventRunnable mSearchEventRunnable = new SearchEventRunnable();

    /**
     * Time of eventList's first entry after a finished search; while non-null, OnEventSearchResult
     * skips events later than it. SearchEventRunnable.run resets it to null before each request.
     */
    private Date lastEventTime = null;
    /**
     * Search range; both ends null means no range, which also turns on the one-day-ahead filter in
     * UI_UPDATE_LIST.
     */
    private Date mRefreshStartDate = null;
    private Date mRefreshEndDate = null;

    /**
     * Counts consecutive empty results that triggered an automatic reload; only a non-empty result
     * resets it to zero.
     */
    private int searchCount;
    private ListViewRefreshListener mListViewRefreshListener = new ListViewRefreshListener();
    private EventsListener mEventsListener = new EventsListener();
    private DateSelectListener mDateSelectListener = new DateSelectListener();
    private BottomBarEventListener mBottomBarEventListener= new BottomBarEventListener();
    private EventDownloadListener mEventDownloadListener = new EventDownloadListener();
    private EventListListener mEventListListener = new EventListListener();
    private CameraEventListener mCameraEventListener = new CameraEventListener();

    /**
     * Download progress dialog, created in setupDownload and set back to null in onDownloadFinish.
     */
    private MProgressDialog dialog = null;
    /**
     * Path of the current download target; deleteDownload removes the file at this path on cancel
     * or failure.
     */
    private String filename;
    /**
     * Set by the dialog's cancel button so that onDownloadFinish skips the success toast and the
     * list redraw.
     */
    boolean cancelDownload = false;

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        // Publishes this instance through the static field for other classes.
        fragment = this;
    }

    @Override
    protected void initLayout(View view) {
        mLog.v(TAG, "initLayout()");
        initViewID(view);
        initViewFeature();
    }

    private void initViewID(View view) {
        // Views are looked up through the inherited view field rather than the parameter.
        progBar = (ProgressBar) this.view.findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate spinner drawable with the brand colour.
        progBar.getIndeterminateDrawable().setColorFilter(
                activity.getResources().getColor(R.color.abus_blue),
                PorterDuff.Mode.MULTIPLY );
        tvNoEvent = (TextView) this.view.findViewById(R.id.tvNoEvent);
        // Stays hidden until a search comes back empty after the automatic retries.
        tvNoEvent.setVisibility(View.GONE);
        listViewMain = (RefreshingListView) this.view.findViewById(R.id.listViewMain);
    }

    private void initViewFeature() {
        listViewMain.setOnRefreshListener(mListViewRefreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("hsc","call onResume");
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
        // Both checks are needed because the bottom bar belongs to MainFragment, whose instance or
        // bar may not exist yet.
        if (MainFragment.getInstance() != null && MainFragment.getInstance().getBottomBar() != null) {
            MainFragment.getInstance().getBottomBar().setiBottomBarEvent(mBottomBarEventListener);
        }
        if (Tools.getInstance().gatewayMasterCheck()) {
            // Device status changes from the gateway now reach EventsListener, which can trigger a
            // reload.
            DeviceMaster.gatewayMaster.setiEventsListener(mEventsListener);
        }
        // Only an empty list triggers a load here, so returning to the screen keeps earlier
        // results; this load includes camera events.
        if(eventList == null || eventList.isEmpty()){
            refreshEventList(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (Tools.getInstance().gatewayMasterCheck()) {
                // Stops device status changes from starting searches while paused; any exception
                // is only printed.
                DeviceMaster.gatewayMaster.setiEventsListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the gateway's pending event handlers, then clears this instance's results, cut-off
        // time and static reference.
        JswP2PGateway gateway = DeviceMaster.gatewayMaster.getGateway();
        if (gateway != null) gateway.clearEventGetHandlers();
        eventList.clear();
        lastEventTime = null;
        fragment = null;
    }

    /**
     * Starts one gateway event search with the range and camera flag set through its setters;
     * refreshEventList updates those settings before each post.
     */
    private final class SearchEventRunnable implements Runnable {
        private Date startDate = null;
        private Date endDate = null;
        private boolean isIncludeCam = true;

        public SearchEventRunnable() {}

        /**
         * Either argument may be null, which isWithoutTimeInterval treats as no range.
         */
        public void setDate(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public void setIncludeCam(boolean isIncludeCam) {
            this.isIncludeCam = isIncludeCam;
        }

        /**
         * True when either end of the range is missing; UI_UPDATE_LIST then drops events dated
         * more than a day ahead.
         */
        public boolean isWithoutTimeInterval() {
            return startDate == null || endDate == null;
        }

        @Override
        public void run() {
            // The search only runs when the gateway proxy check passes; otherwise nothing changes
            // on screen.
            if (Tools.getInstance().gatewayProxyCheck()) {
                // Goes through setViewHandler so the spinner shows before the request starts.
                setViewHandler.sendEmptyMessage(UI_LOADING_START);
                // Cleared first so OnEventSearchResult does not skip events later than the
                // previous search's first entry.
                lastEventTime = null;

                tvNoEvent.setVisibility(View.GONE);
                JswP2PGateway gateway = DeviceMaster.gatewayMaster.getGateway();
                if (gateway != null) {
                    // Results come back through mEventListListener's OnEventSearchResult and then
                    // OnEventSearchFinish.
                    gateway.getEventList(startDate, endDate, isIncludeCam,
                            mEventListListener);
                }
            }
        }
    }

    private class EventsListener implements GatewayMaster.IEventsListener {
        @Override
        public void onDeviceStatusChanged(IJswSubDevice dev, SubDeviceStatusEnum subDeviceStatusEnum) {

            mLog.d(TAG, "onDeviceStatusChanged(), dev.name=" + dev.getName() +
                    ", subDeviceStatusEnum=" + subDeviceStatusEnum);
            // Camera changes and plain CONNECTED or DISCONNECTED states are ignored; any other
            // status on another device type reloads with camera events included.
            if (dev.getType() != JswSubDeviceModelEnum.IPCAM && subDeviceStatusEnum != SubDeviceStatusEnum.CONNECTED && subDeviceStatusEnum != SubDeviceStatusEnum.DISCONNECTED) {
                refreshEventList(true);
            }
        }
    }

    private class ListViewRefreshListener implements RefreshingListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            mLog.d(TAG, "onRefresh(), mRefreshStartDate= " + mRefreshStartDate +
                    ", mRefreshEndDate= " + mRefreshEndDate);
            // Set before the search so the bottom bar search button is ignored until
            // OnEventSearchFinish's posted runnable clears it.
            isManualRefresh = true;
            // A pull-to-refresh searches without camera events but keeps the current date range.
            refreshEventList(false);
        }
    }

    /**
     * Every load goes through here. Removing before posting means several calls made before the
     * handler runs start only one search, using the last call's settings. For example, a status
     * change asking for cameras followed by a pull-to-refresh runs once, without cameras.
     */
    private void refreshEventList(boolean isIncludeCam) {
        mSearchEventRunnable.setIncludeCam(isIncludeCam);
        mSearchEventRunnable.setDate(mRefreshStartDate, mRefreshEndDate);
        mHandler.removeCallbacks(mSearchEventRunnable);
        mHandler.post(mSearchEventRunnable);
    }

    private class DateSelectListener implements SearchEventFragment.IOnDateSelectListener {

        @Override
        public void onDateSelectAndStartSearch(Date startDate, Date endDate) {
            mLog.v(TAG, "onDateSelectAndStartSearch(), SearchTime startDate= " + startDate + ", endStart=" + endDate);
            // Storing the range makes later refreshes, such as pull-to-refresh or status reloads,
            // reuse it.
            mRefreshStartDate = startDate;
            mRefreshEndDate = endDate;
            // Cleared so results from the previous range do not mix with the new ones.
            eventList.clear();
            refreshEventList(true);
        }
    }

    private class EventListListener implements OnEventListListener {
        /**
         * Lock shared by both callbacks, so a result batch and the finishing pass never run on
         * eventList at the same time.
         */
        final Object syncObj = new Object();

        @Override
        public void OnEventSearchResult(List<JswEventInfo> list) {
            synchronized (syncObj) {
                mLog.v(TAG, "- OnEventSearchResult(), List Size= " + list.size());

                int addCount = 0;
                // Walks the batch from last to first, appending each kept event to eventList.
                for (int i = list.size() - 1; i >= 0; i--) {
                    JswEventInfo eventInfo = list.get(i);

                    // Skip events newer than the last event already loaded
                    if (lastEventTime != null && (eventInfo.getTime().getTime() > lastEventTime.getTime())) {
                        mLog.d(TAG, "eventInfo Time= " + (eventInfo.getTime().getTime()));
                        mLog.d(TAG, "lastEventTime Time= " + (lastEventTime.getTime()));
                        continue;
                    }
                    // Camera supervision events are never listed.
                    if (eventInfo.getType() == JswSubDeviceModelEnum.IPCAM
                            && eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.SUPERVISION) continue;
                    // Outside TEST mode, motion sensor MOTION events are kept only when the
                    // event's own arm type is ALARM.
                    if (DeviceMaster.gatewayMaster
                            .getGWArmType() != DeviceArmTypeEnum.TEST
                            && eventInfo.getType() == JswSubDeviceModelEnum.MOTION_SENSOR
                            && eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION
                            && eventInfo.getGatewayArmType() != DeviceArmTypeEnum.ALARM)
                        continue;
                    // Outside TEST mode, camera MOTION events are kept only when their arm type is
                    // ALARM or ARM.
                    if (DeviceMaster.gatewayMaster
                            .getGWArmType() != DeviceArmTypeEnum.TEST
                            && eventInfo.getType() == JswSubDeviceModelEnum.IPCAM
                            && eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION
                            && (eventInfo.getGatewayArmType() != DeviceArmTypeEnum.ALARM && eventInfo.getGatewayArmType() != DeviceArmTypeEnum.ARM))
                        continue;

                    eventList.add(eventInfo);
                    addCount++;
                }
                mLog.d(TAG, "eventList addCount= " + addCount);
                // Re-sorted after every batch using JswEventInfo's natural order, so
                // eventList.get(0) at finish is whatever that order ranks first.
                Collections.sort(eventList);
            }
        }

        @Override
        public void OnEventSearchFinish() {
            synchronized (syncObj) {
                // Remove repeated events
                List<JswEventInfo> eventRepeatList = new ArrayList<>();
                // Pairwise scan: for each i, every later j with the same time, type, sub-device id
                // and status is marked. With three matching events at 0, 1 and 2, the pairs (0,1),
                // (0,2) and (1,2) add the events at 1, 2 and 2. That gives three marked entries
                // for two distinct events, and the first event stays unmarked.
                for (int i = 0; i < eventList.size(); i++) {
                    JswEventInfo eventInfo1 = eventList.get(i);
                    for (int j = i + 1; j < eventList.size(); j++) {
                        JswEventInfo eventInfo2 = eventList.get(j);
                        if (eventInfo1.getTime().compareTo(eventInfo2.getTime()) == 0
                                && eventInfo1.getType() == eventInfo2.getType()
                                && eventInfo1.getSubDeviceId() == eventInfo2.getSubDeviceId()
                                && eventInfo1.getSubDeviceStatus() == eventInfo2.getSubDeviceStatus()) {
                            mLog.d(TAG, "checkEvent: i= " + i + ", j= " + j);
                            eventRepeatList.add(eventInfo2);
                        }
                    }
                }
                if (eventRepeatList.size() > 0) {
                    mLog.d(TAG, "eventRepeatList.size()= " + eventRepeatList.size());
                    mLog.i(TAG, "- Repeat events:");
                    try {
                        // The marked events are only logged here; the catch guards this loop.
                        for (int i = 0; i < eventRepeatList.size(); i++) {
                            JswEventInfo event = eventRepeatList.get(i);
                            mLog.v(TAG, i + "   - " + event.getType() + "[" + event.getSubDeviceId() + "], " + event.getSubDeviceStatus() + ", " + event.getTime());
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                int beforeSize = eventList.size();
                // removeAll matches through JswEventInfo.equals, so the number removed depends on
                // that method; it is logged by comparing sizes.
                eventList.removeAll(eventRepeatList);
                if (beforeSize != eventList.size())
                    mLog.w(TAG, "- Filtering " + (beforeSize - eventList.size()) + " events from " + beforeSize + ".");

                try {
                    // subList's end index is exclusive. With 1200 events this keeps indices 0 to
                    // 999, so 1000 entries, as a view over the previous list object.
                    if (eventList.size() > EVENT_SEARCH_MAXIMUM)
                        eventList = eventList.subList(0, EVENT_SEARCH_MAXIMUM);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                mLog.v(TAG, "OnEventSearchFinish(), total= " + eventList.size());
                // An empty result leaves lastEventTime as it was; otherwise the first entry's time
                // becomes the cut-off used by OnEventSearchResult.
                if (eventList.size() > 0) {
                    lastEventTime = eventList.get(0).getTime();
                    mLog.v(TAG, "lastEventTime = " + (lastEventTime.getTime()));
                }
                // Both go through setViewHandler in order, so the list is rebuilt before the
                // refresh indicator closes and isManualRefresh is cleared.
                setViewHandler.sendEmptyMessage(UI_UPDATE_LIST);
                setViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isManualRefresh = false;
                        listViewMain.setOnRefreshComplete();
                    }
                });
            }
        }
    }

    /**
     * Applies UI changes requested by the search code; built with the no-argument constructor, it
     * handles messages on the looper of the thread that creates the fragment.
     */
    private Handler setViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_LOADING_START:
                    progBar.setVisibility(View.VISIBLE);
                    listViewMain.setVisibility(View.GONE);
                    break;

                case UI_UPDATE_LIST:
                    // Detaching the old adapter first leaves the list empty if this pass finds no
                    // events.
                    listViewMain.setAdapter(null);
                    progBar.setVisibility(View.GONE);
                    listViewMain.setVisibility(View.VISIBLE);

                    if (eventList == null || eventList.size() == 0) {
                        // Empty results trigger up to two automatic reloads, at searchCount 0 and
                        // 1; the third empty result shows the no-events text. Because the counter
                        // resets only on a non-empty result, later empty results show the text at
                        // once.
                        if (searchCount < 2) {
                            mLog.w(TAG, "No events, execute RE load, searchCount= " + searchCount);
                            refreshEventList(true);
                            searchCount++;
                        }else {
                            mLog.w(TAG, "No events!!!");
                            tvNoEvent.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        searchCount = 0;

                        // Cut-off is now plus one day; with no range set, events after it are left
                        // out of the adapter, while eventList still keeps them.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 1);

                        // The adapter gets this filtered copy, so export and de-duplication keep
                        // working on the full eventList.
                        List<JswEventInfo> eventSearchList = new ArrayList<>();
                        for (JswEventInfo eventInfo : eventList) {
                            if (mSearchEventRunnable.isWithoutTimeInterval()) {
                                if (eventInfo.getTime().after(calendar.getTime())) {
                                    continue;
                                }
                            }
                            eventSearchList.add(eventInfo);
                        }

                        adapter = new EventAdapter(activity, eventSearchList);
                        adapter.setiNumButtonOnClick(mCameraEventListener);
                        listViewMain.setAdapter(adapter);
                        // Sends message 100 to the gateway master's handler once the adapter is
                        // set.
                        DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_events;
    }

    private class BottomBarEventListener implements BottomBarMain.IBottomBarEvent {

        @Override
        public void onBottomBarSearchClick() {
            // Ignored during a pull-to-refresh; otherwise opens SearchEventFragment wired to
            // mDateSelectListener, passing the screen height as one of its offsets.
            mLog.d(TAG, "onBottomBarSearchClick(), isManualRefresh= " + isManualRefresh);
            if (isManualRefresh) return;
            SearchEventFragment searchFragment = new SearchEventFragment();
            searchFragment.setiOnDateSelectListener(mDateSelectListener);
            searchFragment.setSubFragmentListener(MainFragment.getInstance().getSubFragmentListener());
            subFragmentListener.fadeInSubContainer(searchFragment, 0, 0,
                    ScreenSizeDetector.getInstance(activity).getScreenHeight(), 0);
        }

        @Override
        public void onBottomBarExportClick() {
            mLog.d(TAG, "onBottomBarExportClick(), Do Export");
            // Export goes to valrario in the public Downloads folder. If mkdir returns false,
            // opening the file fails and the toast reports failure.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/valrario");
            if (!file.exists()) {
                try {
                    file.mkdir();
                } catch (SecurityException e) {
                    mLog.d(TAG, "- Fail to create folder");
                    return;
                }
            }
            // The name comes from getFileNameWithTime, so each export writes a new file unless two
            // happen within the same second.
            String fileName = file.getAbsoluteFile().toString()+"/"+getFileNameWithTime();
            boolean isSaveSuccess = saveLog(fileName);
            // The toast reports only what saveLog returned.
            MessageTools.showToastBlackBG(activity, isSaveSuccess ? getString(R.string.export_success) : getString(R.string.export_fail));
            mLog.d(TAG, "- Save image result = " + isSaveSuccess);
        }

    }

    /**
     * Builds "EventLog" plus the year, two-digit month and day, "_", then hour, minute and second,
     * each padded to two digits, plus ".txt". At 09:05:07 the time part is "090507".
     */
    private static String getFileNameWithTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONDAY has the constant value 2, the same as Calendar.MONTH, so this reads the
        // zero-based month and adds one.
        int month = calendar.get(Calendar.MONDAY) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int mSecond = calendar.get(Calendar.MILLISECOND);


        StringBuilder strBuf = new StringBuilder();
        strBuf.append("EventLog");
        strBuf.append(year);
        if (month < 10) strBuf.append('0');
        strBuf.append(month);
        if (day < 10) strBuf.append('0');
        strBuf.append(day);
        strBuf.append('_');
        if (hour < 10) strBuf.append('0');
        strBuf.append(hour);
        if (min < 10) strBuf.append('0');
        strBuf.append(min);
        if (sec < 10) strBuf.append('0');

        strBuf.append(sec).append(".txt");
        return strBuf.toString();
    }

    /**
     * Writes one line per eventList entry and skips TEST events. Returns true only when every
     * write, the flush and the close succeed. Any exception is logged and yields false, as does a
     * null or empty name.
     */
    private boolean saveLog(final String fileName) {
        mLog.d(TAG, "saveLog()");
        if (fileName != null && fileName.length() > 0) {
            FileOutputStream fos = null;
            new Date(1000000L);

            try {
                fos = new FileOutputStream(fileName);

                mLog.d(TAG, "- Log eventList.size()= " + eventList.size());
                for (int i = 0; i < eventList.size(); i++) {
                    JswEventInfo eventInfo = eventList.get(i);
                    if (eventInfo.getGatewayArmType()== DeviceArmTypeEnum.TEST) continue;
                    String date = format.format(eventInfo.getTime());
                    String status = Tools.getEventStatusString(eventInfo.getSubDeviceStatus(), activity);
                    // Events whose status text equals the record string omit the arm type; all
                    // others end with "in [arm type]".
                    String content = (status.equals(getString(R.string.status_record))) ?
                            eventInfo.getName()+"("+getModelName(eventInfo.getType())+")"+" is [" + status + "] at [" + date + "]" :
                            eventInfo.getName()+"("+getModelName(eventInfo.getType())+")"+" is [" + status + "] at [" + date + "] in  [" + eventInfo.getGatewayArmType().toString() + "]";
                    // getBytes uses the platform default charset.
                    fos.write((content+"\n").getBytes());
                }

                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                mLog.d(TAG, "- Save log fail= " + e.getMessage());
            } finally {
                // Closing again in finally releases the stream when a write throws before the
                // close in the try block.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mLog.e(TAG, "- Save Log File name Error!");
        }
        return false;
    }

    /**
     * Maps a device type to its localized label; both siren types share one label, and types not
     * listed give "unknown".
     */
    private String getModelName(JswSubDeviceModelEnum eventType) {
        switch (eventType) {
            case DOOR_SENSOR:
                return activity.getResources().getString(R.string.magnetic_contact);
            case IPCAM:
                return activity.getResources().getString(R.string.camera);
            case POWER_SWITCH:
                return activity.getResources().getString(R.string.power_switch);
            case MOTION_SENSOR:
                return activity.getResources().getString(R.string.pir);
            case SMOKE_SENSOR:
                return activity.getResources().getString(R.string.smoke_sensor);
            case WATER_LEVEL:
                return activity.getResources().getString(R.string.waterleak_Add_Component);
            case SIREN_INDOOR:
                return activity.getResources().getString(R.string.siren);
            case SIREN_OUTDOOR:
                return activity.getResources().getString(R.string.siren);
            case REMOTE_KEY:
                return activity.getResources().getString(R.string.remove_key);
            case GATEWAY:
                return activity.getResources().getString(R.string.Gateway);
            case KEYPAD_JSW:
                return activity.getResources().getString(R.string.keypad);
            case VIBRATION:
                return activity.getResources().getString(R.string.vibration);
            case DOORCHIME:
                return activity.getResources().getString(R.string.doorchime);
            case BUTTON:
                return activity.getResources().getString(R.string.button);
            default:
                return "unknown";
        }
    }

    /**
     * Handles the camera buttons on an event row, starting playback or a download for activeEvent.
     */
    private class CameraEventListener implements INumButtonOnClick {

        @Override
        public void onSubViewBottomClick(View view, Bundle dev) {
            // "position" is only logged; a "type" of 0 starts playback, and any other value starts
            // a download.
            int index = dev.getInt("position");
            int key = dev.getInt("type");
            if (activeEvent != null) {
                // The camera is looked up from the static activeEvent, not from the row position.
                IJswSubDevice camera = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(activeEvent.getSubDeviceId());
                IJswSubDeviceIpCamApi api = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(camera);
                mLog.d(TAG, "PlayBack On EventInfo Type= " + activeEvent.getType().toString() + ", Index=" + index + ", DID= " + activeEvent.getSubDeviceId() + ", cam= " + camera);
                if (camera != null) {
                    if (key == 0) {
                        // The player is chosen by the camera model's video extension: ".mp4" opens
                        // the MP4 player, and anything else the AVI one.
                        if (api.getModelHelper().getVideoSubName().equals(".mp4")) {
                            MainActivity.getAppInstance().getMaster().getFragmentMaster().addFragment(PlayBackMP4Fragment.newInstance(camera, activeEvent));
                        } else {
                            MainActivity.getAppInstance().getMaster().getFragmentMaster().addFragment(PlayBackAVIFragment.newInstance(camera, activeEvent));
                        }
                    } else {
                        setupDownload(camera, activeEvent);
                    }
                }
            }
        }
    }
    /**
     * Receives download callbacks and drives the progress dialog created in setupDownload.
     */
    private class EventDownloadListener implements OnEventDownloadListener {

        @Override
        public void onRecordPlayStart(int cacheTime) {
        }

        @Override
        public void onDownloadBegin() {
            mLog.d(TAG, "onDownloadBegin()");
            // Resets the bar to zero when the transfer begins.
            if (dialog != null) dialog.setProgress(0);
        }

        @Override
        public void onDownloadProgress(final int progress, int total) {
            mLog.d(TAG, "onDownloadProgress= " + progress);
            // Progress values are applied on the UI thread because the dialog is a view; the
            // dialog's maximum is 100.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null) dialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadPause() {
        }

        @Override
        public void onDownloadSDBusy() {
        }

        @Override
        public void onDownloadVoidFile() {
        }

        @Override
        public void onDownloadCancel() {
        }

        @Override
        public void onDownloadResume() {
        }

        @Override
        public void onDownloadFinish() {
            mLog.d(TAG, "onDownloadFinish()");
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // After a user cancel, the cancel button has already deleted the file, so only
                    // the dialog reset below runs.
                    if (!cancelDownload) {
                        MessageTools.showToastBlackBG(activity, getString(R.string.download_success));
                        // Redraws the list rows after a completed download.
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                    if (dialog != null) {
                        dialog.setProgress(0);
                        dialog.dismiss();
                        dialog =null;
                    }
                }
            });
        }

        @Override
        public void onDownloadFail() {
            mLog.w(TAG, "onDownloadFail()");
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Removes the partial file at filename before reporting failure; the dialog
                    // field is dismissed but keeps its reference.
                    deleteDownload();
                    MessageTools.showToastBlackBG(activity, getString(R.string.download_fail));
                    if (dialog != null) dialog.dismiss();
                }
            });
        }

    }

    /**
     * Deletes the file at the path that setupDownload stored last.
     */
    private void deleteDownload() {
        File file = new File(filename);
        file.delete();
    }

    /**
     * Starts a clip download for one event and shows a progress dialog with a maximum of 100;
     * nothing happens when the camera has no API or the event is null.
     */
    private void setupDownload(IJswSubDevice camera, JswEventInfo info) {
        // Reset so this download's finish shows the success toast unless the user cancels it.
        cancelDownload = false;
        final IJswSubDeviceIpCamApi api = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(camera);
        final JswEventInfo fEvent = info;
        if(api!=null&&fEvent!=null) {
            // Stored in the field so deleteDownload can remove this exact file on cancel or
            // failure.
            filename = getDownloadName(fEvent);

            mLog.d(this, "Download filename ="+filename);
            // Stops the live stream and cancels any earlier download of this event before starting
            // a fresh one to filename.
            api.stopStream();
            api.cancelDownload(fEvent);
            api.startDownload(activity, fEvent, filename, mEventDownloadListener);

            dialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.downloading),
                    null, false, false, 100);
            dialog.setProgress(0);
            // The button labelled cancel marks the download as cancelled, stops it on the camera,
            // deletes the partial file and dismisses the dialog.
            dialog.getDialog().setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancelDownload = true;
                    api.cancelDownload(fEvent);
                    deleteDownload();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Below Android 11 the folder is valrario under the external storage root. If creating it
     * throws SecurityException, the empty name is returned.
     */
    public String getDownloadName(JswEventInfo info) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/valrario");
        // Android 11 and later use the app-specific downloads directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/valrario");
        }
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (SecurityException e) {
                mLog.d(TAG, "Fail to create folder");
                return "";
            }
        }
        // The folder is reused if it already exists; the file name comes from the event's own
        // time.
        return file.getAbsoluteFile().toString()+"/"+getFileNameWithEvent(info);
    }

    /**
     * Builds "Video" plus the year, two-digit month and day, "_", two-digit hour and minute, "_",
     * two-digit second, then the event's download extension. At 14:03:09 the time part is
     * "1403_09". The Date getters give local-time fields, with the year offset by 1900 and the
     * month counted from zero, hence the corrections.
     */
    private static String getFileNameWithEvent(JswEventInfo info) {
        int year = info.getTime().getYear()+1900;
        int month = info.getTime().getMonth()+1;
        int day = info.getTime().getDate();
        int hour = info.getTime().getHours();
        int min = info.getTime().getMinutes();
        int sec = info.getTime().getSeconds();

        StringBuffer out = new StringBuffer();
        out.append("Video");
        out.append(year);
        if (month < 10) out.append('0');
        out.append(month);
        if (day < 10) out.append('0');
        out.append(day);
        out.append('_');
        if (hour < 10) out.append('0');
        out.append(hour);
        if (min < 10) out.append('0');
        out.append(min);
        out.append('_');
        if(sec<10) out.append('0');
        out.append(sec).append(info.getDownloadSubName());
        return out.toString();
    }

}
