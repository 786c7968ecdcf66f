package com.nordenex.quwensdk.ui.impl;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;

/**
 * A list row that shows the moment at a position.
 */
public interface ItemBindable {

    void bind(int position, DynamicListItemRespEntity entity);
}
