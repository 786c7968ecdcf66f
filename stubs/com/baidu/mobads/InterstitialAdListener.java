// Stand-in for the Baidu Mobads SDK's com.baidu.mobads.InterstitialAdListener (no registry serves it).
package com.baidu.mobads;

public interface InterstitialAdListener {

	void onAdReady();

	void onAdPresent();

	void onAdFailed(String reason);

	void onAdDismissed();

	void onAdClick(InterstitialAd ad);
}
