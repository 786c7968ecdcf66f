// Stand-in for the injected back-press hook com.plugin.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.plugin;

import android.app.Activity;

public class wvHandler {

	public static void handleBackPressed(Activity activity, int mode) {
		activity.finish();
	}
}
