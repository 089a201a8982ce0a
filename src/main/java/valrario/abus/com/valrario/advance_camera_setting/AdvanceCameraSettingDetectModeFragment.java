/*
 * Builds a settings screen where the user picks one camera motion-detection mode and, for the last
 * mode in the list, either a detection level or day and night sensitivity sliders. The camera and
 * its API come from the CameraSettingHandler singleton when the fragment is built. initSubLayout
 * wires the action bar, then inputLayout creates the mode cards, then one of the two extra
 * sections, and finally preselects the camera's current mode. Card taps and slider moves only
 * change fields; nothing is sent until Save, which passes the chosen values to the handler and
 * then goes back.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.HashMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingDetectModeFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private Bundle mBundle;

    private final IJswSubDevice mCamera;
    private final IJswSubDeviceIpCamApi mCamApi;
    /**
     * Index of the selected mode card and level card; setSelectItem and setSelectLevel write them
     * and the Save handler reads them.
     */
    int detectMode = 0;
    int detectLevel = 0;
    /**
     * Hold the last slider values, though Save reads the SeekBars directly instead of these
     * fields.
     */
    int daySen = 0;
    int nightSen = 0;
    /**
     * Set only by user interaction paths; Save sends the level or the sensitivities only when the
     * matching flag is true, so untouched sections are not written back.
     */
    boolean useDetectLevel = false;
    boolean useSensitivity = false;

    private SeekBar progressMotionDetectDay;
    private SeekBar progressMotionDetectNight;
    String[] itemArray;
    String[] detectArray;
    /**
     * Keyed by list position, so a key equals the index stored in detectMode or detectLevel.
     */
    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();
    public HashMap<Integer, UnitViewBundle.CardViewBundle> levelCardMap = new HashMap<>();
    /**
     * Only one of levelBundle or the dayBundle/nightBundle pair is created by inputLayout; the
     * other stays null, which setSelectItem checks before changing visibility.
     */
    UnitViewBundle levelBundle;
    UnitViewBundle dayBundle;
    UnitViewBundle nightBundle;

    public static AdvanceCameraSettingDetectModeFragment getInstance(Bundle bundle){
        AdvanceCameraSettingDetectModeFragment f = new AdvanceCameraSettingDetectModeFragment();
        f.mBundle = bundle;
        return f;
    }
    /**
     * Dereferences CameraSettingHandler.getInstance() directly, so the handler must already exist
     * before any instance is created or construction throws a NullPointerException.
     */
    public AdvanceCameraSettingDetectModeFragment() {
        mCamera = CameraSettingHandler.getInstance().getCamera();
        mCamApi = CameraSettingHandler.getInstance().getCamApi();
    }

    @Override
    protected void initSubLayout(View v) {
        mLog.i(TAG, "initSubLayout() mCamApi.getModelHelper().getSoftwareMotionIndex()= " + mCamApi.getModelHelper().getSoftwareMotionIndex());

        setActionBar();
        inputLayout();
    }

    private void setActionBar(){
        actionBar.setTitle(getString(R.string.cameara_detect_mode));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));

        // The mode is always sent; the extra settings are sent only for the last mode and only if
        // their flag was set. With three modes, detectMode 2 sends the level or sensitivities,
        // while 0 or 1 sends the mode alone.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraSettingHandler h = CameraSettingHandler.getInstance();
                if(h != null){
                    h.setMotionDetectMode(detectMode);
                    if (detectMode == itemArray.length - 1) {
                        if (useDetectLevel) {
                            h.setModtionDetectLevel(detectLevel);
                        }
                        if (useSensitivity) {
                            h.setMotionSensitivity(progressMotionDetectDay.getProgress(), progressMotionDetectNight.getProgress());
                        }
                    }
                }
                activity.onBackPressed();
            }
        });
    }

    private void inputLayout() {
        mLog.i(TAG, "inputLayout()");
        setStringValue();
        // With no mode list from the handler the screen stays empty apart from the action bar.
        if (itemArray == null) {
            return;
        }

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

        // The model's software-motion index decides the extra section: sliders when it is at least
        // 1, otherwise the detection-level list.
        if (isSoftwareMotionSelected()) {
            dayBundle = getNewUnitView(0, getString(R.string.cameara_day));
            LinearLayout seekUi = (LinearLayout) View.inflate(activity, R.layout.basic_progress_layout, dayBundle.main);

            nightBundle = getNewUnitView(0, getString(R.string.cameara_night));
            LinearLayout seekNightUi = (LinearLayout) View.inflate(activity, R.layout.basic_progress_layout, nightBundle.main);

            // Wires listeners before the initial progress is set, and since the listeners ignore
            // fromUser, loading a camera value that differs from the bar's current progress
            // already sets useSensitivity.
            setSeeker(seekUi, seekNightUi);
            if (CameraSettingHandler.getInstance() != null) {
                progressMotionDetectDay.setProgress(mCamApi.getMotionDetectDay());
                progressMotionDetectNight.setProgress(mCamApi.getMotionDetectNight());
            }
        } else {
            if (detectArray != null) {
                levelBundle = getNewUnitView(0, getString(R.string.cameara_detect_level));
                for (int i = 0; i < detectArray.length; i++) {
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, detectArray[i], levelBundle);
                    cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    final int index = i;
                    cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            useDetectLevel = true;
                            setSelectLevel(index);
                        }
                    });
                    levelCardMap.put(i, cardViewBundle);
                }
                if (CameraSettingHandler.getInstance() != null) {
                    // The level list is preselected from the camera's detect-mode index, not from
                    // a separate level value.
                    int index = mCamApi.getDetectModeIndex();
                    setSelectLevel(index);
                }

            }
        }

        // Runs last so the extra sections exist when setSelectItem decides their visibility.
        if (CameraSettingHandler.getInstance() != null) {
            int index = mCamApi.getDetectModeIndex();
            setSelectItem(index);
        }
    }

    private void setStringValue() {
        if (CameraSettingHandler.getInstance() != null) {
            itemArray = mCamApi.getModelHelper().getDetectModesList();
            detectArray = CameraSettingHandler.getInstance().getDetectLevelStrings();
        }
    }

    // The model supports software motion detection when it reports an index of at least 1
    private boolean isSoftwareMotionSelected() {
        mLog.i(TAG, "mCamApi.getModelHelper().getSoftwareMotionIndex()= " + mCamApi.getModelHelper().getSoftwareMotionIndex());
        mLog.i(TAG, "mCamApi.getMotionDetectType()= " + mCamApi.getMotionDetectType());
        return 1 <= mCamApi.getModelHelper().getSoftwareMotionIndex();
    }

    /**
     * Stores index even when no card has that key, for example 5 with three cards, which leaves
     * every checkmark hidden and the extra sections invisible; with an empty map detectMode keeps
     * its old value.
     */
    private void setSelectItem(int index) {
        for (int i : bundleCardMap.keySet()) {
            detectMode = index;
            bundleCardMap.get(i).card.getRightButton().setVisibility(detectMode == i ? View.VISIBLE : View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the sections' space in the layout when another mode
            // is chosen.
            if (detectMode == itemArray.length - 1) {
                if (levelBundle != null) {
                    levelBundle.main.setVisibility(View.VISIBLE);
                }
                if (dayBundle != null) {
                    dayBundle.main.setVisibility(View.VISIBLE);
                }
                if (nightBundle != null) {
                    nightBundle.main.setVisibility(View.VISIBLE);
                }
            } else {
                if (levelBundle != null) {
                    levelBundle.main.setVisibility(View.INVISIBLE);
                }
                if (dayBundle != null) {
                    dayBundle.main.setVisibility(View.INVISIBLE);
                }
                if (nightBundle != null) {
                    nightBundle.main.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Shows the checkmark only on the card whose key equals index; like setSelectItem, it leaves
     * detectLevel unchanged when the map is empty.
     */
    private void setSelectLevel(int index) {
        for (int i : levelCardMap.keySet()) {
            detectLevel = index;
            levelCardMap.get(i).card.getRightButton().setVisibility(detectLevel == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * Both views come from the same basic_progress_layout, so each is looked up by the same
     * progressLevel id inside its own inflated parent.
     */
    private void setSeeker(View day, View night) {
        progressMotionDetectDay = (SeekBar) day.findViewById(R.id.progressLevel);
        progressMotionDetectDay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                daySen = progress;
                useSensitivity = true;
                progressMotionDetectDay.setProgress(daySen);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        progressMotionDetectNight = (SeekBar) night.findViewById(R.id.progressLevel);
        progressMotionDetectNight.setProgress(progressMotionDetectNight.getProgress());
        progressMotionDetectNight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                nightSen = progress;
                useSensitivity = true;
                progressMotionDetectNight.setProgress(nightSen);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
