package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.enums.JswSubDeviceModelEnum;

import valrario.abus.com.valrario.tools.Tools;

/**
 * Edit screen for one tag attached to the camera: the magnetic contact's screen under the tag's
 * title.
 */
public class AdvanceCameraSettingSensorSetupEditComponent_TagFragment extends AdvanceCameraSettingSensorSetupEditComponent_MagFragment {

    /**
     * The bundle is kept by the magnetic contact's getInstance; the instance it makes is dropped.
     */
    public static AdvanceCameraSettingSensorSetupEditComponent_TagFragment getInstance(Bundle b) {
        AdvanceCameraSettingSensorSetupEditComponent_MagFragment.getInstance(b);
        return new AdvanceCameraSettingSensorSetupEditComponent_TagFragment();
    }

    @Override
    protected void initSubLayout(View view) {
        super.initSubLayout(view);
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.TAG, activity));
    }
}
