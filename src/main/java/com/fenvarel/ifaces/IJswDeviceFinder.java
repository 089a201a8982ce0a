package com.fenvarel.ifaces;

/**
 * JSW device finder interface
 */
public interface IJswDeviceFinder {
	
	/**
	 * Search for device 
	 * @param interval search time interval
	 */
	void searchForDevices(int interval);
	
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
