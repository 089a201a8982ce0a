package com.fenvarel.ifaces;

/**
 * JSW device interface
 */
public interface IJswCameraApi {
	
}
