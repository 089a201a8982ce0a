package com.fenvarel.ifaces;

/**
 * Note：the gateway time
 */
public interface OnGatewayTimeListener {

    /**
     * @param time the gateway time
     */
    public void onTime(long time);

}
