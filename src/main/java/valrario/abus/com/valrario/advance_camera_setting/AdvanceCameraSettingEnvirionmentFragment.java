/*
 * Lets the user choose one video environment mode from a fixed resource list and saves it to the
 * camera. initSubLayout wires the Save button, then inputLayout builds one card per array entry
 * and checks the camera's current environment. Taps only move the checkmark and update the
 * environment field, and Save passes that field to the handler before going back.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.HashMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingEnvirionmentFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private Bundle mBundle;

    private final IJswSubDevice mCamera;
    private final IJswSubDeviceIpCamApi mCamApi;
    /**
     * Holds the chosen index; it stays 0 until setSelectItem runs, so Save sends 0 if the API was
     * missing and no card was ever selected.
     */
    int environment = 0;
    String[] itemArray;
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    public static AdvanceCameraSettingEnvirionmentFragment getInstance(Bundle bundle){
        AdvanceCameraSettingEnvirionmentFragment f = new AdvanceCameraSettingEnvirionmentFragment();
        f.mBundle = bundle;
        return f;
    }
    public AdvanceCameraSettingEnvirionmentFragment() {
        mCamera = CameraSettingHandler.getInstance().getCamera();
        mCamApi = CameraSettingHandler.getInstance().getCamApi();
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar(){
        actionBar.setTitle(getString(R.string.cameara_environment_mode));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));

        // The handler may be null, in which case nothing is saved but the screen still closes.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraSettingHandler h = CameraSettingHandler.getInstance();
                if(h != null){
                    h.setVideoEnvirionment(environment);
                }
                activity.onBackPressed();
            }
        });
    }


    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        if (mCamApi == null) {
            return;
        }

        // Card positions match array positions, so the stored environment value is an index into
        // the environment_mode array.
        itemArray = activity.getResources().getStringArray(R.array.environment_mode);
        UnitViewBundle unitViewBundle = getNewUnitView(0, " ");
        for (int i = 0; i < itemArray.length; i++) {
            UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, itemArray[i], unitViewBundle);
            cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
            final int index = i;
            cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            bundleCardMap.put(i, cardViewBundle);
        }

        // Preselects the camera's stored environment; a value outside the array range is still
        // stored but shows no checkmark.
        if (CameraSettingHandler.getInstance() != null) {
            int index = mCamApi.getEnvironment();
            setSelectItem(index);
        }
    }

    /**
     * Each key is compared with index, so at most one card shows its checkmark; the field keeps
     * its old value when the map is empty.
     */
    private void setSelectItem(int index) {
        for (int i : bundleCardMap.keySet()) {
            environment = index;
            bundleCardMap.get(i).card.getRightButton().setVisibility(environment == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

}
