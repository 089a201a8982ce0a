/*
 * Lets the user pick the door unlock delay from a list and writes it as the first relay value of
 * the extension-doorbell settings. Cards are built from the handler's unlock-duration strings.
 * Each tap goes through setSelectItem, which converts the position to seconds and moves the
 * checkmark. The list is preselected from the camera's first relay position. Save resends the
 * third and second relay values, converted from the positions the camera currently holds, so that
 * only the middle argument changes.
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

public class AdvanceCameraSettingOutDoorRelayFirstFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi    mCamApi   = CameraSettingHandler.getInstance().getCamApi();

    String[]    itemArray;
    /**
     * Unlock delay in seconds (1, 3 or 5) that Save passes as the middle argument; it is 0 only
     * until setSelectItem maps a position.
     */
    int         unLockFirst = 0;

    /**
     * Keyed by list position, matching the argument setSelectItem receives.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    private Bundle mBundle;

    public static AdvanceCameraSettingOutDoorRelayFirstFragment getInstance(Bundle b) {
        AdvanceCameraSettingOutDoorRelayFirstFragment fragment = new AdvanceCameraSettingOutDoorRelayFirstFragment();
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
        actionBar.setTitle(getString(R.string.cameara_melody_settings_door_unlock_delay));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the write, and the screen closes afterwards in both
                // cases.
                if (CameraSettingHandler.getInstance() != null && mCamApi != null) {
                    CameraSettingHandler.getInstance().showLoading();
                    // Argument order is (third, first, second), matching the extension screen's
                    // call, with only the middle value taken from this screen.
                    // The getters give list positions; the camera takes relay values (0/1/3/5 s, 0/3/5 s).
                    mCamApi.setExtensionDoorbellFunctions(new int[]{0, 1, 3, 5}[mCamApi.getExtensionDoorbellRelayThird()],unLockFirst,new int[]{0, 3, 5}[mCamApi.getExtensionDoorbellRelaySecond()]);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");

        // Without a camera API the list stays empty and Save skips the write.
        if (mCamApi == null) return;

        // The string count decides how many cards exist, while setSelectItem maps only positions 0
        // to 2.
        itemArray = CameraSettingHandler.getInstance().getUnLockDurationStrings();

        UnitViewBundle unitBundle = getNewUnitView(0, " ");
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
            // The camera reports the first relay as a list position, which is the same scale that
            // the card keys use.
            int extensionDoorbellRelay = mCamApi.getExtensionDoorbellRelayFirst();
            setSelectItem(extensionDoorbellRelay);
        }
    }

    private void setSelectItem(int extensionDoorbellRelay) {
        // Position to seconds: 0 to 1, 1 to 3, 2 to 5, the same table the extension screen uses
        // for the first relay; for example, card 1 gives 3. An unknown position keeps the previous
        // value.
        switch (extensionDoorbellRelay) {
            case 0:
                unLockFirst = 1;
                break;
            case 1:
                unLockFirst = 3;
                break;
            case 2:
                unLockFirst = 5;
                break;
        }
        // Hides every checkmark except the card whose key equals the selected position.
        for (Integer index : bundleCardMap.keySet()) {
            bundleCardMap.get(index).card.getRightButton().setVisibility( (extensionDoorbellRelay == index ? View.VISIBLE : View.INVISIBLE) );
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
