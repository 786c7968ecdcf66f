/*
 * A forwarded meet that Gson reads from the annotated keys and that passes between components as a
 * Parcelable. Its four String fields are written and read in the same order, meetId first, so the
 * constructor and writeToParcel must change together.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A meet forwarded in a moment (forward_meet).
 */
public class DynamicTransitMeetRespEntity implements Parcelable {

    /**
     * A String here, whereas the forwarded-topic entity keeps its id as an int.
     */
    @SerializedName("meet_id")
    private String meetId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    public DynamicTransitMeetRespEntity() {
    }

    /**
     * Reads in writeToParcel's order; absent JSON keys arrive as null and round-trip as null.
     */
    protected DynamicTransitMeetRespEntity(Parcel in) {
        meetId = in.readString();
        icon = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public String getMeetId() {
        return meetId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetId);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<DynamicTransitMeetRespEntity> CREATOR = new Creator<DynamicTransitMeetRespEntity>() {
        @Override
        public DynamicTransitMeetRespEntity createFromParcel(Parcel in) {
            return new DynamicTransitMeetRespEntity(in);
        }

        @Override
        public DynamicTransitMeetRespEntity[] newArray(int size) {
            return new DynamicTransitMeetRespEntity[size];
        }
    };
}
