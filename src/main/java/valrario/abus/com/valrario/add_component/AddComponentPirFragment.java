/*
 * Add-component screen that writes a debug log entry when it is constructed and sets modelEnum to
 * MOTION_SENSOR, inheriting the rest.
 */
package valrario.abus.com.valrario.add_component;

import android.util.Log;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class AddComponentPirFragment extends AddComponentBasicFragment {

    public AddComponentPirFragment() {
        Log.d("AddPirFragment", "AddPirFragment");
        modelEnum = JswSubDeviceModelEnum.MOTION_SENSOR;
    }

}
