/*
 * Abstract list-fragment base for the SDK that declares no members beyond BaseListFragment.
 */
package com.nordenex.quwensdk.ui.base;

import com.nordenex.base.ui.BaseListFragment;

public abstract class BasePullToRefreshListFragment extends BaseListFragment {
}
