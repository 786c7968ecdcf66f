/*
 * Holds the four counters of a moment, which Gson reads from the praise, comment, share and view
 * keys. They travel as a Parcelable of four ints. The entity exposes getters only, so a parsed
 * instance keeps the server's numbers unless it is parsed again.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A moment's counters (momentAddon).
 */
public class MomentAddonRespEntity implements Parcelable {

    @SerializedName("praise_count")
    private int praiseCount;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("share_count")
    private int shareCount;
    /**
     * Every counter is a primitive int, so a key missing from the JSON leaves it at 0, because
     * Gson leaves absent fields at their Java default.
     */
    @SerializedName("view_count")
    private int viewCount;

    public MomentAddonRespEntity() {
    }

    /**
     * Reads the counters in the order writeToParcel writes them: praise, comment, share, view.
     * Reordering either side alone mixes up the counts.
     */
    protected MomentAddonRespEntity(Parcel in) {
        praiseCount = in.readInt();
        commentCount = in.readInt();
        shareCount = in.readInt();
        viewCount = in.readInt();
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(praiseCount);
        dest.writeInt(commentCount);
        dest.writeInt(shareCount);
        dest.writeInt(viewCount);
    }

    public static final Creator<MomentAddonRespEntity> CREATOR = new Creator<MomentAddonRespEntity>() {
        @Override
        public MomentAddonRespEntity createFromParcel(Parcel in) {
            return new MomentAddonRespEntity(in);
        }

        @Override
        public MomentAddonRespEntity[] newArray(int size) {
            return new MomentAddonRespEntity[size];
        }
    };
}
