/*
 * Represents one topic category: a tag class, a display name and its sub-categories. Gson fills it
 * from JSON, and it is parceled field by field with the sub-category list nested last. Equality
 * depends on the tag class alone, so two instances with the same tagClass count as the same
 * category whatever their names or sub-lists hold.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SquareTopicCategoryItemRespEntity implements Parcelable {
    @SerializedName("tag_class")
    private String tagClass;
    @SerializedName("name")
    private String name;
    @SerializedName("sub_class_list")
    private List<SquareTopicSubCategoryItemRespEntity> subClassList;

    public List<SquareTopicSubCategoryItemRespEntity> getSubClassList() {
        return subClassList;
    }

    /**
     * Compares tagClass through TextUtils.equals, which also treats two null tag classes as equal,
     * and returns false for a null argument. Name and subClassList play no part, so List.contains,
     * indexOf or remove on category lists find an entry by its tag class only.
     */
    @Override
    public boolean equals(Object obj) {
        SquareTopicCategoryItemRespEntity compareObj=(SquareTopicCategoryItemRespEntity)obj;
        if(compareObj==null){
            return false;
        }
        return TextUtils.equals(tagClass,compareObj.getTagClass());
    }

    public String getTagClass() {
        return tagClass;
    }

    public void setTagClass(String tagClass) {
        this.tagClass = tagClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SquareTopicCategoryItemRespEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tagClass);
        dest.writeString(this.name);
        // The sub-categories are written through their own writeToParcel and read back with their
        // CREATOR, after the two strings. The constructor must therefore read tagClass, then name,
        // then the list.
        dest.writeTypedList(this.subClassList);
    }

    protected SquareTopicCategoryItemRespEntity(Parcel in) {
        this.tagClass = in.readString();
        this.name = in.readString();
        this.subClassList = in.createTypedArrayList(SquareTopicSubCategoryItemRespEntity.CREATOR);
    }

    public static final Creator<SquareTopicCategoryItemRespEntity> CREATOR = new Creator<SquareTopicCategoryItemRespEntity>() {
        @Override
        public SquareTopicCategoryItemRespEntity createFromParcel(Parcel source) {
            return new SquareTopicCategoryItemRespEntity(source);
        }

        @Override
        public SquareTopicCategoryItemRespEntity[] newArray(int size) {
            return new SquareTopicCategoryItemRespEntity[size];
        }
    };


}
