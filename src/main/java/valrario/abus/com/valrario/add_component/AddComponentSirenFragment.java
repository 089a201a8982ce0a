/*
 * Add-component screen whose constructor sets modelEnum to SIREN_OUTDOOR; everything else comes
 * from AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentSirenFragment extends AddComponentBasicFragment {

    public AddComponentSirenFragment(){
        modelEnum = JswSubDeviceModelEnum.SIREN_OUTDOOR;
    }
}
