/*
 * Lists every time zone from SettingAdvancedHelper.mTimeZoneAdapterItems as a tappable card with a
 * checkmark, pre-checks the camera's current zone, and on Save sends the checked text to
 * CameraSettingHandler.setTimezone. initSubLayout sets up the action bar, then inputLayout builds
 * the cards into bundleCardMap. setSelectItem records selectedItem and shows the checkmark on the
 * matching card, and the Save listener reads selectedItem. The current zone comes from
 * getTimeZoneString, which maps the camera's index to an item via parseIndexString and then
 * through parseDayLightSavingUTC.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.camera.p2pcamera.SettingAdvancedHelper;

import java.util.HashMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingTimezoneFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer
            .toHexString(hashCode());

    /**
     * Static, so it is shared by every instance, and each getInstance call overwrites it.
     */
    private static Bundle mBundle;
    private String selectedItem = "";

    /**
     * Keyed by the item text, so if two array entries had the same text, only the last card would
     * stay in the map.
     */
    public HashMap<String, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();

    public static AdvanceCameraSettingTimezoneFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingTimezoneFragment fragment = new AdvanceCameraSettingTimezoneFragment();
        mBundle = bundle;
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
        actionBar.setTitle(getString(R.string.camera_select_timezone));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        // Writes only when the handler and camera API both exist, but navigates back in every
        // case, so Save without a camera leaves without saving.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSettingHandler handler = CameraSettingHandler.
                        getInstance();
                if (handler != null && handler.getCamApi() != null) {
                    // The camera's current daylight-saving value is passed back unchanged, so this
                    // screen changes only the zone.
                    handler.setTimezone(selectedItem, handler.getCamApi().getDayLightSaving());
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

        UnitViewBundle unitView = getNewUnitView(0, " ");
        for (int i = 0; i < SettingAdvancedHelper.mTimeZoneAdapterItems.length; i++) {
            UnitViewBundle.CardViewBundle bundle = getNewCardView(0, SettingAdvancedHelper.mTimeZoneAdapterItems[i], unitView);
            bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            // A final copy of the text is captured per iteration so each card's listener selects
            // its own item.
            final String value = SettingAdvancedHelper.mTimeZoneAdapterItems[i];
            bundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(value);
                }
            });
            bundleCardMap.put(value, bundle);
        }

        if (CameraSettingHandler.getInstance() != null) {
            // If the returned string is null, the fetching text, or any text not among the keys,
            // no card matches and every checkmark is hidden.
            setSelectItem(this.getTimeZoneString());
        }
    }

    /**
     * 設定選取item
     */
    private void setSelectItem(String value) {
        // Visits every card: only the card whose key equals value shows its checkmark and all
        // others are hidden, so at most one card is checked.
        for (String key : bundleCardMap.keySet()) {
            selectedItem = value;
            UnitViewBundle.CardViewBundle bundle = bundleCardMap.get(key);
            if (key.equals(value)) {
                bundle.card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Assumes CameraSettingHandler.getInstance() is non-null; inputLayout checks this before
     * calling. Returns null when there is no camera API.
     */
    private String getTimeZoneString() {
        if (CameraSettingHandler.getInstance().getCamApi() == null) {
            return null;
        } else {
            String value = this.parseIndexString(
                    CameraSettingHandler.getInstance().getCamApi().getTimeZoneIndex(),
                    SettingAdvancedHelper.mTimeZoneAdapterItems);

            // The looked-up item is passed through parseDayLightSavingUTC with true, and the
            // result must equal an array entry exactly to get a checkmark.
            value = SettingAdvancedHelper.parseDayLightSavingUTC(value, true);

            return value;
        }
    }

    /**
     * 從選項array取得設備設置的item text name
     * index 1 對應 mTimeZoneAdapterItems[1]
     */
    private String parseIndexString(int index, String[] array) {
        // Example with a 3-item array: index -1 gives the fetching text, 2 gives array[2], and 3
        // gives null.
        if (index < 0) {
            return activity.getString(R.string.camera_advanced_settings_fetching);
        } else if (index < array.length) {
            return array[index];
        } else {
            return null;
        }
    }

}
