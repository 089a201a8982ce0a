package com.fenvarel.ifaces;

/**
 * Note：Gateway auto off 
 */
public interface OnGatewaySettingListener 
{	
	/**
	 * nVal carries the auto off time reported by the gateway.
	 */
	void onAutoOffTime(int nVal);	
}
