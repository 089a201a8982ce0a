/*
 * Add-component screen whose constructor sets modelEnum to BUTTON; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentButtonFragment extends AddComponentBasicFragment {

    public AddComponentButtonFragment() {
        modelEnum = JswSubDeviceModelEnum.BUTTON;
    }

}
