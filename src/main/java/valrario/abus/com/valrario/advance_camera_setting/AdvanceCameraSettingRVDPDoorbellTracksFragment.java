/*
 * Lets the user pick the doorbell melody track from a checkmarked list and save it to the camera.
 * initSubLayout sets up the action bar and then builds one card per track string. Tapping a card
 * routes through setSelectItem, which records the chosen index in melodyTrack and moves the
 * checkmark. The Save button sends that index, together with the camera's current volume, through
 * the cam API and then navigates back.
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

public class AdvanceCameraSettingRVDPDoorbellTracksFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    /**
     * The class name plus the hex identity hash lets log lines from separate instances of this
     * screen be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Field initializers dereference CameraSettingHandler.getInstance(), so the handler must
     * already exist when this fragment is constructed.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    String[] itemArray;

    private Bundle mBundle;

    /**
     * Holds the pending track index; it is only sent to the device when Save is pressed.
     */
    int melodyTrack = 0;

    public static AdvanceCameraSettingRVDPDoorbellTracksFragment getInstance(Bundle mBundle) {
        AdvanceCameraSettingRVDPDoorbellTracksFragment fragment =  new AdvanceCameraSettingRVDPDoorbellTracksFragment();
        fragment.mBundle = mBundle;
        return fragment;
    }

    /**
     * Keyed by position in itemArray, so a track value from the device maps directly onto the card
     * at that index.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    @Override
    protected void initSubLayout(View mView) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_melody_settings_NextTrack));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(CameraSettingHandler.getInstance() != null && mCamApi != null){
                            CameraSettingHandler.getInstance().showLoading();
                            // The volume is read back from the API so that saving a track leaves
                            // the current volume unchanged. Navigation back happens even when the
                            // handler or API is missing.
                            mCamApi.setMelodyTrackAndVolumn(melodyTrack, mCamApi.getMelodyVolume());
                        }
                        activity.onBackPressed();
                    }
                }
        );
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        if (mCamApi == null) {
            return;
        }
        // The list length comes from the handler's track strings, and each entry becomes one
        // selectable card.
        itemArray = CameraSettingHandler.getInstance().getRVDPMelodyTrackStrings();
        UnitViewBundle unit = getNewUnitView(
                0, " "
        );
        for(int i = 0; i < itemArray.length; i++){
            // The loop variable is copied into a final local so that each click listener captures
            // its own index.
            final int index = i;
            UnitViewBundle.CardViewBundle cardView = getNewCardView(0,itemArray[i],  unit);
            cardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            cardView.card.getRightButton().setVisibility(View.INVISIBLE);
            cardView.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            bundleCardMap.put(i, cardView);
        }

        if(CameraSettingHandler.getInstance() != null){
            // Preselects the device's current track, e.g. a value of 2 checks the third card.
            setSelectItem(mCamApi.getMelodyTrack());
        }
    }

    private void setSelectItem(int mode) {
        for (Integer key : bundleCardMap.keySet()) {
            melodyTrack = mode;
            // Unboxes key for a value comparison, so only the card whose index equals the
            // selection shows its checkmark.
            bundleCardMap.get(key).card.getRightButton().setVisibility(melodyTrack == key?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
