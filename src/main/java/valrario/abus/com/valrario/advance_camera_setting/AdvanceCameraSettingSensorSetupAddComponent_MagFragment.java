/*
 * Configures the shared add-component screen to pair a door sensor by setting its device model to
 * DOOR_SENSOR.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AdvanceCameraSettingSensorSetupAddComponent_MagFragment extends AdvanceCameraSettingSensorSetupAddComponentBasicFragment {
    public AdvanceCameraSettingSensorSetupAddComponent_MagFragment(){
        this.modelEnum = JswSubDeviceModelEnum.DOOR_SENSOR;
    }
}
