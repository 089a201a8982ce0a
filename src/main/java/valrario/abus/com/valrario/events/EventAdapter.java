/*
 * Groups a list of events by formatted day string and shows one card per day in a ListView, each
 * card holding a stacked row for every event of that day. The constructor builds datePkg and the
 * reversed day list once, and getCount, getItem and getView all index that day list. getView
 * rebuilds the day's rows through bindView, which colors and fills each row and hands camera
 * recording rows to setupCameraEvent. Those rows look for a downloaded video at the path from
 * getDownloadName and report taps through the INumButtonOnClick callback, which must be set before
 * any tap.
 */
package valrario.abus.com.valrario.events;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.interfaces.INumButtonOnClick;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.CommonTools;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

/**
 * A customized ListView adapter but in CardView style;
 * Shows timestamp under date, event type, device icon, gateway icon and timestamp
 */
public class EventAdapter extends BasicAdapter {

    // Events
    private List<JswEventInfo> mList;
    // Date list
    private ArrayList<String> mDateList;
    // Date with events data package
    private TreeMap<String, ArrayList<JswEventInfo>> datePkg;
    // ListView View management
    private ArrayList<View> mViews = new ArrayList<>();
    // Rooms information
    private String systemLocation;
    // Callback
    private INumButtonOnClick iNumButtonOnClick;

    private MLog mLog = new MLog(true, true);
    /**
     * Appending the instance hash in hex lets log lines from different adapter instances be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Used for resources and the external files directory in setupCameraEvent and getDownloadName;
     * it is assigned after setDateList, which does not read it.
     */
    private Context mContext;

    @Override
    public int getCount() {
        // Counts day groups, not events: three events spread over two days give 2 rows.
        return mDateList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the day key string for the row, not an event.
        return mDateList.get(position);
    }

    /**
     * Create default view
     */
    public EventAdapter(final BasicActivity context, List<JswEventInfo> list) {
        super(context);
        mList = list;
        // The list must be non-null; setDateList fills datePkg and mDateList here, before getCount
        // or getView can use them.
        setDateList();
        mContext = context;

        SystemCardBundle bundle = null;

        // Without a current gateway, or without a stored system bundle for its id, systemLocation
        // becomes an empty string; it is later used as the room of gateway events.
        if (DeviceMaster.gatewayMaster !=null
                && DeviceMaster.gatewayMaster.getGateway() != null){

             bundle = SystemBundleHandler.getInstance().getSystem(context, DeviceMaster.gatewayMaster.getGateway().getDid());
        }

        systemLocation = bundle == null ? "": bundle.getLocation();

        mLog.d(TAG, "Event list size= " + list.size());
        mLog.d(TAG, "- Date List size= " + mDateList.size()  );
    }

    /**
     * Classify events with date, newest date first
     */
    private void setDateList(){
        mLog.d(TAG, "setDateList()");
        // Rebuilt from scratch on each call so events are never added twice; inside each day the
        // events keep their order from mList.
        datePkg = new TreeMap<>();

        for (int i = 0; i < mList.size(); i ++){
            JswEventInfo evInfo = mList.get(i);

            // Only the date part is formatted, so events of the same calendar day share one key
            // and one list.
            String mDate = CommonTools.dateToFormatStringDate(evInfo.getTime());

            if (!datePkg.containsKey(mDate))    {
                datePkg.put(mDate, new ArrayList<JswEventInfo>());
                datePkg.get(mDate).add(evInfo);
            } else {
                datePkg.get(mDate).add(evInfo);
            }
        }

        // A TreeMap's keySet is ascending by string comparison, so the list starts in that order.
        mDateList = new ArrayList<>(datePkg.keySet());
        ArrayList temp = new ArrayList<>();
        //Reverse arrange
        for (String date: mDateList){
            temp.add(0, date);
        }
        mDateList.clear();
        mDateList.addAll(temp);
    }

