/*
 * Loads the online feedback page from StoreApi.feedbackUrl() into a JavaScript-enabled WebView
 * when a network is connected, and shows the no-internet text otherwise. The Handler h and the
 * Runnable r form an eight-second load timeout that onPageFinished cancels. Back presses are
 * handed to wvHandler.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.network.NetworkUtils;
import com.plugin.wvHandler;

public class HelpAnswerOlActivity extends Activity {
	WebView webView;
	ProgressBar progressBar;
	TextView noInternetText;
	/**
	 * Created when the framework builds the activity on the main thread, so r runs on that thread
	 * and may change views.
	 */
	Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_online_layout);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		noInternetText = (TextView) findViewById(R.id.no_internet);

		WebSettings settings = webView.getSettings();
		webView.getSettings().setSupportZoom(false);
		webView.requestFocus();

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// Without a connection no client is set, no URL loads and no timeout is posted, so r never
		// runs.
		if (NetworkUtils.isNetworkConnected(this)) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
					// Cancels the pending timeout. If r has already run, this removal does
					// nothing.
					h.removeCallbacks(r);
				}
			});

			webView.loadUrl(StoreApi.feedbackUrl());

			// For example, if a slow page has not finished after 8000 ms, r shows the no-internet
			// text and stops loading. The WebView stays visible.
			h.postDelayed(r, 8000);

		} else {
			noInternetText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.INVISIBLE);
		}

	}

	// 加载超时：显示无网络提示并停止加载
	Runnable r = new Runnable() {
		@Override
		public void run() {
			noInternetText.setVisibility(View.VISIBLE);
			webView.stopLoading();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() { // 插件
		// Back is not passed to super, so the activity is not finished here unless wvHandler does
		// it.
		wvHandler.handleBackPressed(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
