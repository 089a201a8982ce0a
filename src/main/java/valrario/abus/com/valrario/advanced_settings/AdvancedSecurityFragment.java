/*
 * Lets the user change two gateway credentials, the panel security code and the admin password,
 * through old, new and confirm fields for each. Save first checks that each new/confirm pair is
 * consistent, then applies local length and format rules to the new values, and sends all four
 * old/new values in one changePassword call. The gateway answers through the IGatewayStatus
 * callbacks. Full or partial success shows a toast, saves a new security code in the app through
 * DeviceMaster.changePwd and goes back; a failure on both keeps the screen open. The fragment
 * registers as the gateway listener while building its layout and unregisters in onDestroy.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.PasswordInputFilter;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedSecurityFragment extends UnitViewFragment implements GatewayMaster.IGatewayStatus {

    /**
     * Assigned in initSubLayout and read by the save handler and the check methods, so those work
     * only after the layout is built.
     */
    EditText etNewPwd, etOldPwd, etConfPwd;
    EditText etNewSecCode, etOldSecCode, etConfSecCode;

    //log
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    @Override
    protected void initSubLayout(View v) {

        // Registers before any save can be sent, so the result of changePassword reaches this
        // fragment; gatewayMaster must already be non-null here.
        DeviceMaster.gatewayMaster.setiGatewayStatus(this);
        setActionbar(v);

        // The format rule and maximum length come from resources. The old-code field below gets
        // only the length filter, while the new and confirm fields also get the format rule, so an
        // old code outside the current format can still be typed.
        String SECURITY_CODE_RuleString = getString(R.string.cfg_default_gateway_security_code_format);
        int SECURITY_CODE_MAX_LENGTH = getResources().getInteger(R.integer.cfg_default_gateway_security_code_max_length);

        UnitViewBundle sec = this.getNewUnitView(0, getResString(R.string.modify_main_panel_security_code));

        //old
        UnitViewBundle.CardViewBundle cvb1 = getNewCardView(1, getResString(R.string.old_security_code), sec);
        // Hides the card's right button and title so the card shows only its password field, with
        // the label moved into the hint.
        cvb1.card.getRightButton().setVisibility(View.GONE);
        cvb1.card.getTvTitle().setVisibility(View.GONE);
        etOldSecCode = cvb1.card.getPasswdText();
        etOldSecCode.setVisibility(View.VISIBLE);
        etOldSecCode.setHint(getResString(R.string.old_security_code));
        etOldSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etOldSecCode, SECURITY_CODE_MAX_LENGTH);

        //new
        UnitViewBundle.CardViewBundle cvb2 = getNewCardView(1, getResString(R.string.new_security_code), sec);
        cvb2.card.getRightButton().setVisibility(View.GONE);
        cvb2.card.getTvTitle().setVisibility(View.GONE);
        etNewSecCode = cvb2.card.getPasswdText();
        etNewSecCode.setVisibility(View.VISIBLE);
        etNewSecCode.setHint(getResString(R.string.new_security_code));
        etNewSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etNewSecCode, SECURITY_CODE_RuleString, SECURITY_CODE_MAX_LENGTH);

        //confirm
        UnitViewBundle.CardViewBundle cvb3 = getNewCardView(1, getResString(R.string.confirm_security_code), sec);
        cvb3.card.getRightButton().setVisibility(View.GONE);
        cvb3.card.getTvTitle().setVisibility(View.GONE);
        etConfSecCode = cvb3.card.getPasswdText();
        etConfSecCode.setVisibility(View.VISIBLE);
        etConfSecCode.setHint(getResString(R.string.confirm_security_code));
        etConfSecCode.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etConfSecCode, SECURITY_CODE_RuleString, SECURITY_CODE_MAX_LENGTH);


        // Same three-field pattern for the admin password, with its own format string and maximum
        // length.
        String ADMIN_CODE_RuleString = getString(R.string.cfg_default_gateway_admin_code_format);
        int WEB_PASSWORD_MAX_LENGTH = getResources().getInteger(R.integer.cfg_default_gateway_admin_code_max_length);

        UnitViewBundle pwd = this.getNewUnitView(0, getResString(R.string.modify_admin_password));

        //old
        UnitViewBundle.CardViewBundle cvb4 = this.getNewCardView(1, getResString(R.string.old_password), pwd);
        cvb4.card.getRightButton().setVisibility(View.GONE);
        cvb4.card.getTvTitle().setVisibility(View.GONE);
        etOldPwd = cvb4.card.getPasswdText();
        etOldPwd.setVisibility(View.VISIBLE);
        etOldPwd.setHint(getResString(R.string.old_password));
        etOldPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etOldPwd, WEB_PASSWORD_MAX_LENGTH);

        //new
        UnitViewBundle.CardViewBundle cvb5 = this.getNewCardView(1, getResString(R.string.new_password), pwd);
        cvb5.card.getRightButton().setVisibility(View.GONE);
        cvb5.card.getTvTitle().setVisibility(View.GONE);
        etNewPwd = cvb5.card.getPasswdText();
        etNewPwd.setVisibility(View.VISIBLE);
        etNewPwd.setHint(getResString(R.string.new_password));
        etNewPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etNewPwd, ADMIN_CODE_RuleString, WEB_PASSWORD_MAX_LENGTH);

        //confirm
        UnitViewBundle.CardViewBundle cvb6 = this.getNewCardView(1, getResString(R.string.confirm_password), pwd);
        cvb6.card.getRightButton().setVisibility(View.GONE);
        cvb6.card.getTvTitle().setVisibility(View.GONE);
        etConfPwd = cvb6.card.getPasswdText();
        etConfPwd.setVisibility(View.VISIBLE);
        etConfPwd.setHint(getResString(R.string.confirm_password));
        etConfPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etConfPwd, ADMIN_CODE_RuleString, WEB_PASSWORD_MAX_LENGTH);

    }

    private String getResString(int id) {
        return activity.getResources().getString(id);
    }


    @Override
    protected void setActionbar(View v) {
        actionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
        actionBar.setTitle(getResString(R.string.security_setup));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getResString(R.string.save));
        // Save is wired straight to the right text view of the action bar, not through the action
        // bar button listener.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both pairs must pass. If either fails, the same "inconsistent" toast is shown,
                // without saying which pair failed.
                if (checkSecurityCorrect() && checkAdminCorrent()) {
                    String newSecCode = etNewSecCode.getText().toString().trim();
                    String oldSecCode = etOldSecCode.getText().toString().trim();
                    String newAdminCode = etNewPwd.getText().toString().trim();
                    String oldAdminCode = etOldPwd.getText().toString().trim();

                    // These rules run only when a new security code was entered; an empty new code
                    // skips them all.
                    if (!newSecCode.isEmpty()) {
                        // Minimum length of 6 is enforced here in code; the input filter sets only
                        // the maximum.
                        if (newSecCode.length() < 6) {
                            Toast.makeText(activity, getString(R.string.min_security_code), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The exact value "123456" is refused even if it passes the other rules.
                        if (newSecCode.equals("123456")) {
                            Toast.makeText(activity, getString(R.string.security_invalid), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On a format mismatch, the dialog message is built from
                        // tips_wrong_password_characters, filled with the
                        // cfg_default_camera_special_code string.
                        if (!Tools.checkPassword(newSecCode, getString(R.string.cfg_default_gateway_security_code_format))) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setMessage(getString(R.string.tips_wrong_password_characters, getString(R.string.cfg_default_camera_special_code)))
                                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();
                            return;
                        }
                    }

                    // The new admin password gets only the format check, with no minimum length or
                    // refused value.
                    if (!newAdminCode.isEmpty()) {
                        if (!Tools.checkPassword(newAdminCode, getString(R.string.cfg_default_gateway_admin_code_format))) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setMessage(getString(R.string.tips_wrong_password_characters, getString(R.string.cfg_default_camera_special_code)))
                                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();
                            return;
                        }
                    }

                    // Both pairs go in one call, with an empty string for any field the user left
                    // blank; the outcome arrives later in onCmdSuccess or onCmdFail.
                    DeviceMaster.gatewayMaster.getGateway().changePassword(oldSecCode, newSecCode, oldAdminCode, newAdminCode);

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pwd_inconsist), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns false when an old code is given without both new and confirm, true when new and
     * confirm are both empty, otherwise whether they match. Examples: old "1111", new "", confirm
     * "" gives false; all empty gives true; old "", new "abc123", confirm "abc123" gives true, so
     * the old code is not required here.
     */
    private boolean checkSecurityCorrect() {
        String oldCode = etOldSecCode.getText().toString().trim();
        String newCode = etNewSecCode.getText().toString().trim();
        String confirmCode = etConfSecCode.getText().toString().trim();
        if (!oldCode.isEmpty()) {
            if (newCode.isEmpty() || confirmCode.isEmpty()) {
                return false;
            }
        }

        if (newCode.isEmpty() && confirmCode.isEmpty()) {
            return true;
        }

        return newCode.equals(confirmCode);
    }

    /**
     * Same rules as checkSecurityCorrect, applied to the admin password fields.
     */
    private boolean checkAdminCorrent() {
        String oldCode = etOldPwd.getText().toString().trim();
        String newCode = etNewPwd.getText().toString().trim();
        String confirmCode = etConfPwd.getText().toString().trim();
        if (!oldCode.isEmpty()) {
            if (newCode.isEmpty() || confirmCode.isEmpty()) {
                return false;
            }
        }

        if (newCode.isEmpty() && confirmCode.isEmpty()) {
            return true;
        }

        return newCode.equals(confirmCode);
    }


    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onCmdSuccess(GatewayCmdEnum gce) {
        // gce must be non-null, because toString is called on it for the log.
        mLog.d(this, "OnSUccess " + gce.toString());
        if (gce == GatewayCmdEnum.CHANGE_PASSWORD) {
            // The UI steps run inside runOnUiThread, so the toast and navigation happen on the UI
            // thread whatever thread delivers this callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips everything if the gateway is gone by the time the runnable runs,
                    // because changeAppSecurityCode reads the gateway's DID.
                    if (DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getGateway() == null)
                        return;
                    Toast.makeText(activity, activity.getResources().getString(R.string.change_security_code_success), Toast.LENGTH_SHORT).show();
                    // Runs before onBackPressed, while the new-code field is still readable.
                    changeAppSecurityCode();
                    activity.onBackPressed();
                }
            });

        }
    }

    /**
     * Saves the new security code in the app under the gateway's DID; an empty new code means it
     * was not changed, so nothing is saved.
     */
    private void changeAppSecurityCode() {
        String newCode = etNewSecCode.getText().toString().trim();
        if (newCode.isEmpty())
            return;
        DeviceMaster.changePwd(activity, DeviceMaster.gatewayMaster.getGateway().getDid(), newCode);
    }

    @Override
    public void onCmdFail(GatewayCmdEnum gce, GeneralResultEnum gre) {
        mLog.d(this, "OnCmdFail " + gce.toString() + " " + gre.toString());
        if (GatewayCmdEnum.CHANGE_PASSWORD == gce) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ONLY_SERCURITY_SET means only the security code was applied, so it is saved
                    // in the app before going back. ONLY_ADMIN_SET goes back without updating the
                    // app, because only the security code is stored locally. Any other result
                    // stays on this screen.
                    if (gre == GeneralResultEnum.ONLY_SERCURITY_SET) {
                        changeAppSecurityCode();
                        Toast.makeText(activity, activity.getResources().getString(R.string.security_set), Toast.LENGTH_SHORT).show();
                        activity.onBackPressed();
                    } else if (gre == GeneralResultEnum.ONLY_ADMIN_SET) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.admin_set), Toast.LENGTH_SHORT).show();
                        activity.onBackPressed();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.both_not_set), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnect(GeneralResultEnum gre) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because gatewayMaster can be null; setting null stops further callbacks to this
        // fragment.
        if (DeviceMaster.gatewayMaster != null) DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }

    /**
     * The remaining status callbacks do nothing on this screen.
     */
    @Override
    public void onAlarmOn() {

    }

    @Override
    public void onDoorOpen() {

    }

    @Override
    public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum sdse) {
    }

    @Override
    public void onArmStatusChanged(DeviceArmTypeEnum data) {
    }

    @Override
    public void onDelayEntry() {
    }

    @Override
    public void onDelayExit() {
    }


    /**
     * The sub device list is ignored here.
     */
    @Override
    public void getSubDeviceList(ArrayList<IJswSubDevice> list) {

    }

    @Override
    public void onSubDeviceCountChanged() {

    }
}
