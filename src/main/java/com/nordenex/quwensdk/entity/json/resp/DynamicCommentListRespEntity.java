/*
 * One page of moment comments, which Gson parses from list and hasMore and the getters expose. The
 * object can also pass through an Android Parcel. The comment list is written as a typed list and
 * rebuilt with the item type's CREATOR, so each item must itself be Parcelable.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论列表返回实体类
 */
public class DynamicCommentListRespEntity implements Parcelable {
    @SerializedName("list")
    private List<DynamicCommentItemRespEntity> comments = new ArrayList<>();
    @SerializedName("hasMore")
    private int hasMore; //是否有更多

    public DynamicCommentListRespEntity() {
    }

    protected DynamicCommentListRespEntity(Parcel in) {
        // Reads in the same order as writeToParcel, list first and then the int flag; if a null
        // list was written, this yields null.
        this.comments = in.createTypedArrayList(DynamicCommentItemRespEntity.CREATOR);
        this.hasMore = in.readInt();
    }

    public List<DynamicCommentItemRespEntity> getComments() {
        return comments;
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
        dest.writeTypedList(this.comments);
        dest.writeInt(this.hasMore);
    }

    public static final Parcelable.Creator<DynamicCommentListRespEntity> CREATOR = new Creator<DynamicCommentListRespEntity>() {
        @Override
        public DynamicCommentListRespEntity createFromParcel(Parcel source) {
            return new DynamicCommentListRespEntity(source);
        }

        @Override
        public DynamicCommentListRespEntity[] newArray(int size) {
            return new DynamicCommentListRespEntity[size];
        }
    };
}
