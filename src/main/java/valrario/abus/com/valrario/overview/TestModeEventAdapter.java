/*
 * A list adapter for test-mode events, holding at most 1000 JswEventInfo entries kept in their
 * natural sort order. addEvent and clear change the list under a private lock.
 * notifyDataSetChanged first stores the current system's location, which gateway events use for
 * their room icon and space name, and then refreshes the list. Each row is an event card whose
 * colours and visible fields are chosen from the event's arm type, status, model and name.
 */
package valrario.abus.com.valrario.overview;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.CommonTools;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class TestModeEventAdapter extends BasicAdapter {
	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	
	/**
	 * Lock object shared by addEvent and clear.
	 */
	private Object dataObj = new Object();
	private List<JswEventInfo> eventList = new ArrayList<>();
	/**
	 * Location of the gateway's system, refreshed on every notifyDataSetChanged; gateway rows read
	 * it, so it must be set before they are drawn.
	 */
	private String systemLocation;
	
	public TestModeEventAdapter(BasicActivity activity) {
		super(activity);
	}
	
	/**
	 * A null event returns false and leaves the list untouched; otherwise it returns true.
	 */
	public boolean addEvent(JswEventInfo eventInfo) {
		mLog.d(this, "addEvent(): " + eventInfo+
                     ", size=" + eventList.size());
		if(eventInfo == null)
			return false;
		
		synchronized (dataObj) {
			eventList.add(0, eventInfo);
			// The insert position does not matter once the list is sorted by JswEventInfo's own
			// ordering.
			Collections.sort(eventList);
			// Each call adds one element, so dropping the last sorted element when the size
			// reaches 1001 keeps the list at 1000.
			if(eventList.size() > 1000)
				eventList.remove(eventList.size() - 1);
		}
		return true;
	}
	
	public void clear() {
		mLog.d(this, "clear(): ");
		synchronized (dataObj) {
			eventList.clear();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		mLog.d(this, "notifyDataSetChanged(): ");
		// Needs a gateway to be present, because the system is looked up by the gateway's id.
		systemLocation = SystemBundleHandler.getInstance().
				         getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid()).getLocation();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutTools.getInflater(activity).inflate(R.layout.event_card_main, null);
		}
		Hold hold = new Hold();
		hold.innerLayout = (LinearLayout)convertView.findViewById(R.id.innerLayout);
		hold.dateLayout = convertView.findViewById(R.id.dateLayout);
		// Only the first row shows the date header, with the date of the first event.
		hold.dateLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		hold.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
		hold.tvDate.setText(CommonTools.dateToFormatStringDate(eventList.get(position).getTime()));
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(hold.tvDate, FontMaster.FontType.LATO_SEMIBOLD);
		
		// The event card goes inside innerLayout, and setSubData reuses it when the row view is
		// recycled.
		setSubData(hold.innerLayout, position);
		return convertView;
	}

	class Hold {
		LinearLayout innerLayout;
		View dateLayout;
		TextView tvDate;
		ImageView btnLogs;
	}
	
	/**
	 * Fills one event card; every branch sets all colours and visibilities, so a recycled card
	 * keeps nothing from its earlier event.
	 */
	private void setSubData(LinearLayout layout, int position) {
		View v = null;
		final JswEventInfo eventInfo = eventList.get(position);
		
		// A recycled row already holds its card as child 0, and that card is reused.
		if (layout.getChildAt(0) == null) {
			v = LayoutTools.getInflater(activity).inflate(R.layout.event_card, layout, false);
		} else {
			v = layout.getChildAt(0);
		}
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		TextView tvStatus = (TextView)v.findViewById(R.id.tvStatus);
		TextView tvSpaceName = (TextView)v.findViewById(R.id.tvSpaceName);
		TextView tvTime = (TextView)v.findViewById(R.id.tvTime);
		TextView tvTime2 = (TextView)v.findViewById(R.id.tvTime2);
		
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStatus, FontMaster.FontType.LATO_BOLD);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvSpaceName, FontMaster.FontType.LATO_REGULAR);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTime, FontMaster.FontType.LATO_REGULAR);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTime2, FontMaster.FontType.LATO_REGULAR);
		
		// Gateway events take their room icon from the system location; other events use their own
		// location string.
		int rid = eventInfo.getType() == JswSubDeviceModelEnum.GATEWAY ?
				  Constant.roomsIcon[Constant.getRoomIndex(systemLocation)] : 
			      Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(eventInfo.getLocation()))];
		ImageView imgRoom = (ImageView)v.findViewById(R.id.imgRoom);
		imgRoom.setImageResource(rid);
		
		// Alarm arm type, panic or tamper status gives a red card; an arm-state camera motion
		// event is red as well; supervision or low battery gives yellow; anything else is white
		// with blue and gray text.
		if (eventInfo.getGatewayArmType() == DeviceArmTypeEnum.ALARM || 
			eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.PANIC || 
			eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.TEMPER) {
			v.setBackgroundColor(activity.getResources().getColor(R.color.abus_red));
			tvTitle.setTextColor(Color.WHITE);
			tvStatus.setTextColor(Color.WHITE);
			tvSpaceName.setTextColor(Color.WHITE);
			tvTime.setTextColor(Color.WHITE);
			tvTime2.setTextColor(Color.WHITE);
		} else if (eventInfo.getGatewayArmType() == DeviceArmTypeEnum.ARM && 
				   eventInfo.getType() == JswSubDeviceModelEnum.IPCAM &&   
				   eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.MOTION) {
			v.setBackgroundColor(activity.getResources().getColor(R.color.abus_red));
			tvTitle.setTextColor(Color.WHITE);
			tvStatus.setTextColor(Color.WHITE);
			tvSpaceName.setTextColor(Color.WHITE);
			tvTime.setTextColor(Color.WHITE);
			tvTime2.setTextColor(Color.WHITE);
		} else if (eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.SUPERVISION ||
			       eventInfo.getSubDeviceStatus() == SubDeviceStatusEnum.LOW_BATTERY) {
			v.setBackgroundColor(activity.getResources().getColor(R.color.topYellowTop));
			tvTitle.setTextColor(Color.WHITE);
			tvStatus.setTextColor(Color.WHITE);
			tvSpaceName.setTextColor(Color.WHITE);
			tvTime.setTextColor(Color.WHITE);
			tvTime2.setTextColor(Color.WHITE);
		} else {
			v.setBackgroundColor(Color.WHITE);
			tvTitle.setTextColor(activity.getResources().getColor(R.color.abus_blue));
			tvStatus.setTextColor(activity.getResources().getColor(R.color.abus_blue));
			tvSpaceName.setTextColor(activity.getResources().getColor(R.color.abus_gray));
			tvTime.setTextColor(activity.getResources().getColor(R.color.abus_gray));
			tvTime2.setTextColor(activity.getResources().getColor(R.color.abus_gray));
		}
		
		// A named event shows title, space and time in tvTime; an unnamed one hides these and
		// shows the time in tvTime2.
		if (!TextUtils.isEmpty(eventInfo.getName())) {
			tvTitle.setVisibility(View.VISIBLE);
			v.findViewById(R.id.spaceLayout).setVisibility(View.VISIBLE);
			tvTitle.setText(eventInfo.getName());
			tvSpaceName.setText(Tools.fromRoomString(eventInfo.getLocation()));
			tvTime.setText(CommonTools.dateToFormatStringTime(eventInfo.getTime()));
			tvTime2.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.GONE);
			v.findViewById(R.id.spaceLayout).setVisibility(View.GONE);
			tvTime2.setVisibility(View.VISIBLE);
			tvTime2.setText(CommonTools.dateToFormatStringTime(eventInfo.getTime()));
		}

		// Gateway events replace the space name with the system location, overriding the value set
		// just above.
		if(eventInfo.getType() == JswSubDeviceModelEnum.GATEWAY){
			tvSpaceName.setText(Tools.fromRoomString(systemLocation));
		}
		
		tvStatus.setText(Tools.getEventStatusString(eventInfo.getSubDeviceStatus(), activity));
		// A newly inflated card is not attached yet (attachToRoot is false), so child 0 is still
		// null here and the card is added once.
		if (layout.getChildAt(0) == null) {
			layout.addView(v);
		}
	}
}
