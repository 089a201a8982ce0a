/*
 * Shows the saved contacts in a list and sends the user to AddContactFragment to add or edit one,
 * capping the list at four entries. Add and edit requests go out as Bundles through
 * subFragmentListener, using the same mode and index keys that AddContactFragment reads. This
 * fragment registers itself as AddContactFragment's static reSet listener. After a save or a swipe
 * deletion it rebuilds ContactFile, refreshes the adapter and the add button, and asks
 * ContactsFragment to update if one exists.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.contacts.ContactFile;
import valrario.abus.com.valrario.contacts.ContactsFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingContactsFragment extends SubFragment implements ActionBarNormal.IActionbarButtonClickListener, AddContactFragment.IAddContact, BottomSettingContactAdapter.IContactAdapter {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private MLog mLog = new MLog(true, true);
    ListView listView;
    ActionBarNormal actionbar;
    BottomSettingContactAdapter adapter;
    ContactFile contactFile;

    @Override
    protected int getLayout() {
        return R.layout.bottom_setting_contacts;
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(this, "initLayout");
        setActionbar(view);
        listView = (ListView) view.findViewById(R.id.listView);
        setData();

    }

    public void setData() {
        adapter = new BottomSettingContactAdapter(activity, contactFile.getContactList(), contactFile);
        adapter.setiContactAdapter(this);
        listView.setAdapter(adapter);
    }

    private void resetSaveBtn() {
        // The add button is made invisible once four contacts exist, matching the check in
        // onActionbarRightButtonClick.
        if (contactFile.getContactList().size() >= 4) {
            actionbar.getRightButton().setVisibility(View.INVISIBLE);
        } else {
            actionbar.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    private void setActionbar(View view) {
        actionbar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionbar.setTitle(activity.getResources().getString(R.string.contacts));
        actionbar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionbar.setBtnRight(R.drawable.ic_add_white_18dp);
        actionbar.setActionbarButtonClickListener(this);
        resetSaveBtn();
    }

    @Override
    protected void init() {
        contactFile = new ContactFile(activity);
        // Must run before AddContactFragment saves, because its save handler calls the static
        // listener set here.
        AddContactFragment.setiAddContact(this);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        mLog.d(this, "onBackPressed");
        return false;
    }

    @Override
    public void onActionbarRightButtonClick() {
        // Guards the add action as well: with exactly four contacts nothing opens.
        if (contactFile.getContactList().size() == 4) return; // No more than 4
        Bundle bundle = new Bundle();
        // 98 is AddContactFragment.VALUE_ADD; no index is passed for a new contact.
        bundle.putInt("mode", 98);
        bundle.putInt("subfragment", Keys.VALUE_TO_ADD_CONTACTS);
        subFragmentListener.subFragmentBundle(bundle);
    }

    @Override
    public void reSet() {
        mLog.d(this, "Reset ContactFragment");
        // Builds a fresh ContactFile and hands its contact list to the adapter, then updates the
        // add button's visibility for the new count.
        contactFile = new ContactFile(activity);
        adapter.resetMap(contactFile.getContactList());
        resetSaveBtn();
        if (ContactsFragment.fragment != null)
            ContactsFragment.fragment.updateUI();
    }

    @Override
    public void clickItem(int position) {
        mLog.d(this, "clickItem position= " + position);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 99);
        // Mode 99 is VALUE_MODIFIED. The zero-based row becomes the one-based contact index that
        // AddContactFragment looks up.
        bundle.putInt("index", (position + 1));
        bundle.putInt("subfragment", Keys.VALUE_TO_ADD_CONTACTS);
        subFragmentListener.subFragmentBundle(bundle);
    }

    @Override
    public void removeItem(int position) {
        // Uses the same one-based shift as clickItem; for example, deleting row 2 removes contact
        // 3.
        contactFile.remove(position + 1);
        reSet();
    }
}
