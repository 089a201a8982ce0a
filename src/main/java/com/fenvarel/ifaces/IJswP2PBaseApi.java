package com.fenvarel.ifaces;

import com.fenvarel.enums.DeviceStatusEnum;

/**
 * JSW P2P base interface 
 */
public interface IJswP2PBaseApi {

	/**
	 * Get current device status
	 * @return
	 */
	DeviceStatusEnum getStatus();
	
	/**
	 * Get device firmware version
	 * @return
	 */
	String getFirmwareVersion();
	
	/**
	 * Start connecting
	 * 
	 * @param listener the OnDeviceConnectListener
	 */
	void connect(OnDeviceConnectListener listener);
	
	/**
	 * Disconnect
	 */
	void disconnect();

}
