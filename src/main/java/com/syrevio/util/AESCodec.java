/*
 * Exposes the native AES routines that AESUtils calls one 16-byte block at a time, between
 * AES_Init and AES_Deinit. The library loads once when the class initializes. A load failure is
 * only logged, so later native calls throw UnsatisfiedLinkError.
 */
package com.syrevio.util;

import com.jswutils.MLog;

/**
 * @ClassName: AESCodec
 * @Description: AES
 */
public class AESCodec {
	private static final MLog Log = new MLog(false);
	static {
		try {
			System.loadLibrary("AESCodec");
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			String msg = localUnsatisfiedLinkError.getMessage();
			Log.e(AESCodec.class, "loadLibrary(AESCodec), " + msg);
		}
	}

	public static native void AES_Init();

	public static native void AES_Deinit();

	public static native int AES_Encrypt(int key_size, byte[] in, int len,
			byte[] KEY, int key_len, byte[] out);

	public static native int AES_Decrypt(int key_size, byte[] out, int len,
			byte[] KEY, int key_len, byte[] in);

}
