// Stand-in for the WebView JS bridge's callback com.github.quwen.jsbridge.BridgeCallback (a renamed copy of lzyzsd
// JsBridge's CallBackFunction that no registry serves): sends a handler's answer back to the page.
package com.github.quwen.jsbridge;

public interface BridgeCallback {

	void onCallBack(String data);
}
