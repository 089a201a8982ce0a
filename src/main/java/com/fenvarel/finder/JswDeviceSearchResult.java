/*
 * Holds the DID string of one found device. The finder builds one per reply, and setDeviceDid can
 * change it later.
 */
package com.fenvarel.finder;

public class JswDeviceSearchResult {
    private String deviceDid;

    public JswDeviceSearchResult(String did) {
        this.setDeviceDid(did);
    }

    public String getDeviceDid() {
        return deviceDid;
    }

    public void setDeviceDid(String deviceDid) {
        this.deviceDid = deviceDid;
    }
}
