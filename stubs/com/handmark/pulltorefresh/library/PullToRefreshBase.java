// Stand-in for Chris Banes' Android-PullToRefresh com.handmark.pulltorefresh.library.PullToRefreshBase (served only
// as an apklib that needs its own R and resources): a vertical LinearLayout around the refreshable view. Pulling
// down while the view is at its start shows a progress header and calls onRefresh /
// onPullDownToRefresh; pulling up at its end (or, in subclasses, scrolling to its end) shows a progress footer and
// calls onPullUpToRefresh (OnRefreshListener2 only). onRefreshComplete() hides the progress and allows the next one.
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
	private boolean draggedFromStart;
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

	/** True when the wrapped view shows its last line, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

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

	/** A pull starts when the finger moved past the touch slop from an end of the wrapped view. */
	private void checkDrag(MotionEvent event) {
		if (beingDragged || refreshing) {
			return;
		}
		float dy = event.getY() - downY;
		if (dy > touchSlop && isReadyForPullStart()) {
			beingDragged = true;
			draggedFromStart = true;
		} else if (-dy > touchSlop && hasPullUpListener() && isReadyForPullEnd()) {
			beingDragged = true;
			draggedFromStart = false;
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
			checkDrag(event);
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
			checkDrag(event);
			return beingDragged;
		case MotionEvent.ACTION_UP:
			if (beingDragged && Math.abs(event.getY() - downY) >= pullThreshold) {
				startRefresh(draggedFromStart);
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
