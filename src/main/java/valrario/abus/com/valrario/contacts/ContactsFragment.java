/*
 * Hosts the contacts grid. initLayout finds the grid and sets its column count, while onResume and
 * updateUI each reread the stored contacts through a new ContactFile and attach a new
 * ContactAdapter. The static fragment field holds the live instance between initLayout and
 * onDestroy, so other code can call updateUI.
 */
package valrario.abus.com.valrario.contacts;

import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class ContactsFragment extends SubFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    GridView gridView;
    ArrayList<ContactBundle> contactList;
    ContactFile contacts;

    public static ContactsFragment fragment;

    public ContactsFragment() {
        super();
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initLayout(View view) {
        fragment = this;
        contacts = new ContactFile(activity);
        gridView = (GridView) view.findViewById(R.id.gridView);
        // Tablets get three columns, and other screens get two.
        if ( ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(2);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A new adapter starts with an empty per-position card cache, so changed contacts are
        // shown rather than the earlier cards.
        ContactAdapter adapter = new ContactAdapter(activity, getContactList());
        gridView.setAdapter(adapter);
    }

    public void updateUI() {
        mLog.d(this, "UpdateUI");
        ContactAdapter adapter = new ContactAdapter(activity, getContactList());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    private ArrayList<ContactBundle> getContactList() {
        mLog.d(this, "getContactList");
        // A new ContactFile rereads the preferences file instead of reusing the one made in
        // initLayout.
        contacts = new ContactFile(activity);
        contactList = new ArrayList<ContactBundle>();
        TreeMap<String, String> map = contacts.getContactList();
        for (String s : map.keySet()) {
            mLog.d(this, "Contact Name=" + s);
            ContactBundle cb = new ContactBundle();
            // The title drops the first character, the order digit, so the key "2Anna" gives the
            // title "Anna".
            cb.setTitle(s.substring(1));
            cb.setPhone(map.get(s));

            contactList.add(cb);
        }
        return contactList;
    }
} // -- end ContactsFragment
