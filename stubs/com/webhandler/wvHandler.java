// Stand-in for the injected back-press hook com.webhandler.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.webhandler;

import android.app.Activity;

public class wvHandler {

	public static void handleBack(Activity activity, int mode) {
		activity.finish();
	}
}
