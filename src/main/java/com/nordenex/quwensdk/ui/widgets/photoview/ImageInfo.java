package com.nordenex.quwensdk.ui.widgets.photoview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture for the photo viewer: the thumbnail shown first, the original URL (plus its suffix) loaded after,
 * and its width/height ratio (the server's "pr").
 */
public class ImageInfo implements Parcelable {

    private String thumbnailUrl;
    private String originalUrl;
    private String extra;
    private float playbackRate;

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        thumbnailUrl = in.readString();
        originalUrl = in.readString();
        extra = in.readString();
        playbackRate = in.readFloat();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /** The original picture's URL. */
    public String getUrl() {
        return originalUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** What is appended to the URL to fetch the original. */
    public String getUrlSuffix() {
        return extra == null ? "" : extra;
    }

    public void setPlaybackRate(float playbackRate) {
        this.playbackRate = playbackRate;
    }

    /** Width divided by height. */
    public float getAspectRatio() {
        return playbackRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnailUrl);
        dest.writeString(originalUrl);
        dest.writeString(extra);
        dest.writeFloat(playbackRate);
    }
}
