/*
 * Looks up a drawable in the app's own package by its resource name and returns it, or returns
 * null when no such resource exists.
 */
package com.example.screenlock.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableLoader {

	public static Drawable loadDrawable(Context context, String name) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
		if (resourceId > 0) {
			return resources.getDrawable(resourceId);
		}

		return null;
	}
}
