package com.GARTANEX.Avisonic;

/**
 * Stand-in for the constants of the Avisonic AVS360 360-degree video library (not available): the input stream
 * model and the buffer modes SphericalVideoPlayer passes to AVS360LIB.
 */
public class AVS360Params {
	/** Input from one fisheye lens. */
	public static final int MODEL_FISHEYE = 0;
	/** Output pixels as RGBA. */
	public static final int MODE_RGBA = 1;
	/** Input from an external (video decoder) texture. */
	public static final int MODE_EXT_TEXTIRE = 8;
}
