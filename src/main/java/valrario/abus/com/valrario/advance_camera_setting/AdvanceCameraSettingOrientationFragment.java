/*
 * Lists the camera's video flip choices from a string array as tappable cards, marks the current
 * one with a checkmark and saves the chosen index through the shared CameraSettingHandler. The
 * cards are built once in initSubLayout, and the first selection comes from the camera API's flip
 * value. Each tap moves the checkmark and records the index, and Save passes that index on before
 * going back.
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

public class AdvanceCameraSettingOrientationFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private Bundle mBundle;

    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    public AdvanceCameraSettingOrientationFragment() {
        //default constructor
    }

    //newInstance constructor for creating fragment with arguments
    public static AdvanceCameraSettingOrientationFragment getInstance(Bundle bundle) {

        AdvanceCameraSettingOrientationFragment fragmentFirst = new AdvanceCameraSettingOrientationFragment();
        fragmentFirst.mBundle = bundle;
        return fragmentFirst;
    }

    String[] itemArray;
    int orientation = 0;

    @Override
    protected void initSubLayout(View view) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_screen_orientation));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CameraSettingHandler.getInstance() != null) {
                    // Sends whatever index was last selected; if the cards were never built
                    // because the API was missing, this is still the default 0.
                    CameraSettingHandler.getInstance().setVideoOrientation(orientation);
                }
                AdvanceCameraSettingOrientationFragment.this.activity.onBackPressed();
            }
        });
    }
    /**
     * Maps each card's position in the string array to its card, so an index can select a card.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        // Without an API no cards are built and the selection stays at 0.
        if (mCamApi == null) {
            return;
        }
        itemArray = activity.getResources().getStringArray(R.array.video_flip);
        UnitViewBundle unitViewBundle = getNewUnitView(0, " ");
        for (int i = 0; i < itemArray.length; i++) {
            UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, itemArray[i], unitViewBundle);
            cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
            // Copies the loop index into a local so that each listener captures its own position.
            int at = i;
            cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectItem(at);
                }
            });
            bundleCardMap.put(i, cardViewBundle);
        }
        if (CameraSettingHandler.getInstance() != null) {
            setSelectItem(mCamApi.getVideoFlip());
        }

    }
    /**
     * Records the index and shows the checkmark only on the card with that key; an index with no
     * card still becomes the saved value but shows no checkmark.
     */
    private void setSelectItem(int at) {
        for (Integer i : bundleCardMap.keySet()) {
            orientation = at;
            bundleCardMap.get(i).card.getRightButton().setVisibility(orientation == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
