/*
 * Holds a moment's link card: Gson fills it from the JSON keys in the annotations, and Android
 * passes it between components as a Parcelable. A Parcel holds no field names, so the Parcel
 * constructor must read url, title, iconUrl and mediaType in the same order that writeToParcel
 * writes them.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A link card of a moment (linkInfo); media type 3 video, 4 music.
 */
public class LinkInfoRespEntity implements Parcelable {

    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("media_type")
    private int mediaType;

    public LinkInfoRespEntity() {
    }

    /**
     * Reads the three strings, then the int. If this order stops matching writeToParcel, fields
     * get swapped or misread.
     */
    protected LinkInfoRespEntity(Parcel in) {
        url = in.readString();
        title = in.readString();
        iconUrl = in.readString();
        mediaType = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeInt(mediaType);
    }

    /**
     * Android finds this static field by name when it rebuilds an instance from a Parcel. newArray
     * supplies typed arrays for lists of these objects.
     */
    public static final Creator<LinkInfoRespEntity> CREATOR = new Creator<LinkInfoRespEntity>() {
        @Override
        public LinkInfoRespEntity createFromParcel(Parcel in) {
            return new LinkInfoRespEntity(in);
        }

        @Override
        public LinkInfoRespEntity[] newArray(int size) {
            return new LinkInfoRespEntity[size];
        }
    };
}
