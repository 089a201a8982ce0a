/*
 * Lists the sensor component types that can be added and hands each tap to the shared card-click
 * setup. initSubLayout publishes this instance in the static fragment field and builds the list.
 * Only types whose enable flag is true get a card. toBack is the exit path: after a short delay it
 * notifies the sensor setup screen and then pops this screen.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.system.Keys;

public class AdvanceCameraSettingSensorSetupAddComponentFragment extends UnitViewFragment {
    /**
     * Static, so each getInstance call overwrites the bundle for every instance and the most
     * recent call wins.
     */
    private static Bundle bundle;

    /**
     * Set in initSubLayout so that other screens can reach this instance, e.g. to call toBack.
     */
    public static AdvanceCameraSettingSensorSetupAddComponentFragment fragment;


    public static AdvanceCameraSettingSensorSetupAddComponentFragment getInstance(Bundle mBundle) {
        bundle = mBundle;
        return new AdvanceCameraSettingSensorSetupAddComponentFragment();
    }

    private boolean isEnable_Mag = false;
    /**
     * With these defaults, only the tag card is shown.
     */
    private boolean isEnable_Tag = true;
    private boolean isEnable_Remote = false;
    private String strMag, strRemote, strTag;

    @Override
    protected void initSubLayout(View mView) {
        fragment = this;
        actionBar.setTitle(getString(R.string.addComponent));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        setVirtualLayout();
    }


    private void setVirtualLayout() {

        UnitViewBundle unit = getNewUnitView(
                0, getString(R.string.select_component)
        );

        // The labels are read from resources even for types whose card is not built.
        strMag = activity.getResources().getString(R.string.magnetic_contact);
        strRemote = activity.getResources().getString(R.string.remote_key);
        strTag = activity.getResources().getString(R.string.tag);
        // Cards are added in a fixed order (magnetic contact, remote key, tag), each tied to its
        // own Keys value.
        if (isEnable_Mag){
            UnitViewBundle.CardViewBundle cardView = getNewCardView(
                    0, strMag, unit
            );
            setBundleAndClickListener(cardView.card, Keys.VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_MAG, "Add mag");
        }

        if(isEnable_Remote) {
            UnitViewBundle.CardViewBundle cardView = getNewCardView(
                    0, strRemote, unit
            );
            setBundleAndClickListener(cardView.card, Keys.VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_REMOTE, "Add remote");
        }

        if(isEnable_Tag) {
            UnitViewBundle.CardViewBundle cardView = getNewCardView(
                    0, strTag, unit
            );
            setBundleAndClickListener(cardView.card, Keys.VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_TAG, "Add tag");
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }


    public void toBack(){
        // Waits 300 ms, then calls comeBack on the sensor setup screen's static instance before
        // popping this screen. That instance must already be set, or the call fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvanceCameraSettingSensorSetupFragment.fragment.comeBack();
                activity.onBackPressed();
            }
        }, 300L);
    }
}
