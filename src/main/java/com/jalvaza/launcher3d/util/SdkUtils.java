/*
 * True when the running platform's API level is the given one or newer.
 */
package com.jalvaza.launcher3d.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class SdkUtils {

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
}
