/*
 * Encrypts one AES-128 block with AESCodec between AES_Init and AES_Deinit, then decrypts it back,
 * checking both byte counts and the expected ciphertext.
 */
package com.syrevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric like every other test that loads a JNI class: the library binds to one class loader (BUILD.md (c))
@RunWith(RobolectricTestRunner.class)
public class AESCodecTest {

	/**
	 * Two hex digits per byte, so "0a0b" gives {10, 11}; a lone last digit of an odd-length string
	 * is dropped.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void encryptsFips197VectorAndDecryptsBack() {
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = hex("00112233445566778899aabbccddeeff");
		byte[] enc = new byte[16];
		byte[] dec = new byte[16];
		AESCodec.AES_Init();
		assertEquals(16, AESCodec.AES_Encrypt(128, plain, 16, key, 16, enc));
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), enc);
		assertEquals(16, AESCodec.AES_Decrypt(128, enc, 16, key, 16, dec));
		assertArrayEquals(plain, dec);
		AESCodec.AES_Deinit();
	}
}
