/*
 * Add-component screen whose constructor sets modelEnum to DOOR_SENSOR; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentMagFragment extends AddComponentBasicFragment {
    public AddComponentMagFragment(){
        modelEnum = JswSubDeviceModelEnum.DOOR_SENSOR;
    }
}
