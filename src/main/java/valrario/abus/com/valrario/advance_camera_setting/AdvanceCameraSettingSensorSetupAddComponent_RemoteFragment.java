/*
 * Configures the shared add-component screen for remote keys by setting the base class's device
 * model to REMOTE_KEY.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AdvanceCameraSettingSensorSetupAddComponent_RemoteFragment extends AdvanceCameraSettingSensorSetupAddComponentBasicFragment {
    public AdvanceCameraSettingSensorSetupAddComponent_RemoteFragment(){
        this. modelEnum = JswSubDeviceModelEnum.REMOTE_KEY;
    }
}
