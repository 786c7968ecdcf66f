// Stand-in for the analytics SDK com.analytics.agent.Analytics (no registry serves it): records nothing.
package com.analytics.agent;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class Analytics {

	public static void init(Activity activity, String appKey, String channel) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
	}
}
