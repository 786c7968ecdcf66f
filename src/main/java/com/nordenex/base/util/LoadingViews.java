/*
 * Static helpers that each inflate one shared placeholder page: loading, empty data or no network.
 */
package com.nordenex.base.util;

import android.view.LayoutInflater;
import android.view.View;

import com.nordenex.base.R;

public class LoadingViews {
    /**
     * 创建Loading页
     */
    public static View createLoadingView(LayoutInflater inflater){
        // With a null root, the layout's root layout_ attributes are ignored until the caller adds
        // the view to a parent.
        return inflater.inflate(R.layout.layout_common_loading, null);
    }

    /**
     * 创建空数据页
     */
    public static View createEmptyView(LayoutInflater inflater){
        return  inflater.inflate(R.layout.layout_common_empty, null);
    }

    /**
     * 创建无网络页
     */
    public static View createInvalidNetworkView(LayoutInflater inflater){
        return inflater.inflate(R.layout.layout_common_invalid_network, null);
    }
}
