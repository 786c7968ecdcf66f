/*
 * Adds a fixed header frame that holds an image, a hidden refresh icon and, optionally, an
 * overlay. onTouchEvent stretches the header while the list is at its top. On release it snaps the
 * header back and, if it was stretched far enough, starts the refresh icon's animation and calls
 * the refresh listener. The refreshing flag blocks further refreshes until onRefreshComplete hides
 * the icon and clears the flag.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 列表头部是一张图片：在列表顶部下拉时头部拉高、图片（CENTER_CROP）随之放大；拉到一定高度松手即刷新，
 * 刷新期间显示刷新图标，直到 onRefreshComplete()
 */
public class PullToZoomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private FrameLayout headerContainer;
	private ImageView headerImage;
	private ImageView refreshImage;
	/**
	 * The resting header height in pixels, 220dp (for example 660px at density 3). The live height
	 * is kept in the container's layout params.
	 */
	private int headerHeight;
	/**
	 * -1 means no pointer position has been recorded yet.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private OnRefreshListener refreshListener;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (220 * getResources().getDisplayMetrics().density);
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerImage = new ImageView(context);
		headerContainer.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		refreshImage = new ImageView(context);
		refreshImage.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		params.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
		headerContainer.addView(refreshImage, params);
		addHeaderView(headerContainer);
	}

	public ImageView getHeaderView() {
		return headerImage;
	}

	/** 盖在头部图片上的视图（用户信息） */
	public void setShadow(View shadow) {
		headerContainer.addView(shadow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRefreshImageBackground(int resId) {
		// The animation starts only if this background is an AnimationDrawable; any other drawable
		// is simply shown.
		refreshImage.setBackgroundResource(resId);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		// Must be called after each refresh. Until then, later pulls only stretch the header and
		// snap back.
		refreshing = false;
		Drawable d = refreshImage.getBackground();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		refreshImage.setVisibility(View.GONE);
	}

	/** 头部当前高度 */
	int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
		params.height = height;
		headerContainer.setLayoutParams(params);
	}

	private boolean atTop() {
		// True when the first row, normally the header, is visible and not scrolled partly off the
		// top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down starts tracking here, which gives dy = 0 for this
			// event.
			if (lastY < 0) {
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int height = getHeaderHeight();
			// This branch is also taken when a stretched header is pushed back up, so the header
			// shrinks before the list itself scrolls.
			if (atTop() && (dy > 0 || height > headerHeight)) {
				// Half of the finger movement is applied, clamped between one and two resting
				// heights. For example, with a 660px resting height, a 100px drag adds 50px, and
				// the header can grow to at most 1320px.
				setHeaderHeight(Math.max(headerHeight, Math.min(headerHeight * 2, height + (int) (dy / 2))));
				// Consuming the event keeps the list from scrolling while the header stretches.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getHeaderHeight() > headerHeight) {
				// The pull must reach a quarter of the resting height, for example 165px of 660px.
				boolean pulledEnough = getHeaderHeight() - headerHeight >= headerHeight / 4;
				setHeaderHeight(headerHeight);
				if (pulledEnough && !refreshing) {
					refreshing = true;
					refreshImage.setVisibility(View.VISIBLE);
					Drawable d = refreshImage.getBackground();
					if (d instanceof AnimationDrawable) {
						((AnimationDrawable) d).start();
					}
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				// A release of a stretched header is consumed whether or not a refresh started.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
