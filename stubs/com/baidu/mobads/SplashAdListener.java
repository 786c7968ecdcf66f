// Stand-in for the Baidu Mobads SDK's com.baidu.mobads.SplashAdListener (no registry serves it).
package com.baidu.mobads;

public interface SplashAdListener {

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdClick();
}
