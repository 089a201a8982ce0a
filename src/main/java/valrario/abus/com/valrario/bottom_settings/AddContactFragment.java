/*
 * Shows a form for one contact's name and number, plus a toggle that marks the contact as an alarm
 * helper, and saves it through ContactFile in either add or edit mode. The mode and contact index
 * arrive in a Bundle from getInstance, and initLayout reads them to prefill the form when editing.
 * The helper toggle refuses a new mark once MAX_ALARM_HELPER helpers exist, unless this index is
 * already one. The Save text validates both fields, writes the contact and its helper state, calls
 * the static IAddContact listener's reSet so the list can reload, and then navigates back.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.contacts.ContactFile;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;

public class AddContactFragment extends SubFragment implements ActionBarNormal.IActionbarButtonClickListener {

    /**
     * Values for KEY_MODE: VALUE_ADD creates a new contact and VALUE_MODIFIED edits the one at
     * KEY_INDEX. The contact list fragment puts the literals 98 and 99 under "mode", so these
     * numbers must stay in step with it.
     */
    public static final int VALUE_ADD = 98;
    public static final int VALUE_MODIFIED = 99;
    public static final String KEY_MODE = "mode";
    public static final String KEY_INDEX = "index";
    /**
     * Static, and set by getInstance before the fragment exists. initLayout reloads it from the
     * fragment arguments set by getInstance, and the save handler reads it later.
     */
    static Bundle bundle;
    /**
     * Cap on contacts flagged as helpers; trying to mark a third one shows a dialog instead.
     */
    public static final int MAX_ALARM_HELPER = 2;
    TextView tvInfo;
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    EditText etName, etNumber;
    ContactFile contactFile;
    RelativeLayout helperClick;
    ActionBarNormal actionBar;
    /**
     * Static listener set through setiAddContact before this fragment is opened. The save handler
     * calls it directly, so it must be registered first.
     */
    static IAddContact iAddContact;
    ImageView imgMark;

    public static AddContactFragment getInstance(Bundle bundle) {
        AddContactFragment.bundle = bundle;
        AddContactFragment fragment = new AddContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_add_contact;
    }

    @Override
    protected void initLayout(View view) {
        // Prefers the arguments attached to this instance over the static copy, because the static
        // field holds whatever the latest getInstance call passed.
        if (getArguments() != null) bundle = getArguments();
        setActionBar(view);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvName, FontMaster.FontType.LATO_BOLD);
        TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvNumber, FontMaster.FontType.LATO_BOLD);
        TextView tvHelper = (TextView) view.findViewById(R.id.tvHelper);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvHelper, FontMaster.FontType.LATO_BOLD);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvInfo, FontMaster.FontType.LATO_BOLD);
        etName = (EditText) view.findViewById(R.id.etName);
        etName.setEnabled(true);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etName, FontMaster.FontType.LATO_REGULAR);
        etNumber = (EditText) view.findViewById(R.id.etNumber);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etNumber, FontMaster.FontType.LATO_REGULAR);
        imgMark = (ImageView) view.findViewById(R.id.imgMark);
        helperClick = (RelativeLayout) view.findViewById(R.id.helperClick);
        helperClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmarking is always allowed. Marking is blocked when two helpers already exist
                // and this index isn't one of them, so re-marking an existing helper still works.
                // In add mode KEY_INDEX is absent, and Bundle.getInt then yields 0.
                if (imgMark.getVisibility() == View.VISIBLE) {
                    imgMark.setVisibility(View.GONE);
                } else {
                    if (contactFile.getHelperCount() >= MAX_ALARM_HELPER && !contactFile.isIndexExist(bundle.getInt(KEY_INDEX))) {
                        showNoHelper();
                        return;
                    }
                    imgMark.setVisibility(View.VISIBLE);
                }
            }
        });
        // In edit mode, finds the stored entry whose key starts with the requested index and
        // prefills the fields from it.
        if (bundle.getInt(KEY_MODE) == VALUE_MODIFIED) {
            tvInfo.setText(activity.getResources().getString(R.string.addContactInfo));
            TreeMap<String, String> map = contactFile.getContactList();
            int no = bundle.getInt(KEY_INDEX);
            String key = null;
            for (String tmp : map.keySet()) {
                // A key holds the contact's index as its first character, followed by the name.
                // For example, key "2Anna" matches index 2 and shows the name "Anna".
                if (no == Integer.valueOf(tmp.substring(0, 1))) {
                    key = tmp;
                    break;
                }
            }
            // With no entry for this index, the form stays empty and the helper mark stays hidden.
            if (key == null) return;
            String name = key.substring(1, key.length());
            String number = map.get(key);
            etName.setText(name);
            etNumber.setText(number);
            // The mark is shown only if this index is currently stored as a helper.
            if (contactFile.isIndexExist(no))
                imgMark.setVisibility(View.VISIBLE);

        } else {
            tvInfo.setText(activity.getResources().getString(R.string.addContactInfo));
        }
    }

    private void addNewContact(String name, String remark, String number) {
        contactFile.addContact(name, number);
    }

    /**
     * Both name and number must be non-empty after trimming; otherwise Save returns without doing
     * anything.
     */
    private boolean checkText() {
        mLog.d(TAG, "XCheckText=" + etName.getText().toString().trim() + " PW=" + etNumber.getText().toString().trim());
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(etNumber.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    private void setActionBar(View view) {
        mLog.d(TAG, "Set actionbar");
        actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTitle(activity.getResources().getString(R.string.contacts));
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.setActionbarButtonClickListener(this);
        // The Save text on the right of the action bar gets its own listener, so
        // onActionbarRightButtonClick is left empty.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLog.d(TAG, "Add Contact X");
                if (!checkText()) return;
                mLog.d(TAG, "KEYMODE= " + bundle.getInt(KEY_MODE));
                switch (bundle.getInt(KEY_MODE)) {
                    case VALUE_ADD:
                        mLog.d(TAG, "Add Contact");
                        addNewContact(etName.getText().toString().trim(), "", etNumber.getText().toString().trim());
                        if (imgMark.getVisibility() == View.VISIBLE) {
                            // The new contact's helper index is taken as the list size after
                            // adding. For example, with two contacts saved, the new one is added
                            // and index 3 is marked as a helper.
                            contactFile.addHelper(contactFile.getContactList().size());
                        }
                        break;
                    case VALUE_MODIFIED:
                        mLog.d(TAG, "Modified Contact");
                        contactFile.modified(bundle.getInt(KEY_INDEX), etName.getText().toString().trim(),
                                etNumber.getText().toString().trim());
                        // In edit mode the helper state is written both ways, so clearing the mark
                        // removes an existing helper.
                        if (imgMark.getVisibility() == View.VISIBLE)
                            contactFile.addHelper(bundle.getInt(KEY_INDEX));
                        else
                            contactFile.removeHelper(bundle.getInt(KEY_INDEX));
                        break;
                }
                // Lets the list fragment reload its contacts before this screen is popped.
                iAddContact.reSet();
                activity.onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        // Each instance reads and writes contacts through its own ContactFile, built on the
        // hosting activity.
        contactFile = new ContactFile(activity);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onActionbarRightButtonClick() {

    }

    public interface IAddContact {
        void reSet();
    }

    public static void setiAddContact(IAddContact iAddContact) {
        AddContactFragment.iAddContact = iAddContact;
    }

    /**
     * Tells the user that no more helpers can be marked; the confirm button only closes the
     * dialog.
     */
    private void showNoHelper() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.no_more_helper));
        builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
