// Stand-in for the injected back-press hook com.cWmb.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.cWmb;

import android.app.Activity;

public class wvHandler {

	public static void d(Activity activity, int mode) {
		activity.finish();
	}
}
