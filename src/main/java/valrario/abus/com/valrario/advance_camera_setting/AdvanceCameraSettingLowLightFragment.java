/*
 * Lets the user pick a low-light enhancement level from the video_brightness resource array and
 * saves the chosen index as the camera's video brightness. initSubLayout sets up the Save button
 * and then inputLayout, which adds one checkable card per array entry and marks the camera's
 * current brightness. Selection lives only in the brightness field until Save passes it to the
 * handler and closes the screen.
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

public class AdvanceCameraSettingLowLightFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private Bundle mBundle;

    private final IJswSubDevice mCamera;
    private final IJswSubDeviceIpCamApi mCamApi;
    /**
     * Chosen array index sent on Save; defaults to 0 until a selection is made or loaded from the
     * camera.
     */
    int brightness = 0;
    String[] itemArray;
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    public static AdvanceCameraSettingLowLightFragment getInstance(Bundle bundle){
        AdvanceCameraSettingLowLightFragment f = new AdvanceCameraSettingLowLightFragment();
        f.mBundle = bundle;
        return f;
    }
    /**
     * Takes the camera and API from the handler singleton at construction time, so that singleton
     * must be ready beforehand.
     */
    public AdvanceCameraSettingLowLightFragment() {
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
        actionBar.setTitle(getString(R.string.cameara_low_light_enhancement));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));

        // Saving is skipped when no handler exists, but the back navigation still happens either
        // way.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraSettingHandler.getInstance() != null) {
                    CameraSettingHandler.getInstance().setVideoBrightness(brightness);
                }
                activity.onBackPressed();
            }
        });
    }


    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        // Without a camera API no cards are built, leaving only the action bar.
        if (mCamApi == null) {
            return;
        }

        itemArray = activity.getResources().getStringArray(R.array.video_brightness);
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

        // The camera's stored brightness is treated as a card index; for example 1 checks the
        // second entry of video_brightness.
        if (CameraSettingHandler.getInstance() != null) {
            int index = mCamApi.getVideoBrightness();
            setSelectItem(index);
        }
    }

    /**
     * Updates brightness and shows the checkmark only on the card whose key matches; an index with
     * no card hides all checkmarks but is still saved.
     */
    private void setSelectItem(int index) {
        for (int i : bundleCardMap.keySet()) {
            brightness = index;
            bundleCardMap.get(i).card.getRightButton().setVisibility(brightness == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

}
