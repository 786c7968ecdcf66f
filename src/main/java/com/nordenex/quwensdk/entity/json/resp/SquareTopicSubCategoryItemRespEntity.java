/*
 * Holds one sub-category as a code string and a display name, filled by Gson from sub_class and
 * sub_class_name and carried inside category entries when those are parceled.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SquareTopicSubCategoryItemRespEntity implements Parcelable {
    @SerializedName("sub_class")
    private String subClass;
    @SerializedName("sub_class_name")
    private String subClassName;

    public String getSubClass() {
        return subClass;
    }

    public String getSubClassName() {
        return subClassName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values are strings, so a swapped read in the Parcel constructor would not fail; it
        // would silently exchange the code and the name.
        dest.writeString(this.subClass);
        dest.writeString(this.subClassName);
    }

    public SquareTopicSubCategoryItemRespEntity() {
    }

    protected SquareTopicSubCategoryItemRespEntity(Parcel in) {
        this.subClass = in.readString();
        this.subClassName = in.readString();
    }

    /**
     * The enclosing category's createTypedArrayList uses this to rebuild each element of its
     * sub-class list.
     */
    public static final Creator<SquareTopicSubCategoryItemRespEntity> CREATOR = new Creator<SquareTopicSubCategoryItemRespEntity>() {
        @Override
        public SquareTopicSubCategoryItemRespEntity createFromParcel(Parcel source) {
            return new SquareTopicSubCategoryItemRespEntity(source);
        }

        @Override
        public SquareTopicSubCategoryItemRespEntity[] newArray(int size) {
            return new SquareTopicSubCategoryItemRespEntity[size];
        }
    };
}
