// Stand-in for the Baidu Mobads SDK's com.baidu.mobads.SplashAd (no registry serves it): plain, shows no ad and
// reports onAdDismissed on the main looper so the app goes on.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

	public SplashAd(Activity activity, ViewGroup adContainer, final SplashAdListener listener, String adPlaceId,
			boolean canClick) {
		// Unlike Mobads, no ad is fetched or shown; onAdDismissed always follows.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdDismissed();
			}
		});
	}
}
