/*
 * Rounds dp times the system display density to the nearest pixel, e.g. 10 dp at density 1.5 gives
 * 15.5, truncated to 15.
 */
package com.jalvaza.imagediy.common.util;

import android.content.res.Resources;

/**
 * dp 转 px(按屏幕密度, 无需 Context)
 */
public class DensityUtils {

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(float dp) {
		return dip2px(dp);
	}
}
