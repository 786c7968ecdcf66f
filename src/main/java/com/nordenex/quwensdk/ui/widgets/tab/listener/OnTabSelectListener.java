package com.nordenex.quwensdk.ui.widgets.tab.listener;

/**
 * Told when a tab of a SlidingTabLayout is tapped: a new tab, or the tab already shown.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
