/*
 * Carries no fields. Gson builds an empty instance whatever the JSON object holds, and the Parcel
 * form writes and reads nothing, so a round trip only keeps the fact that the object exists.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A moment author's extra data (usersExt).
 */
public class UserExtRespEntity implements Parcelable {


    public UserExtRespEntity() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. A field added later must be written
     * there and read here in the same order.
     */
    protected UserExtRespEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<UserExtRespEntity> CREATOR = new Creator<UserExtRespEntity>() {
        @Override
        public UserExtRespEntity createFromParcel(Parcel in) {
            return new UserExtRespEntity(in);
        }

        @Override
        public UserExtRespEntity[] newArray(int size) {
            return new UserExtRespEntity[size];
        }
    };
}
