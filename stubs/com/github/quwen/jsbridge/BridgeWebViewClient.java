// Stand-in for the WebView JS bridge's com.github.quwen.jsbridge.BridgeWebViewClient (a renamed copy of lzyzsd
// JsBridge that no registry serves). The bridge here talks through BridgeWebView's JavaScript interface, so the
// client loads pages as a plain WebViewClient does.
package com.github.quwen.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

	public BridgeWebViewClient(BridgeWebView webView) {
	}
}
