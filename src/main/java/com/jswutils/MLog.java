package com.jswutils;

import android.util.Log;

/**
 * Logger of the SDK. The flag given at construction switches debug output on or off; errors are
 * always written. A tag may be a String, a Class or any object (its class name is used).
 */
public class MLog {
	private final boolean enable;

	public MLog(boolean enable) {
		this.enable = enable;
	}

	private static String tag(Object tag) {
		if (tag == null || tag instanceof String) return (String) tag;
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		return c.getSimpleName();
	}

	public void d(Object tag, String msg) {
		if (enable) Log.d(tag(tag), msg);
	}

	public void i(Object tag, String msg) {
		if (enable) Log.i(tag(tag), msg);
	}

	public void v(Object tag, String msg) {
		if (enable) Log.v(tag(tag), msg);
	}

	public void w(Object tag, String msg) {
		if (enable) Log.w(tag(tag), msg);
	}

	public void e(Object tag, String msg) {
		Log.e(tag(tag), msg);
	}
}
