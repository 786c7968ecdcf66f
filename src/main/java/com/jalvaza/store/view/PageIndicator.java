/*
 * Paints its whole area with a color that slides between per-page colors as a ViewPager scrolls.
 * setViewPager registers this view as the pager's page change listener. onPageScrolled then
 * updates position and offset and redraws. All three callbacks are passed on to the listener set
 * on this view.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页背景：按 ViewPager 的滑动位置在各页颜色之间渐变；把翻页事件转给 setOnPageChangeListener 设置的监听
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int[] DEFAULT_COLORS = { 0xff68d0eb, 0xffffb74d, 0xffff8080 };

	private int[] colors = DEFAULT_COLORS;
	private int position;
	private float offset;
	private ViewPager.OnPageChangeListener listener;

	public PageIndicator(Activity activity) {
		super(activity);
	}

	public void setViewPager(ViewPager viewPager) {
		setViewPager(viewPager, DEFAULT_COLORS);
	}

	public void setViewPager(ViewPager viewPager, int firstColor, int lastColor) {
		setViewPager(viewPager, new int[] { firstColor, lastColor });
	}

	private void setViewPager(ViewPager viewPager, int[] pageColors) {
		colors = pageColors;
		// This takes the pager's listener slot, so other code that needs page events must register
		// through this view's setOnPageChangeListener instead.
		viewPager.setOnPageChangeListener(this);
		position = viewPager.getCurrentItem();
		offset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** 当前应显示的颜色 */
	int getCurrentColor() {
		// Indexes past the end of colors reuse the last color, so the two-color form stays on
		// lastColor from the second page onward. For example, with the default three colors,
		// position 1 and offset 0.5 blend 0xffffb74d and 0xffff8080.
		int from = colors[Math.min(position, colors.length - 1)];
		int to = colors[Math.min(position + 1, colors.length - 1)];
		return blend(from, to, offset);
	}

	/**
	 * Interpolates each 8-bit channel (blue, green, red, alpha) separately and truncates the
	 * result. Continuing the example, green going from 183 to 128 at 0.5 gives 155 and blue going
	 * from 77 to 128 gives 102, so the result is 0xffff9b66.
	 */
	private static int blend(int from, int to, float f) {
		int result = 0;
		for (int shift = 0; shift <= 24; shift += 8) {
			int a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
			result |= ((int) (a + (b - a) * f) & 0xff) << shift;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getCurrentColor());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position;
		this.offset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