    /**
     * Get the view of an entity in ListView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view is reused only if this adapter inflated it, as tracked in mViews; a null or
        // foreign convertView is not in the list and causes a fresh inflation. mViews keeps every
        // inflated card for the adapter's lifetime.
        if(!mViews.contains(convertView)) {
            convertView = LayoutTools.getInflater(activity).inflate(R.layout.event_card_main, parent, false);
            mViews.add(convertView);
        }
        ViewHolder holder = new ViewHolder();

        holder._innerLayout = (LinearLayout) convertView.findViewById(R.id.innerLayout);
        holder._tvDate = (TextView)convertView.findViewById(R.id.tvDate);
        holder._tvDate.setText(mDateList.get(position));
        // Clearing the inner layout before bindView stops a reused card from still showing the
        // rows of the day it showed before.
        holder._innerLayout.removeAllViews();

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder._tvDate, FontMaster.FontType.LATO_SEMIBOLD);

        bindView(holder._innerLayout, position);

        return convertView;
    }

    /**
     * Show events
     * @param mLayout the layout the event cards are added to
     * @param pos index of the date
     */
    private void bindView(final LinearLayout mLayout,final int pos) {

        mLog.d(TAG, "bindView(), index= " + pos);
        // Event list
        List<JswEventInfo> list = datePkg.get(mDateList.get(pos));

        //Show events
        for (int index = 0; index < list.size(); index++) {
            // Final copy of the loop index for setupCameraEvent; it is the event's position within
            // its day, not its position in mList.
            final int  INDEX = index;

            final LinearLayout devLayout = (LinearLayout) LayoutTools.getInflater(activity).inflate(R.layout.event_card, mLayout, false);

            final TextView tvTitle = (TextView) devLayout.findViewById(R.id.tvTitle);
            final TextView tvStatus = (TextView) devLayout.findViewById(R.id.tvStatus);
            final TextView tvSpaceName = (TextView) devLayout.findViewById(R.id.tvSpaceName);
            final TextView tvTime = (TextView) devLayout.findViewById(R.id.tvTime);
            final TextView tvTime2 = (TextView) devLayout.findViewById(R.id.tvTime2);

            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStatus, FontMaster.FontType.LATO_BOLD);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvSpaceName, FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTime, FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTime2, FontMaster.FontType.LATO_REGULAR);

            final JswEventInfo finalTargetInfo1 = list.get(index);
            // Gateway events take both the room icon and, further down, the room text from the
            // system location; other events use their own location converted by
            // Tools.fromRoomString, and Constant.getRoomIndex turns that room string into an index
            // into Constant.roomsIcon.
            final String finalSystemLocation = systemLocation;

