/*
 * Lets the user change the camera's admin password through three password fields: old, new and
 * confirm. Save, on the action bar's right text, first checks that new and confirm match after
 * trimming. If they match, it passes old and new to CameraSettingHandler.setAdminPassword and
 * leaves the screen; if not, it shows a toast and keeps the screen open. The new and confirm
 * fields are filtered by a configured format and length, while the old field is filtered only by
 * length. The camera and camera API are taken from the CameraSettingHandler singleton when the
 * fragment is constructed.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.PasswordInputFilter;

/**
 * Advanced Camera 修改管理员密码
 */
public class AdvanceCameraSettingAdminPwdFragment extends UnitViewFragment {

    private Bundle mBundle;
    /**
     * Assigned in inputLayout, so they stay null until initSubLayout has run; the save click and
     * checkAdminCorrent read them.
     */
    private EditText etOldPwd, etNewPwd, etConfPwd;

    private MLog mLog = new MLog(true, true);
    /**
     * Class name plus the instance's hash code in hex, so log lines from different instances of
     * this screen can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@"+Integer.toHexString(hashCode());
    /**
     * Field initializers run during construction, so these hold whatever camera the handler has
     * when getInstance creates the fragment, not when the screen is shown.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    public static AdvanceCameraSettingAdminPwdFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingAdminPwdFragment fragment = new AdvanceCameraSettingAdminPwdFragment();
        fragment.mBundle = bundle;
        return fragment;
    }

    @Override
    protected void initSubLayout(View subRootView) {
        mLog.i(TAG, "initSubLayout()");
        // The action bar is set first, but its save listener reads the fields that inputLayout
        // creates next; a click can only arrive after both have run.
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.camera_password)+" "+getString(R.string.cameara_modify));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查两次输入的新密码是否一致，一致才保存，否则提示
                if(!checkAdminCorrent()){
                    Toast.makeText(activity, activity.getResources().getString(R.string.pwd_inconsist), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are trimmed, so leading or trailing spaces are never part of what is
                // sent.
                final String mNewPwd = etNewPwd.getText().toString().trim();
                final String mOldPwd = etOldPwd.getText().toString().trim();
                // If the handler is missing, nothing is sent and the screen still closes.
                if(CameraSettingHandler.getInstance()!=null){
                    CameraSettingHandler.getInstance().setAdminPassword(mOldPwd, mNewPwd);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        // Format and maximum length are read from resources; the old-password field below gets
        // only the length limit, while new and confirm get both.
        final String regex = getString(R.string.cfg_default_camera_admin_code_format);
        final int maxLength = getResources().getInteger(R.integer.cfg_default_camera_admin_code_max_length);
        final UnitViewBundle unitViewOldBundle = getNewUnitView(0, getString(R.string.old));
        final UnitViewBundle.CardViewBundle cardViewOldBundle = getNewCardView(1, getString(R.string.old_password), unitViewOldBundle);
        // The right button and title are hidden so each card shows only its password field,
        // labelled by its hint.
        cardViewOldBundle.card.getRightButton().setVisibility(View.GONE);
        cardViewOldBundle.card.getTvTitle().setVisibility(View.GONE);
        etOldPwd = cardViewOldBundle.card.getPasswdText();
        etOldPwd.setVisibility(View.VISIBLE);
        etOldPwd.setHint(getString(R.string.old_password));
        etOldPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etOldPwd, maxLength);

        final UnitViewBundle unitViewNewBundle = getNewUnitView(0, getString(R.string.strnew));
        final UnitViewBundle.CardViewBundle cardViewNewBundle = getNewCardView(1, getString(R.string.new_password), unitViewNewBundle);
        cardViewNewBundle.card.getRightButton().setVisibility(View.GONE);
        cardViewNewBundle.card.getTvTitle().setVisibility(View.GONE);
        etNewPwd = cardViewNewBundle.card.getPasswdText();
        etNewPwd.setVisibility(View.VISIBLE);
        etNewPwd.setHint(getString(R.string.new_password));
        etNewPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etNewPwd, regex, maxLength);

        final UnitViewBundle unitViewConfirmBundle = getNewUnitView(0, getString(R.string.confirm));
        final UnitViewBundle.CardViewBundle cardViewConfirmBundle = getNewCardView(1, getString(R.string.confirm_password), unitViewConfirmBundle);
        cardViewConfirmBundle.card.getRightButton().setVisibility(View.GONE);
        cardViewConfirmBundle.card.getTvTitle().setVisibility(View.GONE);
        etConfPwd = cardViewConfirmBundle.card.getPasswdText();
        etConfPwd.setVisibility(View.VISIBLE);
        etConfPwd.setHint(getString(R.string.confirm_password));
        etConfPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(etConfPwd, regex, maxLength);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    //检查两次输入的新密码是否一致
    private boolean checkAdminCorrent(){
        // Example: "abcd" and "abcd " match after trimming and return true, while "abcd" and
        // "abce" return false, as does an empty field against a filled one. Two empty fields also
        // return true, so saving with empty new and confirm fields still calls setAdminPassword.
        boolean value = false;
        String etPwd = etNewPwd.getText().toString().trim();
        String etConfPwd = this.etConfPwd.getText().toString().trim();
        if (etPwd.isEmpty() && etConfPwd.isEmpty()) {
            value = true;
        } else if (etPwd.equals(etConfPwd)) {
            value = true;
        }
        return value;
    }



}
