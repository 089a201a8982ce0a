/*
 * Add-component screen whose constructor sets modelEnum to SMOKE_SENSOR; everything else comes
 * from AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentSmokeFragment extends AddComponentBasicFragment {

    public AddComponentSmokeFragment() {
        modelEnum = JswSubDeviceModelEnum.SMOKE_SENSOR;

    }
}
