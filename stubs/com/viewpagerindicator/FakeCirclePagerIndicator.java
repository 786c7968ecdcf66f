// Stand-in for com.viewpagerindicator.FakeCirclePagerIndicator (a variant of ViewPagerIndicator's
// CirclePageIndicator that no registry serves): one dot per real page of an endless pager, the current one filled.
// Endless adapters report Integer.MAX_VALUE pages and hand out a page-count adapter through a public
// getActionProvider() (the SDK's ActionProviderHolder); the indicator reads the count there, else the adapter's own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

public class FakeCirclePagerIndicator extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public FakeCirclePagerIndicator(Context context) {
		this(context, null);
	}

	public FakeCirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * context.getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.WHITE);
		pagePaint.setColor(0x88FFFFFF);
	}

	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(pageListener);
		requestLayout();
		invalidate();
	}

	/** Real page count: the count of the adapter's getActionProvider() if it has one, else its own count. */
	private int getRealCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		try {
			Method provider = adapter.getClass().getMethod("getActionProvider");
			provider.setAccessible(true);
			Object counter = provider.invoke(adapter);
			if (counter instanceof PagerAdapter) {
				return ((PagerAdapter) counter).getCount();
			}
		} catch (Exception e) {
			// not an endless adapter
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getRealCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getRealCount();
		if (count == 0) {
			return;
		}
		int current = viewPager.getCurrentItem() % count;
		float step = 4 * radius;
		float total = count * 2 * radius + (count - 1) * 2 * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == current ? fillPaint : pagePaint);
		}
	}
}
