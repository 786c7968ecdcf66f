/*
 * Lets the guide tell its current page that it is being hidden.
 */
package com.jalvaza.store.callback;

/**
 * 引导页隐藏时通知当前页
 */
public interface PageCallback {
	void onHide();
}
