package com.jswutils;

import android.content.Context;

public class ScreenUtil {
	/**
	 * dp to pixels for the screen density of context: 1 dp is 1 px at 160 dpi, 2 px at 320 dpi.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
