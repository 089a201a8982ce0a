/*
 * Lets the user turn daylight saving on or off for the camera with two cards that act as a radio
 * pair: the chosen card's checkmark is visible and the other's is hidden. The initial choice comes
 * from the camera API's getDayLightSaving. Save sends the choice to
 * CameraSettingHandler.setTimezone, together with a time-zone string rebuilt from the camera's
 * current time-zone index, then leaves the screen.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.camera.p2pcamera.SettingAdvancedHelper;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

/**
 * Advanced Camera 夏令时模式选择
 */
public class AdvanceCameraSettingDayLightFragment extends UnitViewFragment {

    private Bundle mBundle;
    /**
     * Both cards are built in inputLayout, and setDayLightSaving uses both, so it must not run
     * before they exist.
     */
    UnitViewBundle.CardViewBundle disableBundle;
    UnitViewBundle.CardViewBundle enableBundle;
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@"+Integer.toHexString(hashCode());
    /**
     * The choice that Save sends; it stays false until setDayLightSaving runs.
     */
    boolean isDeyLightSaving = false;

    public static AdvanceCameraSettingDayLightFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingDayLightFragment fragment = new AdvanceCameraSettingDayLightFragment();
        fragment.mBundle = bundle;
        return fragment;
    }

    @Override
    protected void initSubLayout(View subRootView) {
        mLog.i(TAG, "initSubLayout()");
        setActionBar();
        inputLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.camera_enable)+" "+getString(R.string.camera_daylightsaving));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraSettingHandler cameraSettingHandler = CameraSettingHandler.getInstance();
                // Without a handler nothing is saved, but the screen still closes.
                if(cameraSettingHandler!=null){
                    cameraSettingHandler.setTimezone(getTimeZoneString(), isDeyLightSaving);
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        final UnitViewBundle unitViewBundle = getNewUnitView(0, " ");
        disableBundle = getNewCardView(0, getString(R.string.camera_disable), unitViewBundle);
        // Both cards get the same checkmark image; setDayLightSaving decides which one is visible.
        disableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        disableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayLightSaving(false);
            }
        });
        enableBundle = getNewCardView(0, getString(R.string.camera_enable), unitViewBundle);
        enableBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        enableBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayLightSaving(true);
            }
        });

        // Runs only after both cards exist, because setDayLightSaving touches their buttons; if
        // the handler is null, isDeyLightSaving keeps its false default.
        if(CameraSettingHandler.getInstance()!=null) {
            setDayLightSaving(CameraSettingHandler.getInstance().getCamApi().getDayLightSaving());
        }
    }

    private void setDayLightSaving(boolean isEnable){
        isDeyLightSaving = isEnable;
        // INVISIBLE rather than GONE keeps the checkmark's space, so the cards do not change size
        // when the choice flips.
        enableBundle.card.getRightButton().setVisibility(isEnable?View.VISIBLE:View.INVISIBLE);
        disableBundle.card.getRightButton().setVisibility(isEnable?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * Turns the camera's time-zone index into a string through parseIndexString and hands it to
     * parseDayLightSavingUTC with true, returning null when the camera API is missing. getInstance
     * is not null-checked here; the save click only calls this method after confirming the handler
     * is present.
     */
    private String getTimeZoneString() {
        if (CameraSettingHandler.getInstance().getCamApi() == null) {
            return null;
        }
        return SettingAdvancedHelper.parseDayLightSavingUTC(
                parseIndexString(CameraSettingHandler.getInstance().getCamApi().getTimeZoneIndex(), SettingAdvancedHelper.mTimeZoneAdapterItems), true);
    }

    /**
     * A negative index gives the fetching text, 0 to length-1 gives that entry, and anything
     * larger gives null. With ten items, 3 returns item[3], 12 returns null and -1 returns the
     * fetching text.
     */
    private String parseIndexString(int value, String[] item) {
        if (value < 0) {
            return activity.getString(R.string.camera_advanced_settings_fetching);
        }
        return (value < item.length)? item[value] : null;
    }
}
