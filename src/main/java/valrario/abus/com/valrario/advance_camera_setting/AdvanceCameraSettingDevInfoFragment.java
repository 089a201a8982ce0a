/*
 * Shows a read-only screen with the camera's firmware version, model, total size and free size.
 * initSubLayout sets an action bar with only a back button, builds four cards with blue right-hand
 * text and hidden right buttons, and then fills their right text from the camera API's device
 * info. The cards must be built before initInfoData runs because it writes into the fields that
 * inputLayout assigns.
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

public class AdvanceCameraSettingDevInfoFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private Bundle mBundle;

    private final IJswSubDevice mCamera;
    private final IJswSubDeviceIpCamApi mCamApi;

    private UnitViewBundle.CardViewBundle versionBundle;
    private UnitViewBundle.CardViewBundle moedlBundle;
    private UnitViewBundle.CardViewBundle totalBundle;
    private UnitViewBundle.CardViewBundle freeBundle;

    public static AdvanceCameraSettingDevInfoFragment getInstance(Bundle bundle){
        AdvanceCameraSettingDevInfoFragment f = new AdvanceCameraSettingDevInfoFragment();
        f.mBundle = bundle;
        return f;
    }
    /**
     * Reads the camera and API from the handler singleton, which must therefore be initialised
     * before this fragment is constructed.
     */
    public AdvanceCameraSettingDevInfoFragment() {
        mCamera = CameraSettingHandler.getInstance().getCamera();
        mCamApi = CameraSettingHandler.getInstance().getCamApi();
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
        initInfoData();
    }

    private void setActionBar(){
        actionBar.setTitle(getString(R.string.cameara_device_information));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // Hides the right action-bar text so the screen offers no Save action.
        actionBar.getTvRight().setVisibility(View.GONE);
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        UnitViewBundle unitViewBundle = getNewUnitView(0, " ");

        versionBundle = getNewCardView(0, getString(R.string.cameara_version), unitViewBundle);
        versionBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        versionBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        // The model card gets a blank title, so only its right-hand value text shows.
        moedlBundle = getNewCardView(0, " ", unitViewBundle);
        moedlBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        moedlBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        totalBundle = getNewCardView(0, getString(R.string.cameara_total_size), unitViewBundle);
        totalBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        totalBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        freeBundle = getNewCardView(0, getString(R.string.cameara_free_size), unitViewBundle);
        freeBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        freeBundle.card.getRightButton().setVisibility(View.INVISIBLE);

    }

    /**
     * Calls getDevInfo once per field instead of caching it, and puts the size values into the
     * cards as the API returns them, without unit conversion here.
     */
    private void initInfoData() {
        mLog.d(TAG, "Device Info " + mCamApi.getDevInfo());
        versionBundle.card.setTvRight(mCamApi.getDevInfo().getFWVersion());
        moedlBundle.card.setTvRight(mCamApi.getDevInfo().getModel());
        totalBundle.card.setTvRight(mCamApi.getDevInfo().getTotalInMB());
        freeBundle.card.setTvRight(mCamApi.getDevInfo().getFreeInMB());
    }

    @Override public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }


}
