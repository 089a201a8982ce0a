/*
 * Holds an IP camera's vendor, firmware version, model, API version and storage space values as
 * plain fields with direct getters and setters.
 */
package com.fenvarel.info;

import com.fenvarel.enums.DeviceModelEnum;

public class JswIpCamDeviceInfo {
    /**
     * vendor, fwVersion and model stay null until set, while the three numeric fields start at 0.
     */
    private String vendor;
    private String fwVersion;
    private DeviceModelEnum model;
    private int api_version = 0;
    /**
     * Space values are longs, and setters store them unchecked, so free space can exceed total
     * space if a caller passes such values.
     */
    private long totalSpace = 0;
    private long freeSpace = 0;


    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public DeviceModelEnum getModel() {
        return model;
    }

    public void setModel(DeviceModelEnum model) {
        this.model = model;
    }

    public int getApi_version() {
        return api_version;
    }

    public void setApi_version(int api_version) {
        this.api_version = api_version;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }
}
