package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.quwen.jsbridge.BridgeWebView;

/**
 * The bridge web view inside a PullToRefreshLayout; setEnablePullDown(false) keeps the layout from
 * pulling it down (it then reports that it can always scroll up).
 */
public class DisableRefreshWebView extends BridgeWebView {

    private boolean enablePullDown = true;

    public DisableRefreshWebView(Context context) {
        super(context);
    }

    public DisableRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePullDown(boolean enablePullDown) {
        this.enablePullDown = enablePullDown;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0 && !enablePullDown) {
            return true;
        }
        return super.canScrollVertically(direction);
    }
}
