package com.GARTANEX.Avisonic.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Stand-in for the EGL render target of the Avisonic AVS360 library (not available): an OpenGL ES 2 context drawing
 * into a window surface made from a SurfaceTexture.
 */
public class EGLRenderTarget {
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLSurface surface = EGL14.EGL_NO_SURFACE;

	public void createRenderSurface(SurfaceTexture texture) {
		release();
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(display, version, 0, version, 1);
		EGLConfig[] config = new EGLConfig[1];
		int[] count = new int[1];
		EGL14.eglChooseConfig(display, new int[] { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE,
				8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE }, 0,
				config, 0, 1, count, 0);
		context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		surface = EGL14.eglCreateWindowSurface(display, config[0], texture, new int[] { EGL14.EGL_NONE }, 0);
	}

	public boolean hasValidContext() {
		return context != null && context != EGL14.EGL_NO_CONTEXT;
	}

	public void makeCurrent() {
		EGL14.eglMakeCurrent(display, surface, surface, context);
	}

	public void swapBuffers() {
		if (!EGL14.eglSwapBuffers(display, surface)) {
			throw new RuntimeException("eglSwapBuffers: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
	}

	public void release() {
		if (display != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			EGL14.eglDestroyContext(display, context);
			EGL14.eglTerminate(display);
		}
		display = EGL14.EGL_NO_DISPLAY;
		context = EGL14.EGL_NO_CONTEXT;
		surface = EGL14.EGL_NO_SURFACE;
	}
}
