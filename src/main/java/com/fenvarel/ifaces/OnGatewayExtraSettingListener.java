package com.fenvarel.ifaces;

import com.p2p.pppp_api.JswGatewayExtraSetting;

/**
 * Note：Gateway extra setting Callback interface
 */
public interface OnGatewayExtraSettingListener {
    /**
     * Gateway extra setting callback
     * event:JswGatewayExtraSetting event's type and value setting
     */
    void onExtraSettingEvent(JswGatewayExtraSetting event);

    /**
     * Gateway OTP
     * otp:one time password of the gateway
     */
    void onOtpGenerated(String otp);

    /**
     * Remote access
     * response: the gateway's remote access response
     */
    void onRemoteAccessResponded(boolean response);

}
