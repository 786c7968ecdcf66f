/*
 * Shows a web page in a WebView, adding the cached user's id to the start URL when a user is
 * cached, and turns downloads started by the page into background download tasks. Each download is
 * keyed by a hash of its file name in the shared LocalResourceCache maps, so a file already
 * registered is not queued again. A loading view covers the page until the first page finishes,
 * and toasts and UI changes go through a Handler made with the activity. A file result under
 * request code 111 is handed to fileCallback once and then dropped.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.thread.TaskExecutor;
import com.webhandler.wvHandler;

public class DIYActivity extends Activity {

	private View loadingView;

	private String homeUrl = "http://m.diy-wallpaper.example";

	private Handler handler = new Handler();

	private WebView webView;

	ValueCallback<Uri> fileCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_layout);

		// This must run before initWebView, which loads homeUrl; with no cached user the bare URL
		// is used.
		homeUrl = LocalResourceCache.userInfo != null ? homeUrl+ "?userid=" + LocalResourceCache.userInfo.id : homeUrl;

		initWebView();
	}

	private void initWebView() {

		loadingView = findViewById(R.id._loading);

		webView = (WebView) findViewById(R.id.diy_view);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setDomStorageEnabled(true);

		// Wide viewport plus overview mode lays pages out for a wider viewport and first shows
		// them zoomed to fit the screen width.
		webSettings.setUseWideViewPort(true);

		webSettings.setSupportZoom(true); // 支持缩放

		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBuiltInZoomControls(true);

		 webView.setWebChromeClient(new ChromeClient());

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				String downloadUrl = url;
				// The name is whatever follows the last slash, e.g. ".../files/b.zip" gives
				// "b.zip"; a URL ending in a slash gives an empty name.
				String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

				Resource res = new Resource();
				// The id depends only on the file name, so two URLs ending in the same name share
				// one id and count as one download.
				res.resourceId = Math.abs(fileName.hashCode());
				res.downloadUrl = downloadUrl;
				int dotIndex = fileName.lastIndexOf(".");
				// "b.zip" becomes "b"; a name with no dot is kept whole.
				res.resourceName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
				if (LocalResourceCache.itemCache.get(res.resourceId) == null) {

					DownloadTask downloadTask = DownloadTaskFactory.createThemeTask(
							DIYActivity.this, res);
					// The task is registered in both maps before it runs, so a second request for
					// the same file takes the else branch.
					LocalResourceCache.itemCache.put(res.resourceId,
							downloadTask);
					LocalResourceCache.resourceMap.put(res.resourceId, res);
					TaskExecutor.getInstance().execute(downloadTask);

					showToast("开始下载，请稍后");
				} else {
					showToast("已在后台下载，请稍后");
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
					}
				});
				super.onPageFinished(view, url);
			}
		});

		webView.requestFocus();

		webView.loadUrl(homeUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// If the result is cancelled or has no data, null is passed so the page's pending file
		// request still completes, and clearing the callback stops a later result from firing it
		// twice.
		if (requestCode == 111 && fileCallback != null) {

			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			fileCallback.onReceiveValue(result);

			fileCallback = null;
		}
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Alerts are confirmed at once and no dialog is shown, so page scripts continue
			// without the user seeing the message.
			result.confirm();

			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}
	}

	/**
	 * Posting through handler lets download callbacks show toasts on the thread that created the
	 * activity.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DIYActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
			// The default back behaviour is not called; handling is left entirely to
			// wvHandler.handleBack with this activity and 2.
			wvHandler.handleBack(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
