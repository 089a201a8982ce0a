/*
 * Add-component screen whose constructor sets modelEnum to REMOTE_KEY; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentRemoteFragment extends AddComponentBasicFragment {

    public AddComponentRemoteFragment() {
        modelEnum = JswSubDeviceModelEnum.REMOTE_KEY;
    }

}
