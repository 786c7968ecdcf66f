/*
 * Lays its children side by side, each one view-width wide, and scrolls between them as pages.
 * onInterceptTouchEvent takes over a gesture once it moves horizontally past the touch slop.
 * onTouchEvent drags the scroll position and, on release, picks a page by fling velocity or by
 * nearest position. snapToPage then animates to that page through the Scroller, driven by
 * computeScroll. Layout and touch handling share currentPage.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子视图占满一页，左右滑动翻页，松手后停在最近的一页（快速滑动翻到下一页）
 */
public class ThemeScrollLayout extends ViewGroup {

	/**
	 * The fling threshold in pixels per second, compared with the tracker's velocity after
	 * computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentPage;
	private float lastX, downX;
	private boolean dragging;
	private int touchSlop;

	public ThemeScrollLayout(Context context) {
		this(context, null);
	}

	public ThemeScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are forced to this view's width but keep the parent's height constraint.
			// The tallest child sets the height.
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the current page's offset after a size change; for example, page 2 at width
		// 720 scrolls to 1440.
		scrollTo(currentPage * width, 0);
	}

	void snapToPage(int page) {
		// Clamps the page into range. With no children the bounds collapse and page 0 is used.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance. For example, going from scrollX 900 to
		// page 1 at width 720 gives dx -180 and 180ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands during a running snap is intercepted at once so it can stop the
			// animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Keeps an enclosing scroll container from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive dx moves the content left. The result is clamped between the first and
			// last page.
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A positive velocity means a rightward flick, which goes back one page; a leftward
			// flick goes forward one page.
			if (velocity > SNAP_VELOCITY && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocity < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				// Otherwise the nearest page wins: width 720 and scrollX 400 give (400 + 360) /
				// 720 = 1. Math.max guards against a zero width.
				snapToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			// Recycled and set to null so the next gesture obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
