package com.fenvarel.ifaces;

/**
 * Note：the number of frame for one second 
 */
public interface OnLiveViewListener {
	/**
	 * Called once per frame, so counting the calls over one second gives the frame rate.
	 */
	void onAddFpsCount();
}
