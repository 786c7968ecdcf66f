/*
 * Measures every attached page with unbounded height and fixes the pager to the tallest; when no
 * page has height it keeps the given height spec, so an empty pager sizes as a plain ViewPager
 * would.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A carousel pager as tall as its tallest page (its adapter reports endless pages; the real count comes
 * through ActionProviderHolder).
 */
public class WrapFakeViewPager extends ViewPager {

    public WrapFakeViewPager(Context context) {
        super(context);
    }

    public WrapFakeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The parent's width spec is reused so each page wraps its content at the pager's
            // width.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
