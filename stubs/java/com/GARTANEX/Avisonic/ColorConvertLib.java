package com.GARTANEX.Avisonic;

/**
 * Stand-in for the colour conversions of the Avisonic AVS360 library (native, not available): packed RGB (3 bytes a
 * pixel) to planar (p) or semi-planar (sp, interleaved UV) YUV 4:2:0, 4:2:2 or 4:4:4, full-range BT.601.
 */
public class ColorConvertLib {

	public static void SIM_RGBtoYUV420p(byte[] rgb, int w, int h, byte[] y, byte[] u, byte[] v) {
		convert(rgb, w, h, y, u, v, 2, 2);
	}

	public static void SIM_RGBtoYUV422p(byte[] rgb, int w, int h, byte[] y, byte[] u, byte[] v) {
		convert(rgb, w, h, y, u, v, 2, 1);
	}

	public static void SIM_RGBtoYUV444p(byte[] rgb, int w, int h, byte[] y, byte[] u, byte[] v) {
		convert(rgb, w, h, y, u, v, 1, 1);
	}

	public static void SIM_RGBtoYUV420sp(byte[] rgb, int w, int h, byte[] y, byte[] uv) {
		convert(rgb, w, h, y, uv, null, 2, 2);
	}

	public static void SIM_RGBtoYUV422sp(byte[] rgb, int w, int h, byte[] y, byte[] uv) {
		convert(rgb, w, h, y, uv, null, 2, 1);
	}

	public static void SIM_RGBtoYUV444sp(byte[] rgb, int w, int h, byte[] y, byte[] uv) {
		convert(rgb, w, h, y, uv, null, 1, 1);
	}

	/** Chroma is taken from the top-left pixel of each sx by sy block; v == null: u holds U,V pairs. */
	private static void convert(byte[] rgb, int w, int h, byte[] y, byte[] u, byte[] v, int sx, int sy) {
		int cw = (w + sx - 1) / sx;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = (j * w + i) * 3;
				int r = rgb[p] & 0xFF, g = rgb[p + 1] & 0xFF, b = rgb[p + 2] & 0xFF;
				y[j * w + i] = clip(0.299 * r + 0.587 * g + 0.114 * b);
				if (i % sx == 0 && j % sy == 0) {
					int c = (j / sy) * cw + i / sx;
					byte cu = clip(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
					byte cv = clip(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
					if (v != null) {
						u[c] = cu;
						v[c] = cv;
					} else {
						u[2 * c] = cu;
						u[2 * c + 1] = cv;
					}
				}
			}
		}
	}

	private static byte clip(double x) {
		return (byte) Math.max(0, Math.min(255, (int) Math.round(x)));
	}
}
