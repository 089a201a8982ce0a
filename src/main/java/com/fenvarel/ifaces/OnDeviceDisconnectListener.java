package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;

/**
 * JSW device disconnect listener
 */

public interface OnDeviceDisconnectListener {
	/**
	 * Same signature as OnCameraListener.onDisconnect, so one class can implement both interfaces.
	 */
	void onDisconnect(GeneralResultEnum status);
}
