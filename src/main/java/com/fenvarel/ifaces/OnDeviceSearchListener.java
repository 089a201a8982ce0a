package com.fenvarel.ifaces;

import com.fenvarel.finder.JswDeviceSearchResult;

import java.util.List;

/**
 * JSW device search listener
 */
public interface OnDeviceSearchListener {
	
	/**
	 * Called when search a device
	 * @param devices
	 */
	void OnSearchResult(List<JswDeviceSearchResult> devices);
	
	/**
	 * Carries no results; devices arrive only through OnSearchResult.
	 */
	void OnSearchFinish();
	
	void OnSearchFailed(String reason);
}
