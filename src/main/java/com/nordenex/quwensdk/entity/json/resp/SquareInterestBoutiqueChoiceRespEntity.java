/*
 * Wraps one list response: a category list, a list of dynamic items and an int more-pages value,
 * filled by Gson and parceled through the nested entities' own CREATORs.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SquareInterestBoutiqueChoiceRespEntity implements Parcelable {
    @SerializedName("custom_category_list")
    private List<SquareTopicCategoryItemRespEntity> customCategoryList;
    @SerializedName("list")
    private List<DynamicListItemRespEntity> itemList;
    /**
     * Kept as the int the JSON sends rather than a boolean, so callers must compare it as a
     * number.
     */
    @SerializedName("hasMore")
    private int hasMore;

    public List<SquareTopicCategoryItemRespEntity> getCustomCategoryList() {
        return customCategoryList;
    }

    public List<DynamicListItemRespEntity> getItemList() {
        return itemList;
    }
    public int getHasMore() {
        return hasMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through that element's writeToParcel, and
        // createTypedArrayList in the Parcel constructor rebuilds it with the matching CREATOR. A
        // null list is written as a null marker and comes back as null.
        dest.writeTypedList(customCategoryList);
        dest.writeTypedList(itemList);
        dest.writeInt(hasMore);
    }

    public SquareInterestBoutiqueChoiceRespEntity() {
    }

    /**
     * The lists are read back in write order, categories first and then items; reading them the
     * other way round would hand category bytes to the item CREATOR.
     */
    protected SquareInterestBoutiqueChoiceRespEntity(Parcel in) {
        customCategoryList = in.createTypedArrayList(SquareTopicCategoryItemRespEntity.CREATOR);
        itemList = in.createTypedArrayList(DynamicListItemRespEntity.CREATOR);
        hasMore = in.readInt();
    }

    public static final Creator<SquareInterestBoutiqueChoiceRespEntity> CREATOR = new Creator<SquareInterestBoutiqueChoiceRespEntity>() {
        @Override
        public SquareInterestBoutiqueChoiceRespEntity createFromParcel(Parcel source) {
            return new SquareInterestBoutiqueChoiceRespEntity(source);
        }

        @Override
        public SquareInterestBoutiqueChoiceRespEntity[] newArray(int size) {
            return new SquareInterestBoutiqueChoiceRespEntity[size];
        }
    };
}
