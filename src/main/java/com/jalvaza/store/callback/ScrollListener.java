/*
 * Receives the preview's scroll progress 0..1; implementing onStateChanged is optional.
 */
package com.jalvaza.store.callback;

/**
 * 预览页的滑动进度(0..1)与状态回调
 */
public interface ScrollListener {
	void onScroll(float percent);

	// state 0 -- 滑动结束
	default void onStateChanged(int state) {
	}
}
