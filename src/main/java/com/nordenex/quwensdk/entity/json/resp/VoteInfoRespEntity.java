/*
 * Holds a moment's two-option vote as Gson parses it and carries it between components as a
 * Parcelable of six ints. voteId and voteType stay as parsed. The agree and disagree counts, the
 * user's choice and the status have setters, so callers can change them on the instance they hold.
 * The Parcel constructor reads the six values in exactly the order writeToParcel writes them.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A two-option vote of a moment (voteInfo); vote type 2 = image vote; my choice 1 agree, 2 disagree.
 */
public class VoteInfoRespEntity implements Parcelable {

    @SerializedName("vote_id")
    private int voteId;
    @SerializedName("vote_type")
    private int voteType;
    @SerializedName("agree_count")
    private int agreeCount;
    @SerializedName("disagree_count")
    private int disagreeCount;
    /**
     * Stays 0 when the JSON omits my_choice, since 0 is the Java default and Gson does not touch
     * absent fields. The values 1 and 2 are the ones described for agree and disagree.
     */
    @SerializedName("my_choice")
    private int myChoice;
    @SerializedName("vote_status")
    private int voteStatus;

    public VoteInfoRespEntity() {
    }

    /**
     * Reads the six ints in the order voteId, voteType, agreeCount, disagreeCount, myChoice,
     * voteStatus. This order must match writeToParcel exactly.
     */
    protected VoteInfoRespEntity(Parcel in) {
        voteId = in.readInt();
        voteType = in.readInt();
        agreeCount = in.readInt();
        disagreeCount = in.readInt();
        myChoice = in.readInt();
        voteStatus = in.readInt();
    }

    public int getVoteId() {
        return voteId;
    }

    public int getVoteType() {
        return voteType;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public int getDisagreeCount() {
        return disagreeCount;
    }

    public void setDisagreeCount(int disagreeCount) {
        this.disagreeCount = disagreeCount;
    }

    public int getMyChoice() {
        return myChoice;
    }

    public void setMyChoice(int myChoice) {
        this.myChoice = myChoice;
    }

    public int getVoteStatus() {
        return voteStatus;
    }

    /**
     * Stores the given value into voteStatus despite the method's name. getVoteStatus returns that
     * field, and writeToParcel writes it last.
     */
    public void setVoted(int voteStatus) {
        this.voteStatus = voteStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(voteId);
        dest.writeInt(voteType);
        dest.writeInt(agreeCount);
        dest.writeInt(disagreeCount);
        dest.writeInt(myChoice);
        dest.writeInt(voteStatus);
    }

    public static final Creator<VoteInfoRespEntity> CREATOR = new Creator<VoteInfoRespEntity>() {
        @Override
        public VoteInfoRespEntity createFromParcel(Parcel in) {
            return new VoteInfoRespEntity(in);
        }

        @Override
        public VoteInfoRespEntity[] newArray(int size) {
            return new VoteInfoRespEntity[size];
        }
    };
}
