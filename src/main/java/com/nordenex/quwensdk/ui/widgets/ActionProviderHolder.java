/*
 * Exposes a PagerAdapter through one getter that implementers supply.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.support.v4.view.PagerAdapter;

public interface ActionProviderHolder {
    public PagerAdapter getActionProvider();
}
