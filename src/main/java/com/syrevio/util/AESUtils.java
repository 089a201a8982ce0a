/*
 * Encrypts and decrypts data in independent 16-byte blocks through the native AESCodec, with each
 * whole operation between AES_Init and AES_Deinit. Before encryption, text is padded with a tail
 * string whose length equals the bytes needed to fill the last block. decryptAES strips that tail
 * again and falls back to the legacy tail set when no new-style tail is found. encryptAES(String)
 * and decryptAES read the shared mAesKey at call time; the other two block methods take the key as
 * an argument.
 */
package com.syrevio.util;

import com.jswutils.MLog;

import java.io.UnsupportedEncodingException;

public class AESUtils {
	private static final MLog Log = new MLog(false);
	public static String AES_KEY_DEFAULT = "0123456789ABCDEF";
	public static int AES_KEY_LENGTH = 16;
	public static int AES_BLOCK_SIZE = 16;

	/**
	 * Read on every call of encryptAES(String) and decryptAES, so assigning it changes the key for
	 * all later calls; its bytes come from the platform default charset.
	 */
	public static String mAesKey = AES_KEY_DEFAULT;

	/**
	 * Entry i has length i+1, so getTailStr(n) returns exactly n characters; removeTailString
	 * relies on the same length rule for both tail sets.
	 */
	public static final String[] TAIL_STRINGS_NEW = new String[] { "/", "/2",
			"/33", "/444", "/5555", "/66666", "/777777", "/8888888",
			"/99999999", "/AAAAAAAAA", "/BBBBBBBBBB", "/CCCCCCCCCCC",
			"/DDDDDDDDDDDD", "/EEEEEEEEEEEEE", "/FFFFFFFFFFFFFF" };
	@Deprecated
	public static final String[] TAIL_STRINGS = new String[] { "1", "22",
			"333", "4444", "55555", "666666", "7777777", "88888888",
			"999999999", "AAAAAAAAAA", "BBBBBBBBBBB", "CCCCCCCCCCCC",
			"DDDDDDDDDDDDD", "EEEEEEEEEEEEEE", "FFFFFFFFFFFFFFF" };

