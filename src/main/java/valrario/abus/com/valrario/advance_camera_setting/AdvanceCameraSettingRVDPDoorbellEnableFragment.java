package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

/**
 * Shows a Disable/Enable choice for the doorbell melody and, on Save, passes the choice to
 * CameraSettingHandler's outdoor-bell setter. Before building the screen it clears the handler's
 * RVDP status listener and asks the handler to fetch the current enable state. The initial
 * selection is read from the camera API's flag as it stands when the list is built.
 * setRVDPDoorbellEnable keeps the stored flag and both checkmarks consistent.
 */
public class AdvanceCameraSettingRVDPDoorbellEnableFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Pending choice sent on Save; false until the camera's flag is read in inputLayout.
     */
    boolean isRVDPDoorbellEnable = false;

    private Bundle mBundle;

    /**
     * Created in inputLayout; setRVDPDoorbellEnable updates both, so neither may be null when it
     * runs.
     */
    UnitViewBundle.CardViewBundle disableBundle, enableBundle;

    public static AdvanceCameraSettingRVDPDoorbellEnableFragment getInstance(Bundle b) {
        AdvanceCameraSettingRVDPDoorbellEnableFragment fragment = new AdvanceCameraSettingRVDPDoorbellEnableFragment();
        fragment.mBundle = b;
        return fragment;
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");
        // The listener is cleared before the fetch is requested, and the list below uses whatever
        // value the camera API holds at this moment.
        CameraSettingHandler.getInstance().setRVDPStatusListener(null);
        CameraSettingHandler.getInstance().fetchRVDPDoorbellIsEnable();

        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        // Title is built from the localized "enable" string plus a fixed English suffix.
        actionBar.setTitle(getString(R.string.camera_enable) + " Doorbell Melody");
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraSettingHandler.getInstance() != null) {
                    CameraSettingHandler.getInstance().showLoading();
                    // Unlike the SD-card screen, a loading indicator is shown before the write;
                    // the screen closes right after either way.
                    CameraSettingHandler.getInstance().setOutdoorbellEnable(isRVDPDoorbellEnable);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        UnitViewBundle unitBundle = getNewUnitView(0, " ");

        disableBundle = getNewCardView(0, getString(R.string.camera_disable), unitBundle);
        disableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        disableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRVDPDoorbellEnable(false);
            }
        });

        enableBundle = getNewCardView(0, getString(R.string.camera_enable), unitBundle);
        enableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        enableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRVDPDoorbellEnable(true);
            }
        });

        if (CameraSettingHandler.getInstance() != null) {
            // Reads the handler's camera API afresh instead of a cached field, so it reflects the
            // handler's current camera.
            boolean overwrite = CameraSettingHandler.getInstance().getCamApi().isRVDPDoorbellEnable();
            setRVDPDoorbellEnable(overwrite);
        }
    }

    private void setRVDPDoorbellEnable(boolean overwrite) {
        this.isRVDPDoorbellEnable = overwrite;
        // The two checkmarks always take opposite visibility, so one card is always marked.
        enableBundle.card.getRightButton().setVisibility((overwrite ? View.VISIBLE : View.INVISIBLE));
        disableBundle.card.getRightButton().setVisibility((overwrite ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
