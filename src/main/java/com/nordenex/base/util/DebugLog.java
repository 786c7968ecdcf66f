package com.nordenex.base.util;

import android.util.Log;

/**
 * A debug log utility that allows logging to be switched on/off.
 */
public class DebugLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled){
            Log.d("quwen_sdk", msg);
        }
    }
}
