/*
 * Long-text document for a moment, which Gson parses from long_text and video_serial, with
 * video_serial holding a list of ImageInfoRespEntity items. Getters expose both fields, and
 * CREATOR with writeToParcel move them through an Android Parcel.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 动态文档返回实体类
 */
public class DynamicDocumentRespEntity implements Parcelable {
    @SerializedName("long_text")
    private String longText; //长文本
    @SerializedName("video_serial")
    private ArrayList<ImageInfoRespEntity> videoSerial = new ArrayList<>(); //图片集

    public DynamicDocumentRespEntity() {
    }

    protected DynamicDocumentRespEntity(Parcel in) {
        this.longText = in.readString();
        // Reads in the same order that writeToParcel writes, string first and then the typed list
        // rebuilt with the item CREATOR.
        this.videoSerial = in.createTypedArrayList(ImageInfoRespEntity.CREATOR);
    }

    public String getLongText() {
        return longText;
    }

    public ArrayList<ImageInfoRespEntity> getVideoSerial() {
        return videoSerial;
    }

    public static final Creator<DynamicDocumentRespEntity> CREATOR = new Creator<DynamicDocumentRespEntity>() {
        @Override
        public DynamicDocumentRespEntity createFromParcel(Parcel source) {
            return new DynamicDocumentRespEntity(source);
        }

        @Override
        public DynamicDocumentRespEntity[] newArray(int size) {
            return new DynamicDocumentRespEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.longText);
        dest.writeTypedList(this.videoSerial);
    }
}
