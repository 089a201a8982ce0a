/*
 * Holds one device found by a LAN search: a raw ID byte array, read up to its first zero byte,
 * plus an optional model name and IP address. Each getter returns an empty string in place of an
 * unset field rather than null.
 */
package com.p2p.pppp_api;

public class SearchLAN_Result {
	byte[] dev_id = null;
	String ipaddress = null;
	String modelName = null;

	public SearchLAN_Result() {
	}
	
	public SearchLAN_Result(byte[] devId) {
		dev_id = devId;
	}

	public SearchLAN_Result(byte[] devId, String ipAddr) {
		dev_id = devId;
		ipaddress = ipAddr;
	}

	public SearchLAN_Result(byte[] devId, String model,String ip) {
		dev_id = devId;
		modelName = model;
		ipaddress = ip;
	}

	// Reads the bytes up to the first zero byte as a string.
	private String bytesToString(byte[] array) {
		int len = 0;
		for (len = 0; len < array.length; len++) {
			if (array[len] == 0)
				break;
		}
		if (len == 0)
			return "";
		// This uses the platform default charset, and an array with no zero byte is read whole.
		return new String(array, 0, len);
	}

	public String getDevId() {
		if (dev_id == null)
			return "";
		return bytesToString(dev_id);
	}
	
	public String getModelName() {
		if (modelName == null)
			return "";
		return modelName;
	}

	public String getIPAddr() {
		if (ipaddress == null)
			return "";
		return ipaddress;
	}

}
