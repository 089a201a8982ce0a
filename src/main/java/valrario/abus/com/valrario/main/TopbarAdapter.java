/*
 * A FragmentStatePagerAdapter that maps page indices 0 to 5 to six sub-fragment types. It creates
 * each fragment on first request and keeps it in subFragments, so later requests return the same
 * instance. The page count is the length of pageList, which must not exceed six, because
 * getFragment only handles indices 0 to 5.
 */
package valrario.abus.com.valrario.main;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.camera.CameraFragment;
import valrario.abus.com.valrario.contacts.ContactsFragment;
import valrario.abus.com.valrario.events.EventsFragment;
import valrario.abus.com.valrario.hotkeys.HotkeysFragment;
import valrario.abus.com.valrario.overview.OverviewFragment;
import valrario.abus.com.valrario.rooms.RoomsFragment;
import valrario.abus.com.valrario.tools.MLog;

public class TopbarAdapter extends FragmentStatePagerAdapter {

	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

	private BasicActivity activity;

	private String[] pageList;

	public ArrayList<SubFragment> subFragments;

	public TopbarAdapter(BasicActivity activity, String[] pageList) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		subFragments = new ArrayList<>();
		this.pageList = pageList;
	}

	/**
	 * Removes each cached fragment through the fragment master but keeps them in the list, so
	 * later getFragment calls still return these same instances.
	 */
	public void clearFragments(){
		for(SubFragment sub: subFragments){
			MainActivity.getAppInstance().getMaster().getFragmentMaster().remove(sub);
		}
	}

	@Override
	public SubFragment getItem(int index) {
		return getFragment(index);
	}

	
	/**
	 * Matches by simple class name and returns the first hit, or null when none of that type has
	 * been created yet.
	 */
	private SubFragment containsFragment(Class<?> cls) {

		for (SubFragment fragment : subFragments) {
			String callerName = fragment.getClass().getSimpleName();
			if (callerName.equals(cls.getSimpleName())) {
				return fragment;
			}
		}

		return null;
	}

	/**
	 * Index 0 gives overview, 1 hotkeys, 2 rooms, 3 camera, 4 contacts and 5 events. Any other
	 * index leaves fragment null, and the log line below then throws NullPointerException.
	 */
	public SubFragment getFragment(int index) {

		SubFragment fragment = null;

		switch (index) {
		case 0:
			fragment = containsFragment(OverviewFragment.class);
			if (fragment == null) {
				fragment = new OverviewFragment();
				subFragments.add(fragment);
			} 
			break;
		case 1:
			fragment = containsFragment(HotkeysFragment.class);
			if (fragment == null) {
				fragment = new HotkeysFragment();
				subFragments.add(fragment);
			} 
			break;
		case 2:
			fragment = containsFragment(RoomsFragment.class);
			if (fragment == null) {
				fragment = new RoomsFragment();
				subFragments.add(fragment);
			} 
			break;
		case 3:
			fragment = containsFragment(CameraFragment.class);
			if (fragment == null) {
				fragment = new CameraFragment();
				subFragments.add(fragment);
			} 
			break;
		case 4:
			fragment = containsFragment(ContactsFragment.class);
			if(fragment == null){
				fragment = new ContactsFragment();
				subFragments.add(fragment);
			}
			break;
		case 5:
			fragment = containsFragment(EventsFragment.class);
			if (fragment == null) {
				fragment = new EventsFragment();
				subFragments.add(fragment);
			}
			break;
		}

		mLog.d(TAG, "getFragment(), index= " + index + ", fragment= " + fragment.getClass().getSimpleName());
		// The listener is set again on every call, both for new fragments and for cached ones.
		fragment.setSubFragmentListener(MainFragment.getInstance().getSubFragmentListener());

		return fragment;
	}

	@Override
	public int getCount() {
		// Drives how many pages the pager asks for through getItem.
		return pageList.length;
	}
}
