// Stand-in for Chris Banes' Android-PullToRefresh com.handmark.pulltorefresh.library.PullToRefreshBase (served only
// as an apklib that needs its own R and resources): a vertical LinearLayout around the refreshable view. Pulling
// down while the view is at its start (or setRefreshing()) shows a progress header and calls onRefresh /
// onPullDownToRefresh; subclasses call startRefresh(false) when the view's end is reached (onPullUpToRefresh,
// progress footer). onRefreshComplete() hides the progress and allows the next refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar header;
	private final ProgressBar footer;
	private final int touchSlop;
	private final int pullThreshold;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private boolean beingDragged;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		header = new ProgressBar(context);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) header.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = new ProgressBar(context);
		footer.setVisibility(View.GONE);
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) footer.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
	}

	/** Makes the wrapped view; attrs are the ones this layout was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first line, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh from the top as a pull down does. */
	public final void setRefreshing() {
		startRefresh(true);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	/** Whether a pull up (reaching the end) refreshes: only OnRefreshListener2 listens to it. */
	protected final boolean hasPullUpListener() {
		return onRefreshListener2 != null;
	}

	protected final void startRefresh(boolean fromStart) {
		if (refreshing) {
			return;
		}
		if (fromStart) {
			if (onRefreshListener == null && onRefreshListener2 == null) {
				return;
			}
			refreshing = true;
			header.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		} else if (onRefreshListener2 != null) {
			refreshing = true;
			footer.setVisibility(View.VISIBLE);
			onRefreshListener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && event.getY() - downY > touchSlop && isReadyForPullStart()) {
				beingDragged = true;
			}
			break;
		default:
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			return beingDragged;
		case MotionEvent.ACTION_UP:
			if (beingDragged && event.getY() - downY >= pullThreshold) {
				startRefresh(true);
			}
			beingDragged = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			return true;
		default:
			return false;
		}
	}
}
