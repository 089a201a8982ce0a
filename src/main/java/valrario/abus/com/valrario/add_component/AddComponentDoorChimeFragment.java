/*
 * Add-component screen whose constructor sets modelEnum to DOORCHIME; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentDoorChimeFragment extends AddComponentBasicFragment{
    public AddComponentDoorChimeFragment(){
        modelEnum = JswSubDeviceModelEnum.DOORCHIME;
    }
}
