/*
 * Tracks a vertical drag as two offsets, mPullDownY (never below 0) and mPullUpY (never above 0),
 * and updateViews moves the content by their sum while a header waits just above the top and a
 * footer just below the bottom. The drag is taken over in onInterceptTouchEvent, grown in
 * onTouchEvent and judged in release, which starts a refresh or load once an offset reaches the
 * bar height; while not IDLE, further drags are ignored until the host calls setState.
 */
package com.nordenex.hepaiandroid.libpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hepaiandroid.libpulltorefresh.pullableview.PullableRecycleView;

/**
 * Wraps one content view: pulled down at the content's top it refreshes, pulled up at its bottom it loads more.
 * The host reports the end of a refresh or load through {@link #setState(int)}:
 * 0 more to load, 5 done, 6 nothing more to load.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener mListener;
    private View mContentView;
    private LinearLayout mHeadView;
    private LinearLayout mFootView;
    private TextView mHeadText;
    private TextView mFootText;
    private ProgressBar mHeadProgress;
    private ProgressBar mFootProgress;
    /**
     * The bar height, 60 dp, is both the size of the header and footer and the pull distance that
     * triggers them.
     */
    private final int mBarHeight;
    private final int mTouchSlop;

    private int mStatus = IDLE;
    /**
     * Once state 6 clears this, pulling up stops and the footer only says there is nothing more.
     */
    private boolean mHasMore = true;
    private float mPullDownY;
    private float mPullUpY;
    private float mLastY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 0: finished, more can be loaded; 5: finished; 6: finished, nothing more to load. */
    public void setState(int state) {
        // State 5 leaves mHasMore as it was; every state returns to IDLE and snaps both offsets
        // back to 0.
        if (state == 6) {
            mHasMore = false;
        } else if (state == 0) {
            mHasMore = true;
        }
        mStatus = IDLE;
        mPullDownY = 0;
        mPullUpY = 0;
        updateViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child inflated from XML counts as content; the bars are added after it.
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
        mHeadView = createBar(true);
        mFootView = createBar(false);
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        headParams.addRule(ALIGN_PARENT_TOP);
        addView(mHeadView, headParams);
        RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        footParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mFootView, footParams);
        updateViews();
    }

    private LinearLayout createBar(boolean head) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(getContext());
        int size = mBarHeight / 2;
        bar.addView(progress, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(getContext());
        bar.addView(text);
        if (head) {
            mHeadProgress = progress;
            mHeadText = text;
        } else {
            mFootProgress = progress;
            mFootText = text;
        }
        return bar;
    }

    private void updateViews() {
        if (mHeadView == null) {
            return;
        }
        // With no pull, the header is shifted up by its own height and the footer down by its own,
        // so both lie just outside the layout until the content moves.
        mHeadView.setTranslationY(mPullDownY - mBarHeight);
        mFootView.setTranslationY(mBarHeight + mPullUpY);
        if (mContentView != null) {
            mContentView.setTranslationY(mPullDownY + mPullUpY);
        }
        mHeadProgress.setVisibility(mStatus == REFRESHING ? VISIBLE : GONE);
        mHeadText.setText(mStatus == REFRESHING ? "正在刷新..." : (mPullDownY >= mBarHeight ? "释放立即刷新" : "下拉刷新"));
        mFootProgress.setVisibility(mStatus == LOADING ? VISIBLE : GONE);
        mFootText.setText(!mHasMore ? "没有更多了" : (mStatus == LOADING ? "正在加载..." : (-mPullUpY >= mBarHeight ? "释放立即加载" : "上拉加载更多")));
    }

    private boolean canPullDown() {
        if (mContentView instanceof PullableRecycleView) {
            return ((PullableRecycleView) mContentView).canPullDown();
        }
        // Other views can be pulled down only when they cannot scroll further up; a missing
        // content view never allows a pull.
        return mContentView != null && !mContentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (mContentView instanceof PullableRecycleView) {
            return ((PullableRecycleView) mContentView).canPullUp();
        }
        return mContentView != null && !mContentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing is intercepted while a refresh or load is running or when no listener is
                // set.
                if (mStatus != IDLE || mListener == null) {
                    break;
                }
                float dy = ev.getY() - mLastY;
                if (dy > mTouchSlop && canPullDown()) {
                    // Resetting the start point here makes the first move in onTouchEvent measure
                    // from where the drag was taken over, so the slop is not added to the pull.
                    mLastY = ev.getY();
                    return true;
                }
                if (dy < -mTouchSlop && mHasMore && canPullUp()) {
                    mLastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // Returning true on down keeps the later events of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mStatus != IDLE || mListener == null) {
                    return true;
                }
                // The finger's motion is halved for resistance: 120 px of drag pulls 60 px.
                float dy = (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                // A down pull keeps control until it is back at 0: from mPullDownY 30, a move of
                // -40 gives max(0, -10) = 0, and only later moves feed the upward pull.
                if (mPullUpY == 0 && (mPullDownY > 0 || dy > 0)) {
                    mPullDownY = Math.max(0, mPullDownY + dy);
                } else if (mHasMore) {
                    mPullUpY = Math.min(0, mPullUpY + dy);
                }
                updateViews();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (mStatus != IDLE) {
            return;
        }
        if (mPullDownY >= mBarHeight) {
            mStatus = REFRESHING;
            // The header is held at exactly the bar height so it stays fully in view while the
            // host refreshes.
            mPullDownY = mBarHeight;
            updateViews();
            mListener.onRefresh(this);
        } else if (-mPullUpY >= mBarHeight) {
            mStatus = LOADING;
            mPullUpY = -mBarHeight;
            updateViews();
            mListener.onLoadMore(this);
        } else {
            // A short pull springs straight back with no animation.
            mPullDownY = 0;
            mPullUpY = 0;
            updateViews();
        }
    }
}
