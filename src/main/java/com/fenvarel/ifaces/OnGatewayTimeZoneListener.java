package com.fenvarel.ifaces;

/**
 * Note：Gateway TIMEZONE
 */
public interface OnGatewayTimeZoneListener {

    /**
     * @param timeZone the gateway time zone
     */
    public void onTimeZone(short timeZone);

}
