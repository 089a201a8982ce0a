/*
 * Callback contract reporting whether a JswSubDeviceIpCamV2 connected, passing that camera to
 * either outcome.
 */
package com.fenvarel.ifaces;

import com.fenvarel.device.JswSubDeviceIpCamV2;

public interface OnSubDeviceIpCamListener {
    public void onConnectFail(JswSubDeviceIpCamV2 cam);
    public void onConnectSuccess(JswSubDeviceIpCamV2 cam);
}
