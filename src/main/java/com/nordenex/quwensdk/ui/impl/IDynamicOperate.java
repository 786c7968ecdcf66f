package com.nordenex.quwensdk.ui.impl;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;

/**
 * Receives what the user does on a moment card.
 */
public interface IDynamicOperate {

    enum Operate {
        address, comment, detail, link, more, pause_video, play_video, share, sub_tag, up_action, userinfo, vote, vote_list
    }

    void onOperate(Operate operate, DynamicListItemRespEntity entity, int position);
}
