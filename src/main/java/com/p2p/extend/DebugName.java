package com.p2p.extend;

import android.util.Log;

/**
 * Debug-log switches per area. Debug writes "method: message" under the class name as tag, only
 * for an area whose switch is on.
 */
public enum DebugName {
	HW_DECODE(false);

	private final boolean enabled;

	DebugName(boolean enabled) {
		this.enabled = enabled;
	}

	public static void Debug(DebugName name, String method, String className) {
		Debug(name, method, className, "");
	}

	public static void Debug(DebugName name, String method, String className, String message) {
		if (name.enabled) {
			Log.d(className, method + ": " + message);
		}
	}
}
