/*
 * Holds an image path and id that Gson parses from path and image_id, and can be passed through an
 * Android Parcel via CREATOR.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 动态头像实体类
 */
public class DynamicAvatarRespEntity implements Parcelable {
    @SerializedName("path")
    private String path;
    @SerializedName("image_id")
    private int imageId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Path is written before imageId, and the Parcel constructor reads them back in that same
        // order, so both sides must change together.
        dest.writeString(this.path);
        dest.writeInt(this.imageId);
    }

    public DynamicAvatarRespEntity() {
    }

    protected DynamicAvatarRespEntity(Parcel in) {
        this.path = in.readString();
        this.imageId = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparceling, and createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<DynamicAvatarRespEntity> CREATOR = new Creator<DynamicAvatarRespEntity>() {
        @Override
        public DynamicAvatarRespEntity createFromParcel(Parcel source) {
            return new DynamicAvatarRespEntity(source);
        }

        @Override
        public DynamicAvatarRespEntity[] newArray(int size) {
            return new DynamicAvatarRespEntity[size];
        }
    };
}
