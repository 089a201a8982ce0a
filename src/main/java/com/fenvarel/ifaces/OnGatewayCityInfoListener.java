package com.fenvarel.ifaces;

import com.p2p.pppp_api.JswGatewayCityInfo;

/**
 * Description:get the interface of the gateway city district
 */
public interface OnGatewayCityInfoListener {
    /**
     * @param info get the city info
     */
    public void onGatewayCityLaAndLongAndWoeid(JswGatewayCityInfo info);


}
