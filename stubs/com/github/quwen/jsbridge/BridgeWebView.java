// Stand-in for the WebView JS bridge's com.github.quwen.jsbridge.BridgeWebView (a renamed copy of lzyzsd JsBridge that
// no registry serves): a WebView that keeps named handlers. The page calls
//   WebViewJavascriptBridge.callHandler(handlerName, data, callbackId)
// (a JavaScript interface); the handler runs on the main thread, and its answer reaches the page as
//   onBridgeResponse(callbackId, data)
// when the page defines window.onBridgeResponse.
package com.github.quwen.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsInterface(), "WebViewJavascriptBridge");
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(handlerName, handler);
		}
	}

	/** Calls from the page arrive on a binder thread; handlers run on the main thread. */
	private class JsInterface {

		@JavascriptInterface
		public void callHandler(final String handlerName, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlers.get(handlerName);
					if (handler != null) {
						handler.handler(data, new BridgeCallback() {
							@Override
							public void onCallBack(String response) {
								respond(callbackId, response);
							}
						});
					}
				}
			});
		}
	}

	private void respond(final String callbackId, final String data) {
		if (callbackId == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:window.onBridgeResponse && onBridgeResponse(" + JSONObject.quote(callbackId) + ","
						+ JSONObject.quote(data == null ? "" : data) + ");");
			}
		});
	}
}
