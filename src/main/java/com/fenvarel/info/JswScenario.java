/*
 * Mutable holder for one scenario: its main sub-device, enabled and on flags, an action count, and
 * integer time-shift and sun-type values. There is no logic here. actionCount is a plain number
 * that no list in this class keeps in step.
 */
package com.fenvarel.info;

import com.fenvarel.ifaces.IJswSubDevice;

public class JswScenario {
    private IJswSubDevice mainDevice = null;
    private boolean enabled = false;
    private int actionCount = 0;
    private boolean isON = false;
    /**
     * timeShift and sunType default to 0, and their setters accept any int without range checks.
     */
    private int timeShift;
    private int sunType;

    public JswScenario() {
    }

    public boolean isON() {
        return this.isON;
    }

    public void setON(boolean isOn) {
        this.isON = isOn;
    }

    public IJswSubDevice getMainDevice() {
        return this.mainDevice;
    }

    public void setMainDevice(IJswSubDevice mainDevice) {
        this.mainDevice = mainDevice;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getActionCount() {
        return this.actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getTimeShift() {
        return this.timeShift;
    }

    public void setTimeShift(int timeShift) {
        this.timeShift = timeShift;
    }

    public int getSunType() {
        return this.sunType;
    }

    public void setSunType(int sunType) {
        this.sunType = sunType;
    }
}
