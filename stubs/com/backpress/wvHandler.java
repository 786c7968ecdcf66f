// Stand-in for the injected back-press hook com.backpress.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.backpress;

import android.app.Activity;

public class wvHandler {

	public static void handleBack(Activity activity, int mode) {
		activity.finish();
	}

	public static void handleBackPressed(Activity activity, int mode) {
		activity.finish();
	}
}
