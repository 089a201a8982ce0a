/*
 * A fragment that lists room icons with names and lets the user pick one. The static iSelectIcon
 * callback both chooses which pair of icon and name arrays from Constant to show and receives the
 * picked position. It must be assigned before initSubLayout runs. A tapped card shows its check
 * mark and hides the marks of all other cards created so far, and the action bar's left button
 * goes back.
 */
package valrario.abus.com.valrario.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TreeMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class SelectRoomIconFragment extends UnitViewFragment {
	
	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	
	/**
	 * Static, so one callback is shared by every instance of this fragment.
	 */
	public static ISelectIcon iSelectIcon;
	private ListView listView;
	/**
	 * Caches each card by list position. getView returns the cached card, so each card keeps its
	 * check state, and the click handler walks this map to toggle the marks.
	 */
	private TreeMap<Integer, View> iconCard;
	private ActionBarNormal actionBar;
	private ActionBarListener mActionBarListener = new ActionBarListener();
	private int[] iconRes;
	private String[] iconName;
	public RoomEnum roomEnum;
	
	public enum RoomEnum {
		MAIN_PANEL,
		NORMAL
	}

	@Override
	protected void init() {
		super.init();
		// The cache is recreated on each init, so cards from an earlier layout are not reused.
		iconCard = new TreeMap<Integer, View>();
	}

	@Override
	protected int getLayout() {
		super.getLayout();
		return R.layout.select_room_icon;
	}

	@Override
	protected void initLayout(View v) {
		super.initLayout(v);
	}

	@Override
	protected void initSubLayout(View v) {
		
		mLog.d(TAG, "initSubLayout()");
		
		setActionBar(v);
		// Must run before the adapter is created, because getCount and getView read iconRes and
		// iconName.
		setIconEnum();
		listView = (ListView) v.findViewById(R.id.listView);
		IconCardAdapter iconCardAdapter = new IconCardAdapter(activity);
		listView.setAdapter(iconCardAdapter);
	}
	
	private void setIconEnum() {
		roomEnum = iSelectIcon.getIconEnum();
		switch (roomEnum) {
		case MAIN_PANEL:
			iconRes = Constant.mainPanelRoomIcon;
			iconName = Constant.mainPanelRoomsName;
			break;
		case NORMAL:
			iconRes = Constant.roomsIcon;
			iconName = Constant.roomsName;
			break;	
		}
	}
	
	private void setActionBar(View v) {
		actionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
		actionBar.setTitle(activity.getResources().getString(R.string.selectRoom));
		actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
		actionBar.setActionbarButtonClickListener(mActionBarListener);
	}
	
	private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {

		@Override
		public void onActionbarLeftButtonClick() {
			activity.onBackPressed();
		}

		@Override
		public void onActionbarRightButtonClick() {
			//  Unused
		}
	}
	
	/**
	 * Callback for choosing a room icon
	 */
	public interface ISelectIcon {
		public void selectIcon(int index);
		public RoomEnum getIconEnum();
	}
	
	private class IconCardAdapter extends BasicAdapter {

		public IconCardAdapter(BasicActivity activity) {
			super(activity);
		}

		@Override
		public int getCount() {
			// The count comes from iconRes, but getView also indexes iconName at the same
			// position, so iconName must be at least as long.
			return iconRes.length;
		}

		@Override
		public Object getItem(int position) {
			return iconName[position];
		}
		
		class Hold {
			ImageView imgCheck;
			ImageView imgIcon;
			TextView tvName;	
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convertView is never reused; a cached card is returned as is, keeping its check
			// mark.
			if (iconCard.containsKey(position)) {
				return iconCard.get(position);
			}
			
			// Inflated against the list so the card gets list layout params, without being
			// attached to it.
			final View view = LayoutTools.getInflater(activity).inflate(R.layout.room_icon_list_card, parent, false);
			
			Hold hold = new Hold();
			hold.imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
			hold.imgIcon = (ImageView) view.findViewById(R.id.icon);
			hold.tvName = (TextView) view.findViewById(R.id.tvName);
			activity.getMaster().getFontMaster().setFont(hold.tvName, FontMaster.FontType.LATO_REGULAR);
			
			hold.tvName.setText(iconName[position]);
			hold.imgIcon.setImageResource(iconRes[position]);
			
			//	check the clicked card and uncheck the others
			view.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// Only cards already built through getView are in the map, so the loop touches
					// just the rows created so far.
					for (View temp : iconCard.values()) {
						if (temp == view) {
							((ImageView) temp.findViewById(R.id.imgCheck)).setVisibility(View.VISIBLE);
							mLog.i(TAG, "click room name= [" + iconName[position] + "]");
							
							if (iSelectIcon == null) {
								mLog.e(TAG, "iSelectIcon is null.");
							}
							
							iSelectIcon.selectIcon(position);
						} else {
							((ImageView) temp.findViewById(R.id.imgCheck)).setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			// The card is cached after its click handler is set, so a later tap finds it in the
			// map.
			iconCard.put(position, view);
			return view;
		}
	}
}
