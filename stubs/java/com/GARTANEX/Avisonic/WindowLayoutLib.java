package com.GARTANEX.Avisonic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the window layouts of the Avisonic AVS360 library (native, not available). A layout buffer holds
 * layouts of GetLayoutSize() bytes each: parent window width, height and setup mode (0 ceiling, 1 wall), then per
 * window its projection mode and view (latitude, longitude, field of view, degrees). The limits keep a view of the
 * given field inside the half sphere a fisheye lens sees.
 */
public class WindowLayoutLib {
	private static final int MAX_WINDOWS = 4, HEAD = 12, WINDOW = 16;

	public static int GetLayoutSize() {
		return HEAD + MAX_WINDOWS * WINDOW;
	}

	/** num layouts of windows windows each (at most 4) for a parent window of width by height. */
	public static void CreateLayout(int width, int height, int windows, int num, byte[] data) {
		for (int l = 0; l < num; l++) {
			ByteBuffer b = at(data, l, -1);
			b.putInt(width).putInt(height).putInt(0);
			for (int w = 0; w < MAX_WINDOWS; w++) {
				at(data, l, w).putInt(0).putFloat(90f).putFloat(0f).putFloat(60f);
			}
		}
	}

	public static int GetParentWindowWidth(byte[] data, int layout) {
		return at(data, layout, -1).getInt(0);
	}

	public static int GetParentWindowHeight(byte[] data, int layout) {
		return at(data, layout, -1).getInt(4);
	}

	public static int GetSetupMode(byte[] data, int layout) {
		return at(data, layout, -1).getInt(8);
	}

	public static int GetProjectionMode(byte[] data, int layout, int window) {
		return at(data, layout, window).getInt(0);
	}

	public static float GetLatitude(byte[] data, int layout, int window) {
		return at(data, layout, window).getFloat(4);
	}

	public static float GetLongitude(byte[] data, int layout, int window) {
		return at(data, layout, window).getFloat(8);
	}

	public static float GetFov(byte[] data, int layout, int window) {
		return at(data, layout, window).getFloat(12);
	}

	public static void SetLatitude(byte[] data, float lat, int layout, int window) {
		at(data, layout, window).putFloat(4, lat);
	}

	public static void SetLongitude(byte[] data, float lon, int layout, int window) {
		at(data, layout, window).putFloat(8, lon);
	}

	public static void SetFov(byte[] data, float fov, int layout, int window) {
		at(data, layout, window).putFloat(12, fov);
	}

	/** Ceiling mount: from fov/2 above the horizon up to the zenith. */
	public static float limit_lati_ceiling(int projMode, float lat, int fov) {
		return Math.max(fov / 2f, Math.min(90f, lat));
	}

	/** Wall mount: the view stays fov/2 away from the poles. */
	public static float limit_lati_wall(int projMode, float lat, int fov) {
		return Math.max(-90f + fov / 2f, Math.min(90f - fov / 2f, lat));
	}

	/** Wall mount: the view stays within the front half, fov/2 away from its sides. */
	public static float limit_longi_wall(int projMode, float lon, int fov) {
		return Math.max(-90f + fov / 2f, Math.min(90f - fov / 2f, lon));
	}

	/** The layout head (window -1) or one window, as a buffer positioned on it. */
	private static ByteBuffer at(byte[] data, int layout, int window) {
		int off = layout * GetLayoutSize() + (window < 0 ? 0 : HEAD + window * WINDOW);
		return ByteBuffer.wrap(data, off, window < 0 ? HEAD : WINDOW).slice().order(ByteOrder.LITTLE_ENDIAN);
	}
}
