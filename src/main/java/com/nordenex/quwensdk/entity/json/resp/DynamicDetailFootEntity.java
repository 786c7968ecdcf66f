/*
 * A recommended news item that Gson builds from the annotated keys and that passes between
 * components as a Parcelable. Every field is a String, written and read back in the same five-step
 * order: id, type, video flag, title, image URL.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended news item under a moment detail (recommend_list).
 */
public class DynamicDetailFootEntity implements Parcelable {

    /**
     * Kept as text, like type and videoFlag, exactly as the server sends it.
     */
    @SerializedName("news_id")
    private String newsId;
    @SerializedName("type")
    private String type;
    @SerializedName("video_flag")
    private String videoFlag;
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String imageUrl;

    public DynamicDetailFootEntity() {
    }

    /**
     * The order must match writeToParcel; swapping two reads would put, for example, the title
     * into type.
     */
    protected DynamicDetailFootEntity(Parcel in) {
        newsId = in.readString();
        type = in.readString();
        videoFlag = in.readString();
        title = in.readString();
        imageUrl = in.readString();
    }

    public String getNewsId() {
        return newsId;
    }

    public String getType() {
        return type;
    }

    public String getVideoFlag() {
        return videoFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(type);
        dest.writeString(videoFlag);
        dest.writeString(title);
        dest.writeString(imageUrl);
    }

    /**
     * The static field that Parcel looks up to rebuild this class.
     */
    public static final Creator<DynamicDetailFootEntity> CREATOR = new Creator<DynamicDetailFootEntity>() {
        @Override
        public DynamicDetailFootEntity createFromParcel(Parcel in) {
            return new DynamicDetailFootEntity(in);
        }

        @Override
        public DynamicDetailFootEntity[] newArray(int size) {
            return new DynamicDetailFootEntity[size];
        }
    };
}
