package com.p2p.extend;

/**
 * The 4-byte head of every camera packet: bytes 0-2 hold the size of what follows (the 16-byte
 * sub-header plus the payload) as unsigned little-endian, byte 3 the stream type
 * (P2PCameraSteamIOTypeEnum).
 */
public class AVStreamIOHead {
	public static final int LEN_HEAD = 4;

	int nDataSize = 0;
	int nStreamIOType = 0;

	/**
	 * Reads from offset 0; input shorter than 4 bytes zeroes both fields.
	 */
	public void setData(byte[] data) {
		if (data == null || data.length < LEN_HEAD) {
			nDataSize = 0;
			nStreamIOType = 0;
			return;
		}
		nDataSize = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16;
		nStreamIOType = data[3] & 0xFF;
	}

	public int getDataSize() {
		return nDataSize;
	}

	public int getStreamIOType() {
		return nStreamIOType;
	}
}
