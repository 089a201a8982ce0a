/*
 * Add-component screen whose constructor sets modelEnum to KEYPAD_JSW; everything else comes from
 * AddComponentBasicFragment.
 */
package valrario.abus.com.valrario.add_component;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentKeypadFragment extends AddComponentBasicFragment {

    public AddComponentKeypadFragment() {
        modelEnum = JswSubDeviceModelEnum.KEYPAD_JSW;
    }

}
