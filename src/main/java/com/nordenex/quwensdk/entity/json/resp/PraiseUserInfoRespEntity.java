/*
 * Holds one user from a moment's praise list: a numeric id and a picture URL, read by Gson and
 * carried as a Parcelable.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user who praised a moment (praiseList).
 */
public class PraiseUserInfoRespEntity implements Parcelable {

    @SerializedName("user_id")
    private int userId;
    /**
     * Gson fills this from the JSON key user_pic. The Java name and the getter call it avatar, so
     * searches by the JSON name will not find it.
     */
    @SerializedName("user_pic")
    private String avatar;

    public PraiseUserInfoRespEntity() {
    }

    /**
     * Reads the int first and then the string, which mirrors writeToParcel. Both sides must change
     * together.
     */
    protected PraiseUserInfoRespEntity(Parcel in) {
        userId = in.readInt();
        avatar = in.readString();
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(avatar);
    }

    public static final Creator<PraiseUserInfoRespEntity> CREATOR = new Creator<PraiseUserInfoRespEntity>() {
        @Override
        public PraiseUserInfoRespEntity createFromParcel(Parcel in) {
            return new PraiseUserInfoRespEntity(in);
        }

        @Override
        public PraiseUserInfoRespEntity[] newArray(int size) {
            return new PraiseUserInfoRespEntity[size];
        }
    };
}
