/*
 * Pairs an ImageInfo with a PhotoView.Info and carries both through a Parcel, as when
 * GridImageView puts a list of them in the viewer's Intent.
 */
package com.nordenex.quwensdk.ui.widgets.photoview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture handed to the photo viewer: what to load, and where its thumbnail sat on screen (the viewer zooms
 * from and back to that place).
 */
public class PhotoInfo implements Parcelable {

    private ImageInfo imageInfo;
    /**
     * Null until setViewInfo is called; a null is written and read back as null.
     */
    private PhotoView.Info originInfo;

    public PhotoInfo() {
    }

    protected PhotoInfo(Parcel in) {
        // Reads in the order writeToParcel writes, image first; changing one order without the
        // other corrupts both fields.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        originInfo = in.readParcelable(PhotoView.Info.class.getClassLoader());
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setViewInfo(PhotoView.Info info) {
        this.originInfo = info;
    }

    public PhotoView.Info getOriginInfo() {
        return originInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(originInfo, flags);
    }
}
