/*
 * Shows one tab per page of a ViewPager in a horizontal scroll, titled from the adapter, with the
 * current page's title in the select colour. setViewPager attaches a page listener and calls
 * updateTabs, which inflates the tabs and wires their taps. A page change then updates
 * mCurrentTab, recolours every title and scrolls to that tab. Tabs are built only in updateTabs,
 * so it has to run again after the adapter's pages change.
 */
package com.nordenex.quwensdk.ui.widgets.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.widgets.tab.listener.OnTabSelectListener;

/**
 * A scrolling row of tabs (layout_tab, title in tv_tab_title), one per page of a ViewPager, titled with the
 * adapter's page titles; the selected tab's title has the select colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    /**
     * Index of the highlighted tab, taken from the pager; an index with no matching tab leaves
     * every title in the unselect colour.
     */
    private int mCurrentTab;
    private int mTextSelectColor = 0xFFFFFFFF;
    private int mTextUnselectColor = 0xAAFFFFFF;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the scroll view's width when the tabs together
        // are narrower than it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = position;
                updateTabSelection();
                scrollToCurrentTab();
            }
        });
        // The tabs come from the pager's adapter as it is at this moment; a pager without an
        // adapter yet gives an empty row.
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setTextUnselectColor(int color) {
        mTextUnselectColor = color;
        updateTabSelection();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void updateTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, mTabsContainer, false);
            CharSequence title = adapter.getPageTitle(i);
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setText(title == null ? "" : title);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already shown leaves the pager where it is and reports a
                    // reselect instead of a select.
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Re-reads the current page after a rebuild, because the old index may now point at a
        // different or missing tab.
        mCurrentTab = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView title = (TextView) mTabsContainer.getChildAt(i).findViewById(R.id.tv_tab_title);
            title.setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
        }
    }

    private void scrollToCurrentTab() {
        // Skips a page index that has no tab, for example a page selected before updateTabs built
        // it. smoothScrollTo brings the tab's left edge to the view's left as far as the scroll
        // range allows.
        if (mCurrentTab < mTabsContainer.getChildCount()) {
            smoothScrollTo(mTabsContainer.getChildAt(mCurrentTab).getLeft(), 0);
        }
    }
}
