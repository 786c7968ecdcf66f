package com.nordenex.quwensdk.ui.impl;

import android.view.View;
import android.widget.FrameLayout;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;

/**
 * A card view showing one moment (or one module of moments) inside a list row.
 */
public interface DynamicItemView {

    View getView();

    void bindData(int position, DynamicListItemRespEntity entity);

    /** Puts the moment's media into the row's media container. */
    void fillMedia(FrameLayout container, DynamicListItemRespEntity entity, int position);

    void setCallback(DynamicItemCallback callback);

    void setItemClickListener(View.OnClickListener listener);

    void setOperate(IDynamicOperate operate);
}
