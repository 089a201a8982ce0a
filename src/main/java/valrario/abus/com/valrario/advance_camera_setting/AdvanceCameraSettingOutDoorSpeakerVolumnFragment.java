/*
 * Lets the user choose the outdoor speaker volume from a list and writes it to the camera on Save.
 * Cards are shown in reverse order, so the top card carries the highest level. The level stored
 * for each card is its reversed position, and that same number is both sent to the camera and used
 * to place the checkmark. The list is preselected with the volume the camera currently reports.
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

public class AdvanceCameraSettingOutDoorSpeakerVolumnFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi    mCamApi   = CameraSettingHandler.getInstance().getCamApi();

    String[]    itemArray;
    /**
     * Volume level on the camera's scale, equal to a card's reversed position; Save sends it
     * unchanged.
     */
    int         speakerVolumn = 0;

    /**
     * Keyed by volume level, not by display order.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private Bundle mBundle;

    public static AdvanceCameraSettingOutDoorSpeakerVolumnFragment getInstance(Bundle b) {
        AdvanceCameraSettingOutDoorSpeakerVolumnFragment fragment = new AdvanceCameraSettingOutDoorSpeakerVolumnFragment();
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
        actionBar.setTitle(getString(R.string.cameara_melody_settings_doorbell_speaker_volume));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraSettingHandler.getInstance() != null && mCamApi != null) {
                    CameraSettingHandler.getInstance().showLoading();
                    // The level goes out as stored, on the same scale that getOutSpeakerVolume
                    // reports, so no lookup table is needed.
                    mCamApi.setOutSpeakerVolume(speakerVolumn);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        // Without a camera API no cards exist and Save skips the write.
        if (mCamApi == null) return;

        itemArray = CameraSettingHandler.getInstance().getOutDoorSpeakerVolumnStrings();

        UnitViewBundle unitBundle = getNewUnitView(0, " ");
        for (int i = 0; i < itemArray.length; i++) {
            UnitViewBundle.CardViewBundle bundle = getNewCardView(0, itemArray[i], unitBundle);
            bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            // Reverses the order: with 4 strings, card i=0 gets level 3 and card i=3 gets level 0.
            final int index = itemArray.length - i - 1;
            bundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            // Stored under the level rather than i, so the checkmark comparison works directly on
            // volume levels.
            bundleCardMap.put(index, bundle);
        }
        if (CameraSettingHandler.getInstance() != null) {
            // A reported level with no matching key leaves every checkmark hidden, but it still
            // becomes the value Save sends.
            int extensionDoorbellRelay = mCamApi.getOutSpeakerVolume();
            setSelectItem(extensionDoorbellRelay);
        }
    }

    private void setSelectItem(int speakerVolumn) {
        // The field is set first because the loop below and Save both read it.
        this.speakerVolumn = speakerVolumn;
        for (Integer index : bundleCardMap.keySet()) {
            bundleCardMap.get(index).card.getRightButton().setVisibility( (this.speakerVolumn == index ? View.VISIBLE : View.INVISIBLE) );
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
