/*
 * Lets the user pick the doorbell melody volume level from a checkmarked list and save it to the
 * camera. The list is built from the handler's volume strings, one card per level. Each card's
 * click handler calls setSelectItem, which stores the level in melodyVolumn and updates the
 * checkmarks. Save writes the camera's current track together with the chosen volume, then returns
 * to the previous screen.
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

public class AdvanceCameraSettingRVDPDoorbellVolumnFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    /**
     * Appending the hex identity hash to the class name distinguishes log output from different
     * instances.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Both API fields are taken from the handler singleton during construction, so the handler
     * must be set up beforehand.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    String[] itemArray;

    private Bundle mBundle;

    /**
     * Holds the chosen volume index locally until Save pushes it to the camera.
     */
    int melodyVolumn = 0;

    public static AdvanceCameraSettingRVDPDoorbellVolumnFragment getInstance(Bundle mBundle) {
        AdvanceCameraSettingRVDPDoorbellVolumnFragment fragment =  new AdvanceCameraSettingRVDPDoorbellVolumnFragment();
        fragment.mBundle = mBundle;
        return fragment;
    }

    /**
     * Map key equals the card's position in the volume string array, which is also the volume
     * value sent to the device.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    @Override
    protected void initSubLayout(View mView) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_melody_settings_NextVolume));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(CameraSettingHandler.getInstance() != null && mCamApi != null){
                            CameraSettingHandler.getInstance().showLoading();
                            // The existing track is re-read so that only the volume changes. The
                            // screen closes whether or not the call was made.
                            mCamApi.setMelodyTrackAndVolumn( mCamApi.getMelodyTrack(),melodyVolumn);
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
        itemArray = CameraSettingHandler.getInstance().getRVDPMelodyVolumnStrings();
        UnitViewBundle unit = getNewUnitView(
                0, " "
        );
        for(int i = 0; i < itemArray.length; i++){
            // Each listener needs its own final copy of i so that a tap selects the right level.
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
            // Starts with the device's stored volume checked; a value outside the list leaves
            // every checkmark hidden, but it is still held in melodyVolumn.
            setSelectItem(mCamApi.getMelodyVolume());
        }
    }

    /**
     * The selection is stored before the loop, so it takes effect even when no cards exist.
     */
    private void setSelectItem(int mode) {
        melodyVolumn = mode;
        for (Integer key : bundleCardMap.keySet()) {
            bundleCardMap.get(key).card.getRightButton().setVisibility(melodyVolumn == key?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