            // Room and icon
            int iconRes = finalTargetInfo1.getType() == JswSubDeviceModelEnum.GATEWAY?
                    Constant.roomsIcon[Constant.getRoomIndex(finalSystemLocation)] :
                    Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(finalTargetInfo1.getLocation()))];
            ImageView roomIcon = (ImageView)devLayout.findViewById(R.id.imgRoom);
            roomIcon.setImageResource(iconRes);

            // Backgrounds are chosen in order: an ALARM arm state or a PANIC or TEMPER status
            // gives red, then a MOTION status from an IPCAM while armed also gives red, then
            // SUPERVISION or LOW_BATTERY give topYellowTop; every chosen branch turns all five
            // texts white, and any other event keeps the layout's own colors.
            mLog.d(TAG, "Index type= "+ finalTargetInfo1.getType().toString() + ", status= "+finalTargetInfo1.getSubDeviceStatus().toString()+ ", gw= "+ finalTargetInfo1.getGatewayArmType());
            // Types of custom colors
            if (finalTargetInfo1.getGatewayArmType() == DeviceArmTypeEnum.ALARM ||
                    finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.PANIC || finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.TEMPER) {
                // Red
                devLayout.setBackgroundColor(activity.getResources().getColor(R.color.abus_red));
                tvTitle.setTextColor(Color.WHITE);
                tvStatus.setTextColor(Color.WHITE);
                tvSpaceName.setTextColor(Color.WHITE);
                tvTime.setTextColor(Color.WHITE);
                tvTime2.setTextColor(Color.WHITE);

            } else if (finalTargetInfo1.getGatewayArmType() == DeviceArmTypeEnum.ARM &&
                    finalTargetInfo1.getType() == JswSubDeviceModelEnum.IPCAM &&
                    finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION) {
                //Camera move alarm
                devLayout.setBackgroundColor(activity.getResources().getColor(R.color.abus_red));
                tvTitle.setTextColor(Color.WHITE);
                tvStatus.setTextColor(Color.WHITE);
                tvSpaceName.setTextColor(Color.WHITE);
                tvTime.setTextColor(Color.WHITE);
                tvTime2.setTextColor(Color.WHITE);

            } else if (
                    finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.SUPERVISION || finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.LOW_BATTERY){

                devLayout.setBackgroundColor(activity.getResources().getColor(R.color.topYellowTop));
                tvTitle.setTextColor(Color.WHITE);
                tvStatus.setTextColor(Color.WHITE);
                tvSpaceName.setTextColor(Color.WHITE);
                tvTime.setTextColor(Color.WHITE);
                tvTime2.setTextColor(Color.WHITE);
            }
            
            // Set text for name, type and time

            // Name
            if (!TextUtils.isEmpty(finalTargetInfo1.getName())){
                // With a name, the name, room and time go into the upper text views and tvTime2 is
                // hidden.
                tvTitle.setText(finalTargetInfo1.getName());
                // Room
                tvSpaceName.setText(Tools.fromRoomString(finalTargetInfo1.getLocation()));
                // Time
                tvTime.setText(CommonTools.dateToFormatStringTime(finalTargetInfo1.getTime()));
                tvTime2.setVisibility(View.GONE);
            }else{
                // Without a name, the title and the room row are hidden and the time moves to
                // tvTime2, so a title set later by setupCameraEvent stays invisible for such rows.
                tvTitle.setVisibility(View.GONE);
                devLayout.findViewById(R.id.spaceLayout).setVisibility(View.GONE);
                tvTime2.setText(CommonTools.dateToFormatStringTime(finalTargetInfo1.getTime()));
            }
            //Gateway, room is the system location
            if (finalTargetInfo1.getType() == JswSubDeviceModelEnum.GATEWAY){
                // Replaces any room text set above with the system location, even when the event
                // carries its own location.
                tvSpaceName.setText(Tools.fromRoomString(finalSystemLocation));
            }
            // Type

            tvStatus.setText(Tools.getEventStatusString(finalTargetInfo1.getSubDeviceStatus(), activity));

            //Camera record events, show download button
            if (finalTargetInfo1.getType() == JswSubDeviceModelEnum.IPCAM &&
                    finalTargetInfo1.getSubDeviceStatus() == SubDeviceStatusEnum.RECORD){

                // Runs after the generic fill, so the title it sets replaces the one taken from
                // getName.
                setupCameraEvent(devLayout, INDEX, finalTargetInfo1);

            }

            // Each row was inflated with mLayout only as the source of layout params (attach
            // false) and is attached here.
            mLayout.addView(devLayout);
        }
    }

    /**
     * Set camera event
     * @param devLayout the event card
     * @param i position of the event within its date
     * @param finalTargetInfo the event
     */
    private void setupCameraEvent(final View devLayout, int i, final JswEventInfo finalTargetInfo){
        // Expects DeviceMaster.gatewayMaster and its gateway to be set; camApi is null when the
        // gateway gives no camera API for the event's sub-device id, and that case is then handled
        // like a model that supports downloads.
        final IJswSubDeviceIpCamApi camApi = DeviceMaster.gatewayMaster.getGateway()
                .getIpCamApi(DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(finalTargetInfo.getSubDeviceId()));

            final ImageView btnLogs = (ImageView) devLayout.findViewById(R.id.btnLogs);
            TextView tvTime = (TextView) devLayout.findViewById(R.id.tvTime);
            final int finalI = i;
            // DWH and DWS models get no download button
            if (camApi != null &&
                    (camApi.getDevModel() == DeviceModelEnum.DWH || camApi.getDevModel() == DeviceModelEnum.DWS ) ){
                btnLogs.setVisibility(View.GONE);
            } else {
                // Show download button, if downloaded change the theme
                if (checkVideoOnStorage(finalTargetInfo)){
                    // A downloaded video shows a red time and a gray button; a video not yet
                    // downloaded shows a gray time and a blue button.
                    tvTime.setTextColor(mContext.getResources().getColor(R.color.abus_red));
                    btnLogs.setColorFilter(mContext.getResources().getColor(R.color.abus_gray));
                } else {
                    tvTime.setTextColor(mContext.getResources().getColor(R.color.abus_gray));
                    btnLogs.setColorFilter(mContext.getResources().getColor(R.color.abus_blue));
                }

                btnLogs.setVisibility(View.VISIBLE);
                btnLogs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Don't fire click event when exist
                        if(checkVideoOnStorage(finalTargetInfo)) {
                            return;
                        }

                        // The event goes into the static EventsFragment.activeEvent before the
                        // callback so the receiver knows which event was tapped; the bundle's
                        // position is only the index within the day.
                        EventsFragment.activeEvent = finalTargetInfo;

                        Bundle bundle = new Bundle();
                        bundle.putInt("position", finalI);
                        // 0 lookVideo, 1 downloadVideo
                        bundle.putInt("type", 1);

                        // iNumButtonOnClick must have been set through setiNumButtonOnClick before
                        // this tap.
                        iNumButtonOnClick.onSubViewBottomClick(btnLogs, bundle);
                    }
                });
            }

            // This condition is the exact complement of the hide-button case above, so the card
            // itself opens the video (type 0) exactly when the download button is offered.
            if (camApi == null || ( !(camApi.getDevModel() == DeviceModelEnum.DWH || camApi.getDevModel() == DeviceModelEnum.DWS ) ) ){
                devLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventsFragment.activeEvent = finalTargetInfo;

                        Bundle bundle = new Bundle();
                        bundle.putInt("position", finalI);
                        // 0 lookVideo, 1 downloadVideo
                        bundle.putInt("type", 0);

                        iNumButtonOnClick.onSubViewBottomClick(v, bundle);
                    }
                });
            }

            // Title
            TextView tvTitle = (TextView) devLayout.findViewById(R.id.tvTitle);
        // Camera hubs get a one-based camera number after the name and the camera string: camIndex
        // 0 shows as 1, camIndex 2 as 3.
        if (camApi != null && camApi.getModelHelper().isCameraHub()){
            tvTitle.setText(finalTargetInfo.getName() + " " + mContext.getResources().getString(R.string.camera) + " " + (finalTargetInfo.getCamIndex() + 1));
        }else {
            tvTitle.setText(finalTargetInfo.getName());
        }

    }

    /**
     * Check if the Video is already downloaded
     * @param eventInfo the event
     * @return true if the video file exists
     */
    private boolean checkVideoOnStorage(JswEventInfo eventInfo){
        // Called both while drawing and on each button tap, so a file that appeared in the
        // meantime stops a second download request.
        File file = new File(getDownloadName(eventInfo));
        return file.exists();
    }

    /**
     * Builds the full path where a recording's video is expected: a valrario folder under the
     * external storage root, or from API 30 on under the app's external Downloads directory,
     * followed by the name from getFileNameWithEvent.
     */
    public String getDownloadName(JswEventInfo eventInfo){
        File sFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario");
        //Android 11 use getExternalFilesDir
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sFolder = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/valrario");
        }
        // Only one folder level is created; if that throws a SecurityException, an empty string is
        // returned instead of a path.
        if (!sFolder.exists()){
            try {
                sFolder.mkdir();
            } catch (java.lang.SecurityException e) {
                mLog.d(TAG, "Fail to create folder");
                return "";
            }
        }
        return  sFolder.getAbsoluteFile().toString() + "/"+getFileNameWithEvent(eventInfo);
    }

    private static String getFileNameWithEvent(JswEventInfo info){
        // Date's getYear counts from 1900 and getMonth from 0, hence the offsets; getDate is the
        // day of the month.
        int year = info.getTime().getYear() + 1900;
        int month = info.getTime().getMonth() + 1;
        int day = info.getTime().getDate();

        int hour = info.getTime().getHours();
        int minu = info.getTime().getMinutes();
        int second = info.getTime().getSeconds();

        StringBuffer fileName = new StringBuffer();

        fileName.append("Video");
        fileName.append(year);

        // Single-digit parts get a leading zero: month 3, day 5, hour 9, minute 7 and second 4
        // give 0305_0907_04, so the name reads Video, the four-digit year, 0305_0907_04 and then
        // the event's download sub-name.
        if (month < 10)
            fileName.append('0');
        fileName.append(month);

        if (day < 10)
            fileName.append('0');
        fileName.append(day);
        fileName.append('_');

        if (hour < 10)
            fileName.append('0');
        fileName.append(hour);

        if (minu < 10)
            fileName.append('0');
        fileName.append(minu);
        fileName.append('_');

        if (second < 10)
            fileName.append('0');
        fileName.append(second);
        fileName.append(info.getDownloadSubName());
        return fileName.toString();
    }

    /**
     * Must be called before any camera row's button or card is tapped.
     */
    public void setiNumButtonOnClick(INumButtonOnClick iNumButtonOnClick) {
        this.iNumButtonOnClick = iNumButtonOnClick;
    }

    /**
     * A new holder is created in every getView call and is not stored on the view, so it only
     * groups the lookups of that call.
     */
    private class ViewHolder {
        TextView _tvDate;
        LinearLayout _innerLayout;
        ImageView _btnLogs;
    }
}
