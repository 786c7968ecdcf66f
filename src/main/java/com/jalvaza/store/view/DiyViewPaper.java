/*
 * A ViewPager whose swipe paging can be switched off. While disableScroll is true, both touch
 * hooks return false, so the pager neither takes gestures from its pages nor pages itself.
 * Otherwise the stock ViewPager behavior runs.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的 ViewPager（面板打开时）
 */
public class DiyViewPaper extends ViewPager {

	/**
	 * Starts as false, so paging works until setDisableScroll(true) is called.
	 */
	private boolean disableScroll;

	public DiyViewPaper(Context context) {
		super(context);
	}

	public DiyViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisableScroll(boolean disableScroll) {
		this.disableScroll = disableScroll;
	}

	public boolean getDisableScroll() {
		return disableScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !disableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !disableScroll && super.onTouchEvent(ev);
	}
}
