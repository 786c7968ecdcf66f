/*
 * Passes every scroll offset change of this ScrollView to one optional ScrollListener, with the
 * view itself and the new and previous offsets, so a screen can react to scrolling without
 * subclassing.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页的滚动视图：把每次滚动位置的变化告诉 ScrollListener
 */
public class ThemeScrollView extends ScrollView {

	public interface ScrollListener {
		void onScrollChanged(ThemeScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	private ScrollListener scrollListener;

	public ThemeScrollView(Context context) {
		super(context);
	}

	public ThemeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener, or after setScrollListener(null), the change is handled by ScrollView
		// alone.
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
