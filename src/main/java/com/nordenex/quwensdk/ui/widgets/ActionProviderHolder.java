package com.nordenex.quwensdk.ui.widgets;

import android.support.v4.view.p;

public interface ActionProviderHolder {
    public p getActionProvider();
}
