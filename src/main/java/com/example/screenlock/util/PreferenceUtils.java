/*
 * Reads and writes typed values in one preferences file opened with MODE_MULTI_PROCESS. Every call
 * fetches the SharedPreferences again, so values written by another process are reloaded.
 */
package com.example.screenlock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	public static final String getStringPref(Context context, String key,
			String defValue) {
		SharedPreferences prefs = context.getSharedPreferences("screen_lock_preference",
				Context.MODE_MULTI_PROCESS);
		// A stored value of another type makes getString throw ClassCastException.
		if (prefs.contains(key)) {
			return prefs.getString(key, defValue);
		}

		return defValue;
	}

	public static final int getIntPref(Context context, String key, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences("screen_lock_preference",
				Context.MODE_MULTI_PROCESS);

		return prefs.getInt(key, defValue);
	}
	
	public static final boolean getBooleanPref(Context context, String key, boolean defValue) {
		SharedPreferences prefs = context.getSharedPreferences("screen_lock_preference",
				Context.MODE_MULTI_PROCESS);

		return prefs.getBoolean(key, defValue);
	}
	/**
	 * Stores a Float, Integer, Long, Boolean or String value; other types are ignored.
	 */
	public static final void putPref(Context ctx, String key, Object value) {
		SharedPreferences prefs = ctx.getSharedPreferences("screen_lock_preference",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();

		if (value instanceof Float) {

			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}

		// commit writes synchronously on the calling thread. Its result is discarded. A null value
		// or an unsupported type still commits an editor with no change.
		editor.commit();
	}
}
