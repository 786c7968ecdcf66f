// Stand-in for the Baidu Mobads SDK's com.baidu.mobads.InterstitialAd (no registry serves it): plain, there is
// no ad here, so loadAd() reports onAdFailed on the main looper and showAd shows nothing.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private InterstitialAdListener listener;

	public InterstitialAd(Activity activity, String adPlaceId) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike Mobads, nothing loads; onAdFailed always follows.
	 */
	public void loadAd() {
		final InterstitialAdListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onAdFailed("no ad available");
			}
		});
	}

	public void showAd(Activity activity) {
	}
}
