/*
 * Write-only request body for submitting one vote: the setters fill the moment id and a single
 * integer option, which Gson serializes as moment_id and vote_option.
 */
package com.nordenex.quwensdk.entity.json.req;

import com.google.gson.annotations.SerializedName;

/**
 * 提交动态投票req实体
 */
public class DynamicVoteReqEntity {
    @SerializedName("moment_id")
    private int momentId; //动态id
    @SerializedName("vote_option")
    private int voteOption; //选项id

    public void setMomentId(int momentId) {
        this.momentId = momentId;
    }

    public void setVoteOption(int voteOption) {
        this.voteOption = voteOption;
    }
}
