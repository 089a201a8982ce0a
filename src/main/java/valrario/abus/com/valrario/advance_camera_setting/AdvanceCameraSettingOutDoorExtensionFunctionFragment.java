/*
 * Lets the user pick the external-doorbell relay time from a single-choice list and saves it to
 * the camera. The list strings come from CameraSettingHandler. Each card passes its position to
 * setSelectItem, which turns the position into seconds and moves the checkmark. initSubLayout sets
 * up the action bar first and then builds the list, which is preselected from the camera's current
 * third relay position. Save sends the chosen value along with the first and second relay settings
 * the camera currently reports.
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

public class AdvanceCameraSettingOutDoorExtensionFunctionFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Both handles are taken once, when the fragment is constructed, from the shared
     * CameraSettingHandler, so its instance must already exist at that point.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi    mCamApi   = CameraSettingHandler.getInstance().getCamApi();

    String[]    itemArray;
    /**
     * Relay time in seconds that Save sends, not a list position; it stays 0 until setSelectItem
     * maps a position.
     */
    int         extension = 0;

    /**
     * Keyed by list position, which setSelectItem compares with the selected position to decide
     * which card shows the checkmark.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private Bundle mBundle;

    public static AdvanceCameraSettingOutDoorExtensionFunctionFragment getInstance(Bundle b) {
        AdvanceCameraSettingOutDoorExtensionFunctionFragment fragment = new AdvanceCameraSettingOutDoorExtensionFunctionFragment();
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
        actionBar.setTitle(getString(R.string.cameara_melody_settings_doorbell_external_doorbell));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the write, and the screen closes at the next step
                // whether or not the write was sent.
                if (CameraSettingHandler.getInstance() != null && mCamApi != null) {
                    CameraSettingHandler.getInstance().showLoading();
                    // The first and second relay values are read back from mCamApi so that this
                    // call changes only the extension value.
                    // The getters give list positions; the camera takes relay values (1/3/5 s, 0/3/5 s).
                    mCamApi.setExtensionDoorbellFunctions(extension,new int[]{1, 3, 5}[mCamApi.getExtensionDoorbellRelayFirst()],new int[]{0, 3, 5}[mCamApi.getExtensionDoorbellRelaySecond()]);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        // Without a camera API no cards are built, so bundleCardMap stays empty and Save sends
        // nothing.
        if (mCamApi == null) return;

        itemArray = CameraSettingHandler.getInstance().getExtensionDoorbellStrings();

        UnitViewBundle unitBundle = getNewUnitView(0, " ");
        // The number of cards follows the handler's string count, while setSelectItem only maps
        // positions 0 to 3.
        for (int i = 0; i < itemArray.length; i++) {
            UnitViewBundle.CardViewBundle bundle = getNewCardView(0, itemArray[i], unitBundle);
            bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            final int index = i;
            bundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            bundleCardMap.put(i, bundle);
        }
        if (CameraSettingHandler.getInstance() != null) {
            // The camera reports the third relay as a list position, so it goes straight to
            // setSelectItem and no conversion is needed here.
            int extensionDoorbellRelay = mCamApi.getExtensionDoorbellRelayThird();
            setSelectItem(extensionDoorbellRelay);
        }
    }

    private void setSelectItem(int extensionDoorbellRelay) {
        // Position to seconds: 0 to 0, 1 to 1, 2 to 3, 3 to 5; for example, tapping the third card
        // (index 2) sets extension to 3. Any other position keeps the previous value.
        switch (extensionDoorbellRelay) {
            case 0:
                extension = 0;
                break;
            case 1:
                extension = 1;
                break;
            case 2:
                extension = 3;
                break;
            case 3:
                extension = 5;
                break;
        }
        // Each card's checkmark is reset, so at most one is visible: the one whose key equals the
        // selected position.
        for (Integer index : bundleCardMap.keySet()) {
            bundleCardMap.get(index).card.getRightButton().setVisibility( (extensionDoorbellRelay == index ? View.VISIBLE : View.INVISIBLE) );
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
