/*
 * Adds, removes or clears OnCameraListener instances that receive camera events.
 */
package com.fenvarel.ifaces;

public interface IJswSubDeviceIpCamObserver {

	void addListener(final OnCameraListener listener);

	void removeListener(final OnCameraListener listener);

	void clearListeners();
}
