// Stand-in for the Baidu Mobads SDK's com.baidu.mobads.AdView (no registry serves it): plain, no ads.
package com.baidu.mobads;

import android.content.Context;

public class AdView {

	public static void setAppSid(Context context, String appSid) {
	}
}
