/*
 * Builds an 8-byte stream request with a channel number at byte 0 and a resolution value at byte
 * 4, both cut to their low byte, and every other byte zero.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLAVStream {

	int channel = 0;
	int resolution = 0;
	
	public final static int QualityBySetting = 0;
	public final static int QualityFullHd = 1;
	public final static int QualityHd = 2;
	public final static int QualitySd = 3;
	public final static int QualityAutomatic = 4;

	public Ex_IOCTRLAVStream() {
	}

	public Ex_IOCTRLAVStream(int iChannel) {
		channel = iChannel;
	}

	public Ex_IOCTRLAVStream(int iChannel, int iResolution) {
		channel = iChannel;
		resolution = iResolution;
	}

	public byte[] getBytes() {
		byte[] result = new byte[8];
		Arrays.fill(result, (byte) 0);

		result[0] = (byte) channel;
		result[4] = (byte) resolution;

		return result;
	}
}
