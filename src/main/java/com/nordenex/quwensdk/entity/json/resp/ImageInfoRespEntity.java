/*
 * Describes one media item given under short JSON keys (rate, size, URL, extra text, cover URL and
 * duration) and passes it between Android components as a Parcelable, writing and reading its six
 * fields in one matching order.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageInfoRespEntity implements Parcelable {
    @SerializedName("pr")
    private float playbackRate;
    @SerializedName("s")
    private int size;
    @SerializedName("u")
    private String url;
    @SerializedName("x")
    private String extra;
    @SerializedName("cu")
    private String coverUrl;
    /**
     * The duration is kept as the string the JSON gives; nothing here parses it into a number.
     */
    @SerializedName("dur")
    private String duration;

    /**
     * Gson creates instances through this constructor, so when the pr or x key is absent the item
     * keeps a playback rate of 1 and an empty extra string instead of 0 and null. Items rebuilt
     * from a Parcel take whatever values were written.
     */
    public ImageInfoRespEntity() {
        playbackRate=1f;
        extra="";
    }

    protected ImageInfoRespEntity(Parcel in) {
        playbackRate = in.readFloat();
        size = in.readInt();
        url = in.readString();
        extra = in.readString();
        coverUrl = in.readString();
        duration = in.readString();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(playbackRate);
        dest.writeInt(size);
        dest.writeString(url);
        dest.writeString(extra);
        dest.writeString(coverUrl);
        dest.writeString(duration);
    }

    public static final Creator<ImageInfoRespEntity> CREATOR = new Creator<ImageInfoRespEntity>() {
        @Override
        public ImageInfoRespEntity createFromParcel(Parcel source) {
            return new ImageInfoRespEntity(source);
        }

        @Override
        public ImageInfoRespEntity[] newArray(int size) {
            return new ImageInfoRespEntity[size];
        }
    };
}
