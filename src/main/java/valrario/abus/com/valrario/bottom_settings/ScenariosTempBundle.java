/*
 * Pairs a scenario with the layout row that shows it, so the row's right-hand switch can be read
 * as that scenario's enabled state.
 */
package valrario.abus.com.valrario.bottom_settings;

import com.fenvarel.info.JswScenario;

import valrario.abus.com.valrario.objects.CusRelativeLayout;

public class ScenariosTempBundle {

    JswScenario scenarioDevice;
    CusRelativeLayout cusRelativeLayout;


    public JswScenario getScenarioDevice() {
        return scenarioDevice;
    }

    public void setScenarioDevice(JswScenario scenarioDevice) {
        this.scenarioDevice = scenarioDevice;
    }

    public CusRelativeLayout getCusRelativeLayout() {
        return cusRelativeLayout;
    }

    public void setCusRelativeLayout(CusRelativeLayout cusRelativeLayout) {
        this.cusRelativeLayout = cusRelativeLayout;
    }

    /**
     * Reads the switch at call time, so setCusRelativeLayout must be called first.
     */
    public boolean isEnable() {
        return cusRelativeLayout.getSwitchRight().isChecked();
    }
}
