/*
 * Hosts a WebView that opens the static currentUrl. Callers set that URL before the fragment is
 * shown, and onCreate takes it from LocalResourceCache.module when it still holds the default
 * index URL. initWebView configures storage, caching and JavaScript, hands .apk downloads to the
 * app's own download tasks, and sends non-http links to other apps through ACTION_VIEW. It also
 * registers a back handler with ShowWallpaperFragmentActivty so the back key steps through page
 * history. The WebView is paused and resumed with the fragment and destroyed with its view, and
 * reportAdShow switches to the module URL and pings that module's statistics URL in the
 * background.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

public class WebViewFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private WebView webView;
	boolean isResumed;
	boolean pendingReload = false;
	private Handler handler = new Handler();
	private View loadingView;
	/**
	 * Static, so a URL passed to setCurrentUrl applies to the next instance. It starts as the
	 * default index URL, which onCreate replaces with the module URL when a module is cached.
	 */
	private static String currentUrl = StoreApi.wallpaperIndexUrl("tinkle");
	private boolean hasStarted=false;

	/**
	 * The most recently created instance, assigned in onCreate.
	 */
	public static WebViewFragment instance;

	/**
	 * Goes back one page while the WebView shows something other than currentUrl and has history.
	 * It claims the back key in every case by returning true.
	 */
	ShowWallpaperFragmentActivty.BackHandler backPressListener = new ShowWallpaperFragmentActivty.BackHandler() {
		@Override
		public boolean handleBack() {
			boolean override = true;
			Logger.log("override url --- > " + webView.getUrl() + " "
					+ currentUrl + " " + webView.canGoBack());
			if (webView != null
					&& !webView.getUrl().equals(currentUrl)) {
				if (webView.canGoBack())
					webView.goBack();
			}
			return override;
		}
	};

	public static void setCurrentUrl(String url) {
		currentUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Only the default URL is replaced, so a URL chosen through setCurrentUrl, for example
		// from a discovery tile, is kept.
		if (LocalResourceCache.module != null && currentUrl.equals(StoreApi.wallpaperIndexUrl("tinkle")))
			currentUrl = LocalResourceCache.module.url;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and the WebView set up only when no root view exists. Otherwise
		// the existing view is detached from its old parent before it is returned, since a view
		// can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ring_store_layout, container, false);
			initWebView();
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@SuppressLint("NewApi")
	private void initWebView() {
		loadingView = rootView.findViewById(R.id._loading);
		webView = (WebView) rootView.findViewById(R.id.ring_webview);
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
         settings.setUseWideViewPort(true);  
         settings.setSupportMultipleWindows(false);
         // 适配多种屏幕分辨率
         settings.setLoadWithOverviewMode(true); 
 		if (android.os.Build.VERSION.SDK_INT > 11) {
 			settings.setDisplayZoomControls(false);
 		}

 		settings.setDatabaseEnabled(true); //开启 database storage API 功能 

 		settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存大小，我们设置的是最大
 		settings.setJavaScriptEnabled(true);

 		settings.setJavaScriptCanOpenWindowsAutomatically(true);//让JS可以自动打开windows  

 		settings.setAllowFileAccess(true); // 设置可以访问文件   

 		settings.setBuiltInZoomControls(false); //是否显示缩放按钮，默认false

 		//是否支持Plugin  
 		settings.setPluginState(WebSettings.PluginState.ON);

 		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

 		// Private app directories named netCache and databases hold the application cache and the
 		// web databases.
 		String appCacheDir = getActivity().getDir("netCache", 0).getAbsolutePath();
        settings.setAppCacheEnabled(true);//启动缓存
        settings.setAppCachePath(appCacheDir);//开启缓存路径  
        // Replaces the earlier Long.MAX_VALUE, so the limit in effect is 5 MB, which is 1024 *
        // 1024 * 5 = 5,242,880 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 5);//最大缓存值--5M
        
 		settings.setDatabaseEnabled(true);
 		settings.setDomStorageEnabled(true);
 		String dir = getActivity().getDir("databases", 0).getPath();
 		settings.setDatabasePath(dir);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Logger.log("page finish cost time --- > download " + url + " " 
  + contentDisposition + " " + mimetype + " " + contentLength);

				if (url.endsWith(".apk")) {
					int startIndex = url.lastIndexOf("/");
					int endIndex = url.lastIndexOf("?");
					String name = endIndex > startIndex ? url.substring(
							startIndex, endIndex) : url.substring(startIndex);
					name = name.replace("/", "").replace("?", "");
					// The toast shows only when appsDir holds no file named with the derived name
					// plus ".apk". The download task is created either way.
					if (!new File(StorageConfig.appsDir
							+ (name == null ? "" : name)+".apk").exists()) {
						Toast.makeText(
								getActivity(),
								"",
								Toast.LENGTH_SHORT).show();
					}

					Resource resource = new Resource();
					resource.resourceName = name == null ? "" : name;
					resource.downloadUrl = url;
					// The file is fetched by an app download task run on TaskExecutor, not by the
					// WebView.
					DownloadTask task = DownloadTaskFactory.createAppTask(
							getActivity(), resource, true);
					TaskExecutor.getInstance().execute(task);
				}

			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.log("page finish cost time --- > progress" + newProgress  );
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setFocusableInTouchMode(true);
		webView.setWebViewClient(new WebViewClient() {

			// Set in onPageStarted and read in onPageFinished to log how long each page took to
			// load.
			long startTime;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("override url --- > " + url);
				// http and https links stay in the WebView, where returning false lets it load
				// them. Each such link also installs a back handler that goes back only while the
				// page differs from currentUrl and has history, and otherwise returns false so the
				// activity handles back.
				if (url.startsWith("http")) {
					if (getActivity() instanceof ShowWallpaperFragmentActivty)
						((ShowWallpaperFragmentActivty) getActivity())
								.setBackHandler(new ShowWallpaperFragmentActivty.BackHandler() {
									@Override
									public boolean handleBack() {
										Logger.log("override url --- > " + webView.getUrl() + " "
												+ currentUrl + " " + webView.canGoBack());
										if (webView != null
												&& !webView.getUrl().equals(currentUrl)
												&& webView.canGoBack()) {
											webView.goBack();
											return true;
										}

										return false;
									}
								});
					return false;
				} else {
					// Other schemes are offered to any app that can view them, and an error from
					// startActivity is swallowed. Returning true keeps the WebView from loading
					// them.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}

					return true;
				}
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				Logger.log("page finish cost time --- > error " + error+" "+request );
				super.onReceivedError(view, request, error);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				startTime = System.currentTimeMillis();
				// Hides the loading view about 100 ms after each page starts, so the view is
				// visible only until the first page begins.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
					}
				}, 100);
				
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.log("page finish cost time --- > " + (System.currentTimeMillis() - startTime));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (LocalResourceCache.module != null) {
						}
					}
				});
				super.onPageFinished(view, url);
			}
		});
		// An analytics event carrying the URL is sent before the page loads.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url",currentUrl);
		Analytics.onEvent(getActivity(), "", param);
		webView.loadUrl(currentUrl);
		// Below API 19, a touch-down may request focus from touch, depending on
		// StorageConfig.deviceBrand. Returning false leaves the event to the WebView.
		if (Build.VERSION.SDK_INT < 19)
			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (!StorageConfig.deviceBrand.toLowerCase().contains(
						"samsung".toLowerCase()) && !StorageConfig.deviceBrand.toLowerCase()
						.contains("".toLowerCase()) 
						&& !StorageConfig.deviceBrand.toLowerCase()
						.contains("vivo".toLowerCase())
						)
							v.requestFocusFromTouch();
						break;
					}
					}
					return false;
				}
			});
	}

	@Override
	public void onClick(View v) {

		
	}
	@Override
	public void onPause() {
		isResumed = false;
		super.onPause();
		// WebView.onPause exists from API 11, so older versions leave the page running while the
		// fragment is paused.
		if (webView != null && Build.VERSION.SDK_INT >= 11) {
			Logger.log("page finish cost time --- > pause ");
			webView.onPause();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
  
		isResumed = true;
		if (webView != null) {
			// Below API 11, where WebView.onResume is missing, the page is reloaded instead.
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onResume();
			} else {
				webView.reload();
			}
		}
		
	}

	/**
	 * Does nothing unless a module is cached. It then loads the module URL if it differs from
	 * currentUrl and opens a connection to stat_url on a new thread, through the system proxy when
	 * SystemUtils returns one. Only connect is called, so the response is never read, and failures
	 * are printed.
	 */
	public void reportAdShow() {
		if (LocalResourceCache.module != null) {
			if (!currentUrl.equals(LocalResourceCache.module.url)) {
				currentUrl = LocalResourceCache.module.url;
				if (webView != null)
					webView.loadUrl(currentUrl);
			}
			new Thread() {
				public void run() {
					super.run();
					HttpURLConnection conn = null;
					Logger.log("need show --- > "
							+ LocalResourceCache.module.stat_url);
					try {
						Proxy proxyinfo = SystemUtils.getHttpProxy(getActivity());
						if (null == proxyinfo) {
							conn = (HttpURLConnection) new URL(
									LocalResourceCache.module.stat_url)
									.openConnection();
						} else {
							conn = (HttpURLConnection) new URL(
									LocalResourceCache.module.stat_url)
									.openConnection(proxyinfo);
						}
			 
						conn.connect();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webView != null){
			webView.destroy();
		}
		// Cleared so the next onCreateView inflates a new layout and WebView, since this WebView
		// has just been destroyed.
		rootView = null;
	}
}
