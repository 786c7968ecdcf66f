/*
 * Holds one JSON payload of media, location, share and comment or reply fields, filled by Gson
 * through the @SerializedName keys, and carries it between Android components as a Parcelable.
 * writeToParcel writes the nineteen fields in a fixed order and the Parcel constructor reads them
 * back in that same order, so a field added or moved must change both places at the same position.
 * Only the media list, index and uid have getters; the other fields survive the parcel round trip
 * but are not readable from outside.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicWebRespEntity implements Parcelable {
    @SerializedName("media_url")
    private String mediaUrl;

    @SerializedName("media_list")
    private List<String> mediaList;

    @SerializedName("index")
    private int index;

    @SerializedName("uid")
    private int uid;
    @SerializedName("id")
    private int id;
    @SerializedName("address")
    private String address;
    @SerializedName("lat")
    private double lat;
    /**
     * Coordinates are doubles and travel through the parcel with writeDouble and readDouble; when
     * the JSON lacks lat or lng, they stay at 0.0.
     */
    @SerializedName("lng")
    private double lng;
    @SerializedName("moment_id")
    private int momentId;
    @SerializedName("share_pic")
    private String sharePic;
    @SerializedName("share_text")
    private String shareText;
    @SerializedName("target_user_id")
    private int targetUserId;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("comment_user_id")
    private int commentUserId;
    @SerializedName("comment_id")
    private int commentId;
    @SerializedName("reply_user_nickname")
    private String replyUserNickname;
    @SerializedName("moment_user_id")
    private int momentUserId;
    @SerializedName("moment_content")
    private String momentContent;
    @SerializedName("reply_user_id")
    private int replyUserId;

    public List<String> getMediaList() {
        return mediaList;
    }

    public int getIndex() {
        return index;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Gson builds instances through this no-arg constructor, so any key missing from the JSON
     * leaves its field at the Java default: null for the strings and the list, 0 for the ints and
     * 0.0 for the coordinates.
     */
    public DynamicWebRespEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mediaUrl);
        // writeStringList accepts a null list and the matching createStringArrayList returns null
        // again, so a response without media_list is still null after unparceling rather than
        // empty.
        dest.writeStringList(this.mediaList);
        dest.writeInt(this.index);
        dest.writeInt(this.uid);
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.momentId);
        dest.writeString(this.sharePic);
        dest.writeString(this.shareText);
        dest.writeInt(this.targetUserId);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.commentUserId);
        dest.writeInt(this.commentId);
        dest.writeString(this.replyUserNickname);
        dest.writeInt(this.momentUserId);
        dest.writeString(this.momentContent);
        dest.writeInt(this.replyUserId);
    }

    /**
     * Reads must follow writeToParcel exactly, because the parcel holds no field names. For
     * example, swapping the uid and id reads would silently exchange the two ints, and reading a
     * string where an int was written shifts every later field.
     */
    protected DynamicWebRespEntity(Parcel in) {
        this.mediaUrl = in.readString();
        this.mediaList = in.createStringArrayList();
        this.index = in.readInt();
        this.uid = in.readInt();
        this.id = in.readInt();
        this.address = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.momentId = in.readInt();
        this.sharePic = in.readString();
        this.shareText = in.readString();
        this.targetUserId = in.readInt();
        this.shareUrl = in.readString();
        this.commentUserId = in.readInt();
        this.commentId = in.readInt();
        this.replyUserNickname = in.readString();
        this.momentUserId = in.readInt();
        this.momentContent = in.readString();
        this.replyUserId = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it must stay
     * public, static and final under that name; newArray only allocates an array of the requested
     * size with null slots.
     */
    public static final Creator<DynamicWebRespEntity> CREATOR = new Creator<DynamicWebRespEntity>() {
        @Override
        public DynamicWebRespEntity createFromParcel(Parcel source) {
            return new DynamicWebRespEntity(source);
        }

        @Override
        public DynamicWebRespEntity[] newArray(int size) {
            return new DynamicWebRespEntity[size];
        }
    };
}
