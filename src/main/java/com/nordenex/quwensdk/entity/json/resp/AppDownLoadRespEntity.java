/*
 * Holds a download response that Gson fills from the JSON keys in the SerializedName annotations:
 * a user, an apk flag, an open-method code and a link. Parcelable lets it be passed between
 * Android components, and the Parcel constructor reads fields in the same order writeToParcel
 * writes them.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nordenex.quwensdk.entity.beans.UserInfo;

public class AppDownLoadRespEntity implements Parcelable {

    @SerializedName("user")
    private UserInfo user;

    @SerializedName("is_apk")
    private int isApk;

    @SerializedName("open_method")
    private int openMethod; //打开方式

    @SerializedName("uri")
    private String uri; //链接地址

    public UserInfo getUser() {
        return user;
    }

    /**
     * True only when is_apk is exactly 1, so 0, 2 or a missing key (left at 0) all give false.
     */
    public boolean isApk() {
        return isApk == 1;
    }

    public int getIsApk() {
        return isApk;
    }

    public int getOpenMethod() {
        return openMethod;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written with Java serialization, and a null user is written as null.
        dest.writeSerializable(this.user);
        dest.writeInt(this.isApk);
        dest.writeInt(this.openMethod);
        dest.writeString(this.uri);
    }

    public AppDownLoadRespEntity() {
    }

    /**
     * If the read order here differs from writeToParcel, the ints and string are read from the
     * wrong slots.
     */
    protected AppDownLoadRespEntity(Parcel in) {
        this.user = (UserInfo) in.readSerializable();
        this.isApk = in.readInt();
        this.openMethod = in.readInt();
        this.uri = in.readString();
    }

    public static final Parcelable.Creator<AppDownLoadRespEntity> CREATOR = new Creator<AppDownLoadRespEntity>() {
        @Override
        public AppDownLoadRespEntity createFromParcel(Parcel source) {
            return new AppDownLoadRespEntity(source);
        }

        @Override
        public AppDownLoadRespEntity[] newArray(int size) {
            return new AppDownLoadRespEntity[size];
        }
    };
}
