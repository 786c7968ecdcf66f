/*
 * Reads and writes strings and booleans in a named private SharedPreferences file,
 * "default_preferences" unless a name is given.
 */
package com.jalvaza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String DEFAULT_NAME = "default_preferences";

    private final SharedPreferences preferences;

    private PreferencesHelper(String name) {
        preferences = ActivityHelper.getGlobalApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static PreferencesHelper getInstance(String name) {
        // Each call builds a new wrapper; wrappers with the same name read and write the same
        // file.
        return new PreferencesHelper(name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but later reads already see the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
