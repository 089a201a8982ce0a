/*
 * Configures the shared add-component screen for tags by setting the device model stored in the
 * base class to TAG.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AdvanceCameraSettingSensorSetupAddComponent_TagFragment extends AdvanceCameraSettingSensorSetupAddComponentBasicFragment {
    public AdvanceCameraSettingSensorSetupAddComponent_TagFragment(){
        this. modelEnum = JswSubDeviceModelEnum.TAG;
    }
}
