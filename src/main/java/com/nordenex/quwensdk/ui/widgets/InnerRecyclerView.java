/*
 * Before handing each touch event to the normal RecyclerView dispatch, tells the feed list and the
 * pull-to-refresh layout, when set, whether they may intercept it; the setters must run before
 * touches arrive for the parents to be held back.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.hepaiandroid.libpulltorefresh.pullableview.PullableRecycleView;

/**
 * A horizontal list inside the feed's list: while a finger drags it, its parents (the feed list and its
 * pull-to-refresh layout) leave the touch to it.
 */
public class InnerRecyclerView extends RecyclerView {

    private PullableRecycleView parentRecyclerView;
    private PullToRefreshLayout parentPullToRefreshLayout;

    public InnerRecyclerView(Context context) {
        super(context);
    }

    public InnerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentRecyclerView(PullableRecycleView parentRecyclerView) {
        this.parentRecyclerView = parentRecyclerView;
    }

    public void setParentPullToRefreshLayout(PullToRefreshLayout parentPullToRefreshLayout) {
        this.parentPullToRefreshLayout = parentPullToRefreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move lock the parents out; up, cancel and every other action pass false, which
        // hands interception back once the finger lifts.
        boolean dragging = ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
        if (parentRecyclerView != null) {
            parentRecyclerView.requestDisallowInterceptTouchEvent(dragging);
        }
        if (parentPullToRefreshLayout != null) {
            parentPullToRefreshLayout.requestDisallowInterceptTouchEvent(dragging);
        }
        return super.dispatchTouchEvent(ev);
    }
}
