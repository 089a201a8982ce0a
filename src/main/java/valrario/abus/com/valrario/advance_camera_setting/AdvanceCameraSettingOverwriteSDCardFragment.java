/*
 * Shows a Disable/Enable choice for overwriting recordings on the SD card and, on Save, hands the
 * chosen flag to CameraSettingHandler. The choice is preselected from the camera's
 * auto-delete-recording flag. setSelectItem keeps isOverwrite and both checkmarks in step, and it
 * is the only place where either is changed after the cards are built. Save reads the flag when
 * tapped, so the order of setActionBar and inputLayout in initSubLayout does not affect what is
 * saved.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingOverwriteSDCardFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi    mCamApi   = CameraSettingHandler.getInstance().getCamApi();

    /**
     * Pending choice that Save sends; it starts false until the camera's flag is read.
     */
    private boolean isOverwrite = false;

    private Bundle mBundle;

    /**
     * Both cards are created in inputLayout and must exist before setSelectItem runs, because it
     * updates both.
     */
    UnitViewBundle.CardViewBundle disableBundle, enableBundle;

    public static AdvanceCameraSettingOverwriteSDCardFragment getInstance(Bundle b) {
        AdvanceCameraSettingOverwriteSDCardFragment fragment = new AdvanceCameraSettingOverwriteSDCardFragment();
        fragment.mBundle = b;
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");

        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_overwrite_sdcard));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSettingHandler instance = CameraSettingHandler.getInstance();
                if (instance != null) {
                    // The write goes through CameraSettingHandler rather than mCamApi, and unlike
                    // the doorbell screens no loading indicator is shown.
                    instance.setSDCardOverwrite(isOverwrite);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        UnitViewBundle unitBundle = getNewUnitView(0, " ");

        disableBundle = getNewCardView(0, getString(R.string.camera_disable), unitBundle);
        // Only the image is set here; setSelectItem decides which checkmark is visible.
        disableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        disableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(false);
            }
        });

        enableBundle = getNewCardView(0, getString(R.string.camera_enable), unitBundle);
        enableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        enableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(true);
            }
        });

        if (CameraSettingHandler.getInstance() != null) {
            // The camera's auto-delete-recording flag is used as the current overwrite setting.
            boolean overwrite = mCamApi.isAutoDelRec();
            setSelectItem(overwrite);
        }
    }

    private void setSelectItem(boolean overwrite) {
        this.isOverwrite = overwrite;
        // The two checkmarks always take opposite visibility, so exactly one card appears
        // selected.
        enableBundle.card.getRightButton().setVisibility((overwrite ? View.VISIBLE : View.INVISIBLE));
        disableBundle.card.getRightButton().setVisibility((overwrite ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
