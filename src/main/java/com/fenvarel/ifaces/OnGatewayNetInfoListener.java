package com.fenvarel.ifaces;

import com.fenvarel.info.JswGatewayNetInfo;

/**
 * Note：the network detail info of the gateway
 */
public interface OnGatewayNetInfoListener {

    /**
     * @param info the network detail info of the gateway
     */
    public void OnGatewayNetInfo(JswGatewayNetInfo info);
}
