/*
 * A comment record that Gson fills from the keys in its annotations and that passes between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR connects the two, so a new field must go into both
 * methods at the same position. Keys absent from the JSON leave ints at 0 and strings null.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a moment (lists commentList, noticeList, list).
 */
public class DynamicCommentItemRespEntity implements Parcelable {

    @SerializedName("comment_id")
    private int commentId;
    @SerializedName("moment_id")
    private int momentId;
    @SerializedName("user_id")
    private int userId;
    /**
     * The Java names differ from the JSON keys: userName holds user_nickname, avatar holds
     * user_pic and time holds create_time.
     */
    @SerializedName("user_nickname")
    private String userName;
    @SerializedName("user_pic")
    private String avatar;
    @SerializedName("sex")
    private int sex;
    @SerializedName("age")
    private int age;
    @SerializedName("create_time")
    private String time;
    @SerializedName("content")
    private String content;
    /**
     * The user this comment answers; that user's nickname is in the next field.
     */
    @SerializedName("reply_user_id")
    private int replyUserId;
    @SerializedName("reply_user_nickname")
    private String replyUserName;

    /**
     * No-argument constructor for Gson and for callers building an empty entity.
     */
    public DynamicCommentItemRespEntity() {
    }

    /**
     * The reads must mirror writeToParcel one for one; a mismatch shifts every later value into
     * the wrong field.
     */
    protected DynamicCommentItemRespEntity(Parcel in) {
        commentId = in.readInt();
        momentId = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        age = in.readInt();
        time = in.readString();
        content = in.readString();
        replyUserId = in.readInt();
        replyUserName = in.readString();
    }

    public int getCommentId() {
        return commentId;
    }

    public int getMomentId() {
        return momentId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset text fields round-trip as null.
        dest.writeInt(commentId);
        dest.writeInt(momentId);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeInt(replyUserId);
        dest.writeString(replyUserName);
    }

    public static final Creator<DynamicCommentItemRespEntity> CREATOR = new Creator<DynamicCommentItemRespEntity>() {
        @Override
        public DynamicCommentItemRespEntity createFromParcel(Parcel in) {
            return new DynamicCommentItemRespEntity(in);
        }

        @Override
        public DynamicCommentItemRespEntity[] newArray(int size) {
            return new DynamicCommentItemRespEntity[size];
        }
    };
}
