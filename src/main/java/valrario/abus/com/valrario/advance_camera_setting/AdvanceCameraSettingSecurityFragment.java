/*
 * Shows three password fields (old, new and confirm) for changing the camera's security code.
 * inputLayout builds one titled section per field and keeps a reference to each EditText. On Save,
 * checkAdminCorrent compares the new and confirm entries. If they differ, a toast is shown and the
 * screen stays open. Otherwise the trimmed old and new codes go to
 * CameraSettingHandler.setSecurityCode and the screen closes.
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

public class AdvanceCameraSettingSecurityFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * The class name plus the hex identity hash makes each instance's log lines distinguishable.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * The handler singleton is read in field initializers, so it must exist before this fragment
     * is constructed.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    /**
     * These fields are populated by inputLayout and read on Save, so inputLayout must run before
     * any click can reach the listener.
     */
    private EditText etConfPwd;
    private EditText etNewPwd;
    private EditText etOldPwd;

    private Bundle mBundle;

    public static AdvanceCameraSettingSecurityFragment getInstance(Bundle mBundle) {
        AdvanceCameraSettingSecurityFragment fragment =  new AdvanceCameraSettingSecurityFragment();
        fragment.mBundle = mBundle;
        return fragment;
    }

    @Override
    protected void initSubLayout(View mView) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.camera_device_security_code)+ " " + getString(R.string.cameara_modify));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When new and confirm differ, the method returns early: nothing is sent
                        // and the screen stays open for correction.
                        if(!checkAdminCorrent()){
                            Toast.makeText(activity, activity.getResources().getString(R.string.pwd_inconsist), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Surrounding whitespace is trimmed to match how checkAdminCorrent
                        // compares the values; e.g. " 1234 " and "1234" count as the same code.
                        String newPwd = etNewPwd.getText().toString().trim();
                        String oldPwd = etOldPwd.getText().toString().trim();
                        if(CameraSettingHandler.getInstance() != null){
                            // The old code is passed along with the new one, so the handler
                            // receives both values in this order.
                            CameraSettingHandler.getInstance().setSecurityCode(oldPwd,newPwd);
                        }
                        activity.onBackPressed();
                    }
                }
        );
    }

    private void inputLayout() {
        mLog.i(TAG, "initSubLayout()");
        // The format resource is applied as an input filter on the new and confirm fields only.
        String mPasswordEncoding = getString(
                R.string.cfg_default_camera_security_code_format
        );
        // The maximum length comes from an integer resource and is shared by all three fields.
        int mMaximumPasswordLength = getResources().getInteger(
                R.integer.cfg_default_camera_security_code_max_length
        );

        //old password
        UnitViewBundle unit = getNewUnitView(
                0, getString(R.string.old)
        );

        UnitViewBundle.CardViewBundle cardView = getNewCardView(
                1, getString(R.string.old_password), unit
        );

        // The card's title and right button are hidden so the password text field takes the row.
        cardView.card.getRightButton().setVisibility(View.GONE);
        cardView.card.getTvTitle().setVisibility(View.GONE);
        etOldPwd = cardView.card.getPasswdText();
        etOldPwd.setVisibility(View.VISIBLE);
        etOldPwd.setHint(getString(R.string.old_security_code));
        etOldPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        // The old-code field gets only the length limit, not the format string used for the other
        // two fields.
        PasswordInputFilter.putFilter(
                etOldPwd, mMaximumPasswordLength
        );

        //new password
        unit = getNewUnitView(
                0, getString(R.string.strnew)
        );

        cardView = getNewCardView(
                1, getString(R.string.new_password), unit
        );

        cardView.card.getRightButton().setVisibility(View.GONE);
        cardView.card.getTvTitle().setVisibility(View.GONE);
        etNewPwd = cardView.card.getPasswdText();
        etNewPwd.setVisibility(View.VISIBLE);
        etNewPwd.setHint(getString(R.string.new_security_code));
        etNewPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(
                etNewPwd, mPasswordEncoding, mMaximumPasswordLength
        );

        //confirm password
        unit = getNewUnitView(
                0, getString(R.string.confirm)
        );

        cardView = getNewCardView(
                1, getString(R.string.confirm_password), unit
        );

        cardView.card.getRightButton().setVisibility(View.GONE);
        cardView.card.getTvTitle().setVisibility(View.GONE);
        etConfPwd = cardView.card.getPasswdText();
        etConfPwd.setVisibility(View.VISIBLE);
        etConfPwd.setHint(getString(R.string.confirm_security_code));
        etConfPwd.setHintTextColor(activity.getResources().getColor(R.color.abus_gray));
        PasswordInputFilter.putFilter(
                etConfPwd, mPasswordEncoding, mMaximumPasswordLength
        );
    }


    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * Returns true when both new and confirm are empty, or when they are equal after trimming. For
     * example, "" and "" passes, "12" and "" fails, and "12" and "12" passes. The old field is not
     * checked here.
     */
    private boolean checkAdminCorrent(){
        String newPwd = etNewPwd.getText().toString().trim();
        String confPwd = etConfPwd.getText().toString().trim();

        if(newPwd.isEmpty() && confPwd.isEmpty()){
            return true;
        }else{
            return newPwd.equals(confPwd);
        }
    }
}
