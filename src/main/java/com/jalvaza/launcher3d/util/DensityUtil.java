package com.jalvaza.launcher3d.util;

import android.content.Context;

/**
 * dp to pixel conversion with the display density of a context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
