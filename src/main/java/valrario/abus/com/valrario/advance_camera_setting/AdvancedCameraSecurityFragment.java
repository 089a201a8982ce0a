/*
 * Builds one section with three password fields (old, new, confirm), each limited to a length from
 * an integer resource, with the new and confirm fields also filtered by a format string resource.
 * The action bar's Save checks that new and confirm match and are not both empty, shows a toast if
 * not, and otherwise calls changePassword, which reads the trimmed new and old codes.
 * setActionbar, getTitle and changePassword are overridable, and initSubLayout fills the EditText
 * fields that the Save check reads.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.PasswordInputFilter;

public class AdvancedCameraSecurityFragment extends UnitViewFragment {

    /**
     * Assigned in initSubLayout; the Save listener and changePassword read them, so initSubLayout
     * must run first.
     */
    EditText etOldSecCode;
    EditText etNewSecCode;
    EditText etConfSecCode;

    @Override
    protected void initSubLayout(View v) {
        setActionbar(v);
        String format = getString(R.string.cfg_default_camera_security_code_format);
        // This one max length applies to all three fields.
        int maxLength = getResources().getInteger(R.integer.cfg_default_camera_security_code_max_length);
        UnitViewBundle.CardViewBundle cardTitle;

        UnitViewBundle changePasswd = getNewUnitView(0, getResString(R.string.modify_main_panel_security_code));

        cardTitle = getNewCardView(1, getResString(R.string.camera_old), changePasswd);  //舊的密碼
        // Hiding the right button and title leaves only the password field visible on the card.
        cardTitle.card.getRightButton().setVisibility(View.GONE);
        cardTitle.card.getTvTitle().setVisibility(View.GONE);
        etOldSecCode = cardTitle.card.getPasswdText();
        etOldSecCode.setVisibility(View.VISIBLE);
        etOldSecCode.setHint(getResString(R.string.old_security_code));
        etOldSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        // Only the length filter is used here; the format filter is applied to the new and confirm
        // fields.
        PasswordInputFilter.putFilter(etOldSecCode, maxLength);

        cardTitle = getNewCardView(1, getResString(R.string.camera_new), changePasswd);  //輸入一次新的密碼
        cardTitle.card.getRightButton().setVisibility(View.GONE);
        cardTitle.card.getTvTitle().setVisibility(View.GONE);
        etNewSecCode = cardTitle.card.getPasswdText();
        etNewSecCode.setVisibility(View.VISIBLE);
        etNewSecCode.setHint(getResString(R.string.new_security_code));
        etNewSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etNewSecCode, format, maxLength);

        cardTitle = getNewCardView(1, getResString(R.string.camera_confirm), changePasswd);   //輸入第二次新的密碼
        cardTitle.card.getRightButton().setVisibility(View.GONE);
        cardTitle.card.getTvTitle().setVisibility(View.GONE);
        etConfSecCode = cardTitle.card.getPasswdText();
        etConfSecCode.setVisibility(View.VISIBLE);
        etConfSecCode.setHint(getResString(R.string.confirm_security_code));
        etConfSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etConfSecCode, format, maxLength);
    }

    private String getResString(int res) {
        return activity.getResources().getString(res);
    }

    @Override
    protected void setActionbar(View view) {
        // Registers this fragment as the action bar listener, so the back button reaches
        // onActionbarLeftButtonClick.
        actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setTitle(getTitle());
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getResString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSecurityCorrect()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pwd_inconsist), Toast.LENGTH_SHORT).show();
                    return;
                }
                changePassword();
            }
        });
    }

    /**
     * Both empty gives false. One empty gives false through equals. Equal non-empty codes give
     * true. Trimming makes "1234 " match "1234".
     */
    private boolean checkSecurityCorrect() {
        boolean bool = false;
        String newSecCode = etNewSecCode.getText().toString().trim();
        String confSecCode = etConfSecCode.getText().toString().trim();
        if (newSecCode.isEmpty() && confSecCode.isEmpty()) {
            return bool;
        }
        return newSecCode.equals(confSecCode);
    }


    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    protected String getTitle() {
        // The two strings are joined with one space, for example "Modify" + " " + "Security code".
        return getString(R.string.cameara_modify)+" "+getString(R.string.camera_device_security_code);
    }

    protected void changePassword() {
        String newPwStr = etNewSecCode.getText().toString().trim();
        String oldPwStr = etOldSecCode.getText().toString().trim();
    }
}
