// Stand-in for the injected back-press hook com.webview.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.webview;

import android.app.Activity;

public class wvHandler {

	public static void handleBack(Activity activity, int mode) {
		activity.finish();
	}

	public static void handleBackPress(Activity activity, int mode) {
		activity.finish();
	}
}
