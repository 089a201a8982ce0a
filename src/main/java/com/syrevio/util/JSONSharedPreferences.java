/*
 * Stores and loads JSONObject and JSONArray values as strings in a named private SharedPreferences
 * file, under the caller's key with a fixed prefix. Saves and removals are written synchronously
 * with commit, and loads fall back to an empty object or array when the key is absent.
 */
package com.syrevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSharedPreferences {
	/**
	 * Prepended to every key, so key "cfg" is stored as "jsoncfg".
	 */
	private static final String PREFIX = "json";

	public static void saveJSONObject(Context cxt, String pfn, String key,
			JSONObject jo) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(pfn, Context.MODE_PRIVATE)
				.edit();
		editor.putString(PREFIX + key, jo.toString());
		// commit blocks until the write finishes; its boolean result is ignored.
		editor.commit();
	}

	public static void saveJSONArray(Context cxt, String pfn, String key,
			JSONArray jsonArray) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(pfn, Context.MODE_PRIVATE)
				.edit();
		editor.putString(PREFIX + key, jsonArray.toString());
		editor.commit();
	}

	public static JSONObject loadJSONObject(Context cxt, String pfn, String key)
			throws JSONException {
		SharedPreferences preferences = cxt.getSharedPreferences(pfn,
				Context.MODE_PRIVATE);
		// A missing key yields "{}", an empty object; a stored array under the same key is not an
		// object and throws JSONException.
		String str = preferences.getString(PREFIX + key, "{}");
		return new JSONObject(str);
	}

	public static JSONArray loadJSONArray(Context cxt, String pfn, String key)
			throws JSONException {
		SharedPreferences preferences = cxt.getSharedPreferences(pfn,
				Context.MODE_PRIVATE);
		String str = preferences.getString(PREFIX + key, "[]");
		return new JSONArray(str);
	}

	public static void remove(Context cxt, String pfn, String key) {
		SharedPreferences preferences = cxt.getSharedPreferences(pfn,
				Context.MODE_PRIVATE);
		// When the key is absent, no edit is written.
		if (preferences.contains(PREFIX + key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(PREFIX + key);
			editor.commit();
		}
	}
}
