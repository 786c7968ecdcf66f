/*
 * A forwarded topic that Gson fills from the annotated keys and that travels between components as
 * a Parcelable. The id goes through the Parcel as an int and the three texts as strings, in one
 * fixed order shared by the constructor and writeToParcel.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A topic forwarded in a moment (forward_topic).
 */
public class DynamicTransitTopicRespEntity implements Parcelable {

    /**
     * Numeric, so a missing topic_id reads as 0 rather than null.
     */
    @SerializedName("topic_id")
    private int topicId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    public DynamicTransitTopicRespEntity() {
    }

    /**
     * readInt comes first because writeToParcel writes topicId first; the other fields follow in
     * the order they are declared.
     */
    protected DynamicTransitTopicRespEntity(Parcel in) {
        topicId = in.readInt();
        icon = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public int getTopicId() {
        return topicId;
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
        dest.writeInt(topicId);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<DynamicTransitTopicRespEntity> CREATOR = new Creator<DynamicTransitTopicRespEntity>() {
        @Override
        public DynamicTransitTopicRespEntity createFromParcel(Parcel in) {
            return new DynamicTransitTopicRespEntity(in);
        }

        @Override
        public DynamicTransitTopicRespEntity[] newArray(int size) {
            return new DynamicTransitTopicRespEntity[size];
        }
    };
}
