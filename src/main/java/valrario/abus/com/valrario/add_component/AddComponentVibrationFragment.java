/*
 * Add-component screen whose constructor sets modelEnum to VIBRATION; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentVibrationFragment extends AddComponentBasicFragment {

    public AddComponentVibrationFragment(){
        modelEnum= JswSubDeviceModelEnum.VIBRATION;

    }
}
