package com.jalvaza.launcher3d.util;

import android.util.Log;

/**
 * The store's logger: log() for messages, debug() for details.
 */
public class Logger {
    private static final String TAG = "picturestore";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
