/*
 * Shows the siren duration choices as a list of cards and marks the camera's current choice with a
 * checkmark. On save, it sends the chosen duration to the camera. The duration strings come from
 * the CameraSettingHandler singleton, and each card's index in bundleCardMap is its position.
 * setSelectItem moves the checkmark and converts a position into the value kept in
 * sirenArmDuration. The save button sends that value together with the camera's current volume
 * position, then navigates back.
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

public class AdvanceCameraSettingSirenArmDurationFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true);

    /**
     * The hex hash code in the tag tells log lines from different instances of this fragment
     * apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Bundle mBundle;
    String[] itemArray;
    /**
     * Both camera references are read from the handler when the fragment object is built, so the
     * handler must hold them before getInstance is called.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    /**
     * After setSelectItem runs, this holds the converted duration value (15, 30 or 60), not the
     * list position.
     */
    int sirenArmDuration = 0;

    public static AdvanceCameraSettingSirenArmDurationFragment getInstance(Bundle mBundle)
    {
        AdvanceCameraSettingSirenArmDurationFragment fragment = new AdvanceCameraSettingSirenArmDurationFragment();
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
        actionBar.setTitle(getString(R.string.cameara_siren_arm_settings_siren_duration));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));

        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation runs even when nothing is sent, for example when mCamApi is
                // null.
                if(CameraSettingHandler.getInstance() != null && mCamApi != null)
                {
                    CameraSettingHandler.getInstance().showLoading();
                    // The current volume position is re-read and sent back unchanged, so saving
                    // here changes only the duration.
                    mCamApi.setSirenSetting(mCamApi.getSirenVolumePosition(), sirenArmDuration);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        if( mCamApi == null) return;

        UnitViewBundle unitViewBundle;
        itemArray = CameraSettingHandler.getInstance().getArmSettingDurationStrings();

        unitViewBundle = getNewUnitView(0, " ");

        // Each card's loop index becomes its key in bundleCardMap, so keys run from 0 to
        // itemArray.length - 1.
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
            // The initial checkmark is placed from the camera's stored duration position. This
            // works because that position uses the same numbering as the card indices.
            setSelectItem(mCamApi.getSirenDuringPosition());
        }
    }

    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private void setSelectItem(int sirenArmDuration)
    {
        // The raw position is stored first because the loop below compares it against the card
        // keys. The switch after the loop then overwrites it.
        this.sirenArmDuration = sirenArmDuration;
        Iterator iterator = bundleCardMap.keySet().iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            UnitViewBundle.CardViewBundle bundle = bundleCardMap.get((int)obj);
            // Exactly one card shows its checkmark when the position matches a key; if the
            // position matches no key, every checkmark is hidden.
            bundle.card.getRightButton().setVisibility(this.sirenArmDuration == (int)obj ? View.VISIBLE: View.INVISIBLE);
        }

        // Convert the selected position into the duration value sent to the camera
        switch (sirenArmDuration)
        {
            // For example, tapping the second card (position 1) stores 30. A position outside 0–2
            // matches no case and is kept as the raw position, which save would then send.
            case 0:
                this.sirenArmDuration = 15;
                break;
            case 1:
                this.sirenArmDuration = 30;
                break;
            case 2:
                this.sirenArmDuration = 60;
                break;
        }

    }

    @Override
    public void onActionbarLeftButtonClick() {
        // Leaving through the back button skips setSirenSetting, so the selection is discarded.
        activity.onBackPressed();
    }
}
