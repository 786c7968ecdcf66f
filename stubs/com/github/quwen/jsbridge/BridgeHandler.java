// Stand-in for the WebView JS bridge's handler interface com.github.quwen.jsbridge.BridgeHandler (a renamed copy of
// lzyzsd JsBridge that no registry serves): handles one named call from the page.
package com.github.quwen.jsbridge;

public interface BridgeHandler {

	void handler(String data, BridgeCallback callback);
}
