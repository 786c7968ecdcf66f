/*
 * A RelativeLayout with no added behaviour; the two constructors let it be built in code or
 * inflated from XML.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 主题页 DIY 页面（diy_theme_layout）的根视图
 */
public class DiyThemeRelativeLayout extends RelativeLayout {

	public DiyThemeRelativeLayout(Context context) {
		super(context);
	}

	public DiyThemeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
