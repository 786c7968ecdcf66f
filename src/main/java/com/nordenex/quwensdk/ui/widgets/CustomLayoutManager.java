/*
 * A LinearLayoutManager built only from a context, so it keeps the default vertical, non-reversed
 * layout.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context) {
        super(context);
    }
}
