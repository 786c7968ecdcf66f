package com.nordenex.hepaiandroid.libpulltorefresh.pullableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView a PullToRefreshLayout pulls: it may be pulled down when scrolled to its top,
 * pulled up when scrolled to its bottom.
 */
public class PullableRecycleView extends RecyclerView {

    public PullableRecycleView(Context context) {
        super(context);
    }

    public PullableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
