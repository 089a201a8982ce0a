package com.fenvarel.ifaces;

/**
 * JSW device finder interface
 */
public interface IJswDeviceFinder {
	
	/**
	 * Search for device 
	 * @param timeOut_sec how long a camera search listens, in seconds
	 */
	void searchForDevices(int timeOut_sec);
	
	/**
	 * stop search operation
	 */
	void stopSearch();
	
	/**
	 * set search listener
	 * @param listener
	 */
	void setListener(OnDeviceSearchListener listener);
}
