/*
 * Write-only request body for a moment's vote options: the setters fill two fields, which Gson
 * serializes under moment_id and list_vote_option; there are no getters.
 */
package com.nordenex.quwensdk.entity.json.req;

import com.google.gson.annotations.SerializedName;

/**
 * 动态投票请求实体类
 */
public class DynamicTagsReqEntity {
    @SerializedName("moment_id")
    private int momentId; //动态id
    @SerializedName("list_vote_option")
    private String listVoteOption; //选项id

    public void setMomentId(int momentId) {
        this.momentId = momentId;
    }

    public void setListVoteOption(String listVoteOption) {
        this.listVoteOption = listVoteOption;
    }
}
