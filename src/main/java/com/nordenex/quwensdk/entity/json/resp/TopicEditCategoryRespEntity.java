/*
 * Carries the data for editing a category selection: the categories in the custom list, those not
 * in it, and an int limit. Gson fills it from JSON, and it is passed on as a Parcelable. It
 * declares no getters.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicEditCategoryRespEntity implements Parcelable {
    @SerializedName("custom_category_list")
    private List<SquareTopicCategoryItemRespEntity> customCategoryList;
    @SerializedName("no_custom_list")
    private List<SquareTopicCategoryItemRespEntity> noCustomList;
    @SerializedName("category_limit")
    private int categoryLimit;

    public TopicEditCategoryRespEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists hold the same element type, so swapping their order here or in the Parcel
        // constructor would not fail; it would silently exchange the custom and non-custom lists.
        dest.writeTypedList(customCategoryList);
        dest.writeTypedList(noCustomList);
        dest.writeInt(categoryLimit);
    }

    protected TopicEditCategoryRespEntity(Parcel in) {
        customCategoryList = in.createTypedArrayList(SquareTopicCategoryItemRespEntity.CREATOR);
        noCustomList = in.createTypedArrayList(SquareTopicCategoryItemRespEntity.CREATOR);
        categoryLimit = in.readInt();
    }

    public static final Creator<TopicEditCategoryRespEntity> CREATOR = new Creator<TopicEditCategoryRespEntity>() {
        @Override
        public TopicEditCategoryRespEntity createFromParcel(Parcel source) {
            return new TopicEditCategoryRespEntity(source);
        }

        @Override
        public TopicEditCategoryRespEntity[] newArray(int size) {
            return new TopicEditCategoryRespEntity[size];
        }
    };
}
