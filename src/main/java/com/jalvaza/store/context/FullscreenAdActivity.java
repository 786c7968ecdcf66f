/*
 * Shows a fullscreen splash ad and closes the activity when the ad is dismissed or fails, when the
 * skip button is pressed, or when a countdown runs out. onCreate hides the bottom bar and passes
 * the ad container to loadSplashAd. Once the ad appears, its listener reveals the bar and logo,
 * then posts the skip button's creation and a once-per-second countdown on the shared handler.
 * onDestroy removes pending countdown callbacks.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.backpress.wvHandler;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;

public class FullscreenAdActivity extends Activity {
	public static String[] adSlotIds = new String[] { "xbz_m_store011","xbz_m_store018","xbz_m_store009",
			"xbz_m_store020", "xbz_m_store010", "xbz_x_store002", "xbz_m_store025", "xbz_m_store015" };

	ImageView logoView;
	RelativeLayout bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_ad);
		logoView = (ImageView) findViewById(R.id.iv_logo_activity_fullscreen_ad);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_fullscreen);
		FrameLayout adsParent = (FrameLayout) findViewById(R.id.fl_ad_container_activity_fullscreen_ad);
		// Kept hidden until onAdPresent reveals it, so the bar shows only alongside a presented
		// ad.
		bottomBar.setVisibility(View.GONE);
		loadSplashAd(adsParent);
	}

    Button skipButton;
    Handler handler = new Handler();
	private void loadSplashAd(final ViewGroup adContainer) {
		try {
			SplashAdListener listener = new SplashAdListener() {

				@Override
				public void onAdDismissed() {
					finish();
				}

				@Override
				public void onAdFailed(String arg0) {
					finish();
				}

				@Override
				public void onAdPresent() {
					try {
						if (bottomBar != null)
							bottomBar.setVisibility(View.VISIBLE);
						if (logoView != null)
							logoView.setImageResource(R.drawable.icon_ad_fullscreen);

						handler.post(new Runnable() {
							@Override
							public void run() {
								// The cast holds because onCreate passes the FrameLayout ad
								// container.
								addSkipButton((FrameLayout)adContainer);
							}
						});
						Logger.log("show jump button "+countdown);
						// Both runnables go through the same handler queue in posting order, so
						// the button already exists when the first countdown tick runs.
						handler.post(countdownTask);
					} catch (Exception e) {
						finish();
					}
				}

				@Override
				public void onAdClick() {
				}
			};
			new SplashAd(this, adContainer, listener, "AD_PLACE_ID", true);
		} catch (Exception e) {
		}
	}

	private void addSkipButton(FrameLayout adParent){
		skipButton = new Button(this);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(DensityUtil.dpToPx(this,70),DensityUtil.dpToPx(this,40));
		int margin = DensityUtil.dpToPx(this,5);
		skipButton.setGravity(Gravity.CENTER);
		skipButton.setTextColor(Color.WHITE);
		// The 0x22 alpha over black gives a mostly transparent dark backdrop above the ad.
		skipButton.setBackgroundColor(0x22000000);
		p.gravity = Gravity.RIGHT|Gravity.TOP;
		p.topMargin = margin;
		p.rightMargin = margin;
		skipButton.setLayoutParams(p);
		adParent.addView(skipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countdownTask);
	}

	/**
	 * Seconds left. Ticks label the button 5S down to 0S; on the sixth tick countdown drops to -1
	 * and finish is called.
	 */
	int countdown = 5;
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			Logger.log("show jump button "+countdown+" "+skipButton);
			if(skipButton!=null){
				skipButton.setText(countdown+"S");
			}
			countdown--;
			if(countdown<0){
				finish();
			}
			// Reschedules itself each tick; only onDestroy's removeCallbacks ends the loop.
			handler.postDelayed(countdownTask,1000);
		}
	};

	@Override
	public void onBackPressed() {
		// Back presses go to wvHandler with argument 2 instead of the default finish.
		wvHandler.handleBackPressed(this,2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
