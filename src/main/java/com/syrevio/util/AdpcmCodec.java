/*
 * Binds the native ADPCM encode, decode and state-reset routines from the AdpcmCodec library,
 * which loads once in the static initializer. A load failure is only logged, so any later call to
 * these methods throws UnsatisfiedLinkError.
 */
package com.syrevio.util;

import com.jswutils.MLog;

/**
 * @ClassName: AdpcmCodec
 * @Description: adpcm
 */
public class AdpcmCodec {
	private static final MLog Log = new MLog(false);
	static {
		try {
			System.loadLibrary("AdpcmCodec");
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			String msg = localUnsatisfiedLinkError.getMessage();
			Log.e(AdpcmCodec.class, "loadLibrary(AdpcmCodec), " + msg);
		}
	}

	public static native int encode(byte[] output, int outsize, byte[] dst);

	public static native int decode(byte[] in, int insize, byte[] dst);

	public static native void resetDecoder(int prevIndex, int prevSample);

	public static native void resetEncoder(int prevIndex, int prevSample);
}
