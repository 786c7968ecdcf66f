package com.jalvaza.launcher3d.baseview;

/**
 * The fragment base of the store and the lock module: LoadingFragment's layout, initViews, initData and refresh.
 */
public abstract class BaseFragment extends LoadingFragment {
}
