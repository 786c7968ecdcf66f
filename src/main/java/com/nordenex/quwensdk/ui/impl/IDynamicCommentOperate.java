package com.nordenex.quwensdk.ui.impl;

import com.nordenex.quwensdk.entity.json.resp.DynamicCommentItemRespEntity;

/**
 * Receives what the user does on a comment.
 */
public interface IDynamicCommentOperate {

    enum Operate {
        user_detail, more
    }

    void onCommentOperate(Operate operate, DynamicCommentItemRespEntity entity, int position);
}
