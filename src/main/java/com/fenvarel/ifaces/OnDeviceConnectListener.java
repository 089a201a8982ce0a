package com.fenvarel.ifaces;

import com.fenvarel.device.JswP2PDevice;
import com.fenvarel.enums.GeneralResultEnum;

/**
 * JSW device connect listener
 */
public interface OnDeviceConnectListener {
	/**
	 * Indicate connect succeed
	 * @param device
	 */
	void OnConnectSuccess(JswP2PDevice device);
	
	/**
	 * Indicate connect fail
	 * @param device
	 */
	void OnConnectFail(JswP2PDevice device,GeneralResultEnum result);
	
	/**
	 * Indicate auth succeed 
	 * @param device
	 */
	void OnAuthSuccess(JswP2PDevice device);
}
