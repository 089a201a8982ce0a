/*
 * Add-component screen whose constructor sets modelEnum to WATER_LEVEL; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentWaterLeakFragment extends AddComponentBasicFragment {

    public AddComponentWaterLeakFragment(){
        modelEnum = JswSubDeviceModelEnum.WATER_LEVEL;
    }
}
