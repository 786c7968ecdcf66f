// Stand-in for the injected back-press hook com.wvsdk.wvHandler (no registry serves it): a back press
// finishes the activity as Activity.onBackPressed does.
package com.wvsdk;

import android.app.Activity;
import android.content.Context;

public class wvHandler {

	public static void attach(Context context) {
	}

	public static void handleBackPressed(Activity activity, int mode) {
		activity.finish();
	}
}
