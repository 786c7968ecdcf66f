/*
 * Detail response that extends ApiResult and wraps one moment item, which Gson parses from the
 * list key. Parceling writes and reads only that item, so the fields ApiResult holds are not
 * carried through a Parcel.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nordenex.base.model.ApiResult;

/**
 * 动态详情返回实体类
 */
public class DynamicDetailRespEntity extends ApiResult implements Parcelable {
    @SerializedName("list")
    private DynamicListItemRespEntity list; //详情数据

    public DynamicListItemRespEntity getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.list, flags);
    }

    public DynamicDetailRespEntity() {
    }

    protected DynamicDetailRespEntity(Parcel in) {
        // The item class's own class loader is passed so that the nested Parcelable's class can be
        // resolved while reading.
        this.list = in.readParcelable(DynamicListItemRespEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<DynamicDetailRespEntity> CREATOR = new Creator<DynamicDetailRespEntity>() {
        @Override
        public DynamicDetailRespEntity createFromParcel(Parcel source) {
            return new DynamicDetailRespEntity(source);
        }

        @Override
        public DynamicDetailRespEntity[] newArray(int size) {
            return new DynamicDetailRespEntity[size];
        }
    };
}
