package com.fenvarel.ifaces;

import com.fenvarel.info.JswNotificationInfo;

/**
 * Note：the information the gateway sends to the app
 */
public interface OnGatewayNotificationListener {

    /**
     * @param info the gateway information
     */
    public void onNotificationInfo(JswNotificationInfo info);

}
