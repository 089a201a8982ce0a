package com.fenvarel.ifaces;

/**
 * JSW device recorder interface
 */

public interface IRecorderApi {

	/**
	 * Send audio buffer data to target device
	 * 
	 * @param data audio data
	 * @param offset offset from the position 
	 * @param count size of data
	 * @param type data type
	 */
	void sendPCMAudioDataToDevice(byte[] data, int offset, int count, byte type);
	
}
