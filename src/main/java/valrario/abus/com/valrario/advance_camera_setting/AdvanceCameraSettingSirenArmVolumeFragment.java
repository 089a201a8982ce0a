/*
 * Shows the siren volume choices as cards and marks the camera's current volume position with a
 * checkmark. The volume strings come from the CameraSettingHandler singleton, and each card's
 * index in bundleCardMap is its position. Tapping a card calls setSelectItem, which stores that
 * position and moves the checkmark. Save sends the stored position together with the camera's
 * current duration, then navigates back.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.HashMap;
import java.util.Iterator;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingSirenArmVolumeFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true);

    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Bundle mBundle;
    String[] itemArray;
    /**
     * Both camera references are taken from the handler at construction time, so the handler must
     * already hold them.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    /**
     * Holds the selected list position, and that position is sent as-is. Unlike the duration
     * screen, no value mapping is applied.
     */
    int sirenArmVolume = 0;

    public static AdvanceCameraSettingSirenArmVolumeFragment getInstance(Bundle mBundle)
    {
        AdvanceCameraSettingSirenArmVolumeFragment fragment = new AdvanceCameraSettingSirenArmVolumeFragment();
        fragment.mBundle = mBundle;
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_siren_arm_settings_siren_volume));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));

        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraSettingHandler.getInstance() != null && mCamApi != null)
                {
                    CameraSettingHandler.getInstance().showLoading();
                    mLog.w(TAG, "sirenArmDuration= "+ sirenArmVolume + ", valueSirenDuring= " + mCamApi.getSirenDuration());
                    // The duration is re-read from the camera so that only the volume changes.
                    mCamApi.setSirenSetting(sirenArmVolume, mCamApi.getSirenDuration());
                }
                // Navigation back happens whether or not the setting was sent.
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        if( mCamApi == null) return;

        UnitViewBundle unitViewBundle;
        itemArray = CameraSettingHandler.getInstance().getArmSettingVolumeStrings();

        unitViewBundle = getNewUnitView(0, " ");

        // Each loop index becomes its card's key, matching the position numbering that
        // getSirenVolumePosition returns.
        for (int i = 0; i < itemArray.length; i++) {

            final int index = i;
            UnitViewBundle.CardViewBundle bundle = getNewCardView(0, itemArray[i], unitViewBundle);
            bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            bundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            bundleCardMap.put(i, bundle);

        }

        if(CameraSettingHandler.getInstance() != null)
        {
            // If the stored position has no matching card, every checkmark stays hidden.
            setSelectItem(mCamApi.getSirenVolumePosition());
        }
    }

    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private void setSelectItem(int sirenArmVolume)
    {
        // The parameter shadows the field, so this assignment is what records the selection for
        // save.
        this.sirenArmVolume = sirenArmVolume;
        Iterator iterator = bundleCardMap.keySet().iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            UnitViewBundle.CardViewBundle bundle = bundleCardMap.get((int)obj);
            bundle.card.getRightButton().setVisibility(this.sirenArmVolume == (int)obj ? View.VISIBLE: View.INVISIBLE);
        }


    }

    @Override
    public void onActionbarLeftButtonClick() {
        // Going back this way discards the selection without contacting the camera.
        activity.onBackPressed();
    }
}
