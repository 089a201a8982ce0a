package com.syrevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric like every other test that loads a JNI class: the library binds to one class loader (BUILD.md (c))
@RunWith(RobolectricTestRunner.class)
public class AdpcmCodecTest {

	@Test
	public void frameOf160BytesDecodesTo640BytesCloseToTheInput() {
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			int v = (int) (3000 * Math.sin(i * Math.PI / 16));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		byte[] adpcm = new byte[160];
		byte[] out = new byte[640];
		AdpcmCodec.resetEncoder(0, 0);
		assertEquals(160, AdpcmCodec.encode(pcm, 640, adpcm));
		AdpcmCodec.resetDecoder(0, 0);
		assertEquals(640, AdpcmCodec.decode(adpcm, 160, out));
		// once the step size has adapted (first 32 samples), every sample stays near the input
		for (int i = 32; i < 320; i++) {
			int in = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
			int got = (short) ((out[2 * i] & 0xff) | out[2 * i + 1] << 8);
			assertTrue("sample " + i + ": " + in + " vs " + got, Math.abs(in - got) < 300);
		}
	}
}
