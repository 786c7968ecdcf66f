/*
 * Holds one vote option: its id, the moment it belongs to, the option text and its tally. Gson
 * parses it, and it is parceled as an element of the enclosing vote's option list.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VoteListItemInfoRespEntity implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("moment_id")
    private int momentId;
    @SerializedName("option")
    private String option;
    @SerializedName("option_count")
    private int optionCount;

    public int getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public int getOptionCount() {
        return optionCount;
    }

    /**
     * The tally is the only field with a setter, so callers can change an option's count after
     * parsing. For example, changing it from 4 to 5 makes writeToParcel write 5, and the copy
     * rebuilt from that parcel reads 5.
     */
    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.momentId);
        dest.writeString(this.option);
        dest.writeInt(this.optionCount);
    }

    public VoteListItemInfoRespEntity() {
    }

    /**
     * Reads id, moment id, option text and count in writeToParcel's order; the enclosing list's
     * CREATOR calls this once for each element.
     */
    protected VoteListItemInfoRespEntity(Parcel in) {
        this.id = in.readInt();
        this.momentId = in.readInt();
        this.option = in.readString();
        this.optionCount = in.readInt();
    }

    public static final Creator<VoteListItemInfoRespEntity> CREATOR = new Creator<VoteListItemInfoRespEntity>() {
        @Override
        public VoteListItemInfoRespEntity createFromParcel(Parcel source) {
            return new VoteListItemInfoRespEntity(source);
        }

        @Override
        public VoteListItemInfoRespEntity[] newArray(int size) {
            return new VoteListItemInfoRespEntity[size];
        }
    };
}
