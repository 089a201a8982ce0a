package com.GARTANEX.Avisonic;

import android.opengl.GLES20;

/**
 * Stand-in for the renderer of the Avisonic AVS360 360-degree video library (native, not available). A plain
 * stand-in: each processing call clears the output viewport of the current GL context; input modes, colour, mirror
 * and flip settings and the fisheye layout are accepted but the picture is not dewarped or drawn.
 */
public class AVS360LIB {
	private static int outWidth, outHeight;

	public static void AVS360_SetInputMode(int mode) {
	}

	public static void AVS360_DisplayMode(int mode) {
	}

	public static void AVS360_InitialGL(int inWidth, int inHeight, int outW, int outH, int inMode, int outMode,
			byte[] params) {
		outWidth = outW;
		outHeight = outH;
	}

	public static void AVS360_InvertColor(int on) {
	}

	public static void AVS360_SetInputMirror(int on) {
	}

	public static void AVS360_SetInputFlip(int on) {
	}

	public static void AVS360_SetSingleFisheye(byte[] layout, int layoutIndex) {
	}

	public static void Buffer2Texture(byte[] plane0, byte[] plane1, byte[] plane2) {
	}

	public static void AVS360_RunProcess_texture_In(int textureId, byte[] out0, byte[] out1, byte[] out2) {
		draw();
	}

	public static void AVS360_RunProcess_Buffer_In(byte[] out0, byte[] out1, byte[] out2) {
		draw();
	}

	public static void AVS360_CleanGL() {
		outWidth = 0;
		outHeight = 0;
	}

	private static void draw() {
		GLES20.glViewport(0, 0, outWidth, outHeight);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
