// Stand-in for the analytics SDK com.vendor.analytics.AnalyticsAgent (no registry serves it): records nothing.
package com.vendor.analytics;

import android.content.Context;

public class AnalyticsAgent {

	public static void init(Context context, String appKey, String channel) {
	}

	public static void start(Context context) {
	}

	public static void stop(Context context) {
	}
}
