/*
 * Describes a vote tied to a moment: its maximum and counts, the chosen options as strings,
 * per-option entries with their own tallies, and an animation flag. Gson fills it from JSON, and
 * setters let the caller update counts, choices and the flag in place. The whole object, nested
 * option entries included, travels as a Parcelable whose write and read orders must stay aligned.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VoteListInfoRespEntity implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("moment_id")
    private int momentId;
    @SerializedName("maximum")
    private int maximum;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("voteDone")
    private int voteDone;
    @SerializedName("count")
    private int count;
    @SerializedName("chooseOptions")
    private List<String> chooseOptions;
    @SerializedName("listVoteOptions")
    private List<VoteListItemInfoRespEntity> listVoteOptions;
    /**
     * Mapped from the JSON key isAnimation, can be changed through the setter after parsing, and
     * is parceled as one byte.
     */
    @SerializedName("isAnimation")
    private boolean animation;

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Both lists start empty, so their getters return a list rather than null when the JSON omits
     * chooseOptions or listVoteOptions. A key that is present with the value null still sets the
     * field to null through Gson.
     */
    public VoteListInfoRespEntity() {
        chooseOptions = new ArrayList<>();
        listVoteOptions = new ArrayList<>();
    }

    public int getMaximum() {
        return maximum;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getVoteDone() {
        return voteDone;
    }

    public void setVoteDone(int voteDone) {
        this.voteDone = voteDone;
    }

    public List<String> getChooseOptions() {
        return chooseOptions;
    }

    public void setChooseOptions(List<String> chooseOptions) {
        this.chooseOptions = chooseOptions;
    }

    public List<VoteListItemInfoRespEntity> getListVoteOptions() {
        return listVoteOptions;
    }

    public void setListVoteOptions(List<VoteListItemInfoRespEntity> listVoteOptions) {
        this.listVoteOptions = listVoteOptions;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.momentId);
        dest.writeInt(this.maximum);
        dest.writeInt(this.voteCount);
        dest.writeInt(this.voteDone);
        // The string list comes first and the typed option entries second; the Parcel constructor
        // must call createStringArrayList and createTypedArrayList in this same sequence, since
        // each reads the length its matching write stored.
        dest.writeStringList(this.chooseOptions);
        dest.writeTypedList(this.listVoteOptions);
        dest.writeInt(this.count);
        // The flag is stored as byte 1 for true and 0 for false; the read side turns any non-zero
        // byte back into true.
        dest.writeByte(this.animation ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the nine values in writeToParcel's order. The count int comes after the two lists, not
     * beside the other ints.
     */
    protected VoteListInfoRespEntity(Parcel in) {
        this.id = in.readInt();
        this.momentId = in.readInt();
        this.maximum = in.readInt();
        this.voteCount = in.readInt();
        this.voteDone = in.readInt();
        this.chooseOptions = in.createStringArrayList();
        this.listVoteOptions = in.createTypedArrayList(VoteListItemInfoRespEntity.CREATOR);
        this.count = in.readInt();
        this.animation = in.readByte() != 0;
    }

    public static final Creator<VoteListInfoRespEntity> CREATOR = new Creator<VoteListInfoRespEntity>() {
        @Override
        public VoteListInfoRespEntity createFromParcel(Parcel source) {
            return new VoteListInfoRespEntity(source);
        }

        @Override
        public VoteListInfoRespEntity[] newArray(int size) {
            return new VoteListInfoRespEntity[size];
        }
    };
}
