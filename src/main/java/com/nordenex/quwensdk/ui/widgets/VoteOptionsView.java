/*
 * setupData rebuilds the two thumbnail views and a matching photo list from the moment, or hides
 * the view when the moment is not an image vote with at least two pictures. getPhotoViewList fills
 * each photo's screen place from the child at the same index at call time, so it reflects where
 * the thumbnails are when the viewer is opened.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The two sides of an image vote (vote type 2) side by side: the moment's first two pictures. Their photo list
 * (with each picture's place on screen) is what the photo viewer opens with.
 */
public class VoteOptionsView extends LinearLayout {

    private final ArrayList<PhotoInfo> photoViewList = new ArrayList<PhotoInfo>();

    public VoteOptionsView(Context context) {
        this(context, null);
    }

    public VoteOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupData(DynamicListItemRespEntity entity) {
        removeAllViews();
        photoViewList.clear();
        List<ImageInfoRespEntity> images = entity.getMediaSerials();
        // Pictures past the second are ignored; fewer than two, a null list, no vote info or
        // another vote type hide the view.
        if (entity.getVoteInfo() == null || entity.getVoteInfo().getVoteType() != 2 || images == null || images.size() < 2) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Each side's height is half of the screen width less 48dp: 1080 pixels at density 3 gives
        // (1080 - 144) / 2 = 468.
        int size = (getResources().getDisplayMetrics().widthPixels - (int) (48 * getResources().getDisplayMetrics().density)) / 2;
        for (int i = 0; i < 2; i++) {
            ImageInfoRespEntity image = images.get(i);
            PhotoImageView view = new PhotoImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setUrl(image.getUrl());
            // Zero width with weight 1 splits the row equally between the two sides.
            LayoutParams params = new LayoutParams(0, size, 1);
            if (i == 0) {
                params.rightMargin = (int) (8 * getResources().getDisplayMetrics().density);
            }
            addView(view, params);
            ImageLoader.loadImage(getContext(), image.getUrl() + "!V9", view);

            ImageInfo info = new ImageInfo();
            // Matches the URL loaded into the view above.
            info.setThumbnailUrl(image.getUrl() + "!V9");
            info.setOriginalUrl(image.getUrl());
            info.setExtra(image.getExtra());
            info.setPlaybackRate(image.getPlaybackRate());
            PhotoInfo photo = new PhotoInfo();
            photo.setImageInfo(info);
            photoViewList.add(photo);
        }
    }

    /**
     * Returns the held list itself, not a copy, updated in place on each call.
     */
    public ArrayList<PhotoInfo> getPhotoViewList() {
        for (int i = 0; i < photoViewList.size() && i < getChildCount(); i++) {
            photoViewList.get(i).setViewInfo(((PhotoImageView) getChildAt(i)).getInfo());
        }
        return photoViewList;
    }
}
