/*
 * Shows the labels from CameraSettingHandler.getVideoQualityStrings as cards keyed by their
 * position, checks the card whose position equals the camera's reported video quality, and on Save
 * passes the checked position to setVideoQuality. setSelectItem stores the choice in videoQuality
 * and updates the checkmarks, and the Save listener reads that same field.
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

public class AdvanceCameraSettingVideoQualityFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer
            .toHexString(hashCode());

    private Bundle mBundle;
    String[] itemArray;
    /**
     * Holds the checked position. It starts at 0, so a Save before any selection sends 0.
     */
    int videoQuality = 0;

    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    /**
     * Both fields are read when the fragment object is constructed, so
     * CameraSettingHandler.getInstance() must already be non-null at that point.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    public static AdvanceCameraSettingVideoQualityFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingVideoQualityFragment fragment = new AdvanceCameraSettingVideoQualityFragment();
        fragment.mBundle = bundle;
        return fragment;
    }


    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * 儲存按鈕
     */
    private void setActionBar() {
        actionBar.setTitle(getString(R.string.cameara_video_quality));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraSettingHandler.getInstance() != null) {
                    CameraSettingHandler.getInstance().setVideoQuality(videoQuality);
                }
                activity.onBackPressed();
            }
        });
    }

    /**
     * 輸入UI配置
     */
    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        // With no camera API, no cards are built and videoQuality stays 0, which Save would still
        // send.
        if (mCamApi == null) {
            return;
        }
        itemArray = CameraSettingHandler.getInstance().getVideoQualityStrings();
        UnitViewBundle unitView = getNewUnitView(0, " ");
        for (int i = 0; i < itemArray.length; i++) {
            UnitViewBundle.CardViewBundle bundle = getNewCardView(0, itemArray[i], unitView);
            bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            // Every checkmark starts hidden; the setSelectItem call after the loop reveals the
            // current one.
            bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            final int index = i;
            bundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            bundleCardMap.put(index, bundle);
        }
        if (CameraSettingHandler.getInstance() != null) {
            // The camera's value is used directly as a position. A value outside 0 to length-1
            // hides every checkmark but is still stored and would be saved.
            setSelectItem(mCamApi.getVideoQuality());
        }
    }

    /**
     * 設定選取item
     */
    private void setSelectItem(int value) {
        videoQuality = value;
        for (Integer key : bundleCardMap.keySet()) {
            UnitViewBundle.CardViewBundle bundle = bundleCardMap.get(key);
            if (videoQuality == key) {
                bundle.card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

}
