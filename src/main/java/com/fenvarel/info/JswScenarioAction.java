/*
 * A sub-device entry used as a scenario action, with extra per-action flags: on, record, preview,
 * preset number and doorbell ring. All of these flags start false or 0. Two actions count as the
 * same device when their serial ids match.
 */
package com.fenvarel.info;

import com.fenvarel.device.JswSubDevice;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

public class JswScenarioAction extends JswSubDevice {

    private boolean on = false;
    private boolean record = false;
    private boolean preview = false;
    private int preset = 0;
    private boolean isDoorbell=false;

    public JswScenarioAction(JswSubDeviceModelEnum model, String name, String local, int serial) {
        super(model, name, local, serial);
    }

    /**
     * Copies only type, name, location and serial id from the given sub-device. The action flags
     * start at their defaults.
     */
    public JswScenarioAction(IJswSubDevice subdevice) {
        super(subdevice.getType(),subdevice.getName(),subdevice.getLocation(),subdevice.getSerialId());
    }

    public boolean isRecord() {
        return this.record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isOn() {
        return this.on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isPreview() {
        return this.preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Identity is by serial id alone, so two actions for the same serial with different flags
     * compare as the same. A null argument throws NullPointerException.
     */
    public boolean isSame(JswScenarioAction action) {
        return action.getSerialId() == this.getSerialId();
    }

    public int getPreset() {
        return this.preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public void setIsDoorbellRing(boolean isDoorbellAction) {
        isDoorbell=isDoorbellAction;
    }

    public boolean getIsDoorbellRing() {
        return isDoorbell;
    }
}
