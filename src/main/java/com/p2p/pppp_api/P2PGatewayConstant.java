/*
 * Holds the two scenario source codes and a fixed gateway device ID string.
 */
package com.p2p.pppp_api;

public class P2PGatewayConstant {

    public static final int SCENARIO_SOURCE_SUNRISE = 1;
    public static final int SCENARIO_SOURCE_SUNSET = 2;
    public static final String DEVICE_GATEWAY_DID = "13572468";

}