	/**
	 * Construction starts a background thread that round-trips a fixed string through encryption
	 * and decryption and only logs the results.
	 */
	public AESUtils() {
		cjlog("testAES()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte encryptByte[] = encryptAES("0123456789abcDEFjaneDOEX");
				cjlog("encryptByte.length = " + encryptByte.length);
				String decryptStr = decryptAES(encryptByte);
				cjlog("decryptStr = " + decryptStr);
				String planStr = delTailString(decryptStr);
				cjlog("planStr = " + planStr);
			}
		}).start();
	}

	/**
	 * Encrypts the data block by block, zero-padding it to a whole number of blocks.
	 */
	public static byte[] encryptAES(byte[] sp, byte[] SPSW) {
		cjlog("encryptAES().");
		Log.d("JswAES", "Encrypt");

		AESCodec.AES_Init();

		int spLen = 0;
		if (sp.length % AES_BLOCK_SIZE != 0) {
			// Rounds up to the next multiple of 16 and zero-fills the rest, so 20 bytes become 32;
			// an empty array yields an empty result.
			int moreLen = sp.length + AES_BLOCK_SIZE - sp.length
					% AES_BLOCK_SIZE;
			byte newSp[] = new byte[moreLen];
			System.arraycopy(sp, 0, newSp, 0, sp.length);
			for (int i = sp.length; i < moreLen; i++) {
				newSp[i] = 0x0;
			}
			sp = newSp;
		}
		spLen = sp.length / AES_BLOCK_SIZE;

		Log.d("JswAES", "Blocksize=" + spLen);
		byte destSc[] = new byte[AES_BLOCK_SIZE * spLen];
		byte sc16[] = new byte[16];
		byte destSc16[] = new byte[16];
		for (int i = 0; i < spLen; i++) {
			System.arraycopy(sp, AES_BLOCK_SIZE * i, sc16, 0, AES_BLOCK_SIZE);
			AESCodec.AES_Encrypt(128, sc16, AES_BLOCK_SIZE, SPSW,
					AES_KEY_LENGTH, destSc16);
			System.arraycopy(destSc16, 0, destSc, i * AES_BLOCK_SIZE,
					AES_BLOCK_SIZE);
		}

		AESCodec.AES_Deinit();

		cjlog("encrypt finish!");
		return destSc;
	}

	/**
	 * Encrypts the UTF-8 bytes of the text with the current key, padding it with a tail string.
	 */
	public static byte[] encryptAES(String code) {
		cjlog("encryptAES().");
		Log.d("JswAES", "Encrypt");
		if (code == null || code.length() == 0) {
			return null;
		}

		AESCodec.AES_Init();

		byte SPSW[] = mAesKey.getBytes();
		int srclen = 0;
		try {
			srclen = code.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int spLen = srclen / AES_BLOCK_SIZE;
		int modLen = srclen % AES_BLOCK_SIZE;

		Log.d("JswAES", "Blocksize=" + spLen);
		// With 20 UTF-8 bytes, modLen is 4, so the 12-character tail from getTailStr(12) is
		// appended and two blocks are encrypted; the tail characters are single-byte ASCII, so the
		// byte count becomes an exact multiple of 16.
		if (modLen != 0) {
			spLen += 1;
			code += getTailStr(AES_BLOCK_SIZE - modLen);
		}

		byte destSc[] = new byte[AES_BLOCK_SIZE * spLen];
		byte sp[] = null;
		try {
			sp = code.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte sc16[] = new byte[16];
		byte destSc16[] = new byte[16];
		for (int i = 0; i < spLen; i++) {
			System.arraycopy(sp, AES_BLOCK_SIZE * i, sc16, 0, AES_BLOCK_SIZE);
			AESCodec.AES_Encrypt(128, sc16, AES_BLOCK_SIZE, SPSW,
					AES_KEY_LENGTH, destSc16);
			System.arraycopy(destSc16, 0, destSc, i * AES_BLOCK_SIZE,
					AES_BLOCK_SIZE);
		}

		AESCodec.AES_Deinit();

		cjlog("encrypt finish!");
		return destSc;
	}

	public static String decryptAES(byte[] code) {
		byte[] decrypted = decryptAESBytes(code, mAesKey.getBytes());
		if (decrypted != null && decrypted.length > 0) {
			String result = new String(decrypted);
			Log.d("JswTest", "len=" + result.length());

			String trimmed = removeTailString(result, TAIL_STRINGS_NEW);

			// No new-style tail was found: try the legacy tails
			if (trimmed.length() == result.length()) {
				trimmed = removeTailString(result, TAIL_STRINGS);
			}

			return trimmed;
		} else {
			// Null input, empty input and input with a partial block all end here as an empty
			// string.
			return "";
		}
	}

	public static String removeTailString(String inString, String tails[]) {
		String string = inString;
		for (int i = 0; i < tails.length; i++) {
			int lastIndex = string.lastIndexOf(tails[i]);
			// Accepts the occurrence only when it ends exactly at the string's end, because
			// tails[i] has length i+1. For "abc/33", "/" fails (6-3-1=2) but "/33" matches at i=2,
			// giving "abc". Shorter tails are tried first, and the first match wins.
			if (lastIndex >= 0 && string.length() - lastIndex - 1 == i) {
				Log.d("JswTest", "string len=" + string.length()
						+ ", lastIndexOf=" + lastIndex + ", tail string="
						+ tails[i]);
				string = string.substring(0, lastIndex);
				
				break;
			}
		}
		return string;
	}

	/**
	 * Decrypts the data block by block; returns null for empty data or a partial block.
	 */
	public static byte[] decryptAESBytes(byte[] dest, byte[] SPSW) {
		if (dest == null || dest.length == 0) {
			return null;
		}

		int BlockSize = dest.length / AES_BLOCK_SIZE;
		// Returns null rather than decrypting a trailing partial block; otherwise the output has
		// the same length as the input.
		if (dest.length % AES_BLOCK_SIZE != 0) {
			cjlog("not valid data block!!");
			return null;
		}
		Log.d("JswAES", "BlockSize=" + BlockSize);
		AESCodec.AES_Init();

		byte sc16[] = new byte[16];
		byte destSc16[] = new byte[16];
		byte destSc[] = new byte[dest.length];

		for (int i = 0; i < BlockSize; i++) {
			System.arraycopy(dest, AES_BLOCK_SIZE * i, sc16, 0, AES_BLOCK_SIZE);
			AESCodec.AES_Decrypt(128, sc16, AES_BLOCK_SIZE, SPSW,
					AES_KEY_LENGTH, destSc16);
			System.arraycopy(destSc16, 0, destSc, i * AES_BLOCK_SIZE,
					AES_BLOCK_SIZE);
		}

		AESCodec.AES_Deinit();

		return destSc;
	}

	/**
	 * Valid only for 1 through 15, which is the range of 16 - modLen when modLen is non-zero; 0 or
	 * 16 would fall outside the array.
	 */
	public static String getTailStr(int i) {
		return TAIL_STRINGS_NEW[i - 1];
	}

	public static String delTailString(String string) {
		if (string == null || string.length() == 0) {
			return null;
		}
		cjlog("delTailString().");
		String result = string;
		int stringlen = string.length();
		// Checks shorter tails first and drops i+1 characters on the first suffix match; null or
		// empty input gives null, whereas decryptAES gives an empty string.
		for (int i = 0; i < TAIL_STRINGS_NEW.length; i++) {
			if (string.endsWith(TAIL_STRINGS_NEW[i])) {
				result = string.substring(0, stringlen - i - 1);
				break;
			}
		}
		return result;
	}

	/**
	 * Decrypts a fixed 32-byte array with the current mAesKey and only logs the resulting text.
	 */
	public static void testDecryptFromC() {

		byte cByte[] = { -11, -60, -99, 35, -81, 8, 93, -7, 96, 95, -78, -11,
				-51, 117, -83, 84, 92, -127, -3, -93, -101, -80, 93, -6, 69,
				121, -6, 86, 7, 103, 12, -91 };
		String cStr = decryptAES(cByte);
		cjlog("cStr = " + cStr);

	}

	public static void cjlog(String string) {
		Log.v("janedoe", "====>" + string);

	}

}
