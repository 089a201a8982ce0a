/*
 * Binds native H.264 decoder routines from the H264Codec library, which loads in the static
 * initializer. A load failure is only logged, so the native methods throw UnsatisfiedLinkError
 * when called.
 */
package com.syrevio.util;

import com.jswutils.MLog;

public class H264Codec {
	private static final MLog Log = new MLog(false);
	static {
		try {
			System.loadLibrary("H264Codec");
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			String msg = localUnsatisfiedLinkError.getMessage();
			Log.e(H264Codec.class, "loadLibrary(H264Codec), " + msg);
		}
	}

	public static native int InitCodec(byte b);

	public static native void UninitCodec();

	public static native int H264Decode(byte[] buf, byte[] outy,
			int isubsample, int in_size[]);

	public native static void H264CleanAllBuf();
}
