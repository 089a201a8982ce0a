/*
 * Reads an authentication type and a payload size, each two little-endian bytes, from the start of
 * a buffer of at least 16 bytes, and otherwise zeroes both.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_AuthHead {
	public static final int LEN_HEAD = 16;

	int AuthType = 0;
	int nAuthDataSize = 0;
	
	public void setData(byte[] data) {
		if (data == null || data.length < LEN_HEAD)
			reset();
		else {
			AuthType = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
			nAuthDataSize = ((data[3] & 0xFF) << 8) | (data[2] & 0xFF);
		}
	}

	private void reset() {
		AuthType = 0 ;
		nAuthDataSize = 0;
	}

	public int getAuthType() {
		return AuthType;
	}
	
	public int getDataSize() {
		return nAuthDataSize;
	}
	
}
