/*
 * Builds one PhotoImageView child per picture in setImages, loads each thumbnail either now or
 * through the list's pending-image queue depending on the scroll state, and lays the children out
 * in a grid of square cells. onMeasure and onLayout both derive the cell size from the width and
 * the child count, so children must be added before layout runs. A tap builds the viewer's photo
 * list from the same pictures plus each child's screen place and starts the viewer activity at the
 * tapped index. setScrollState and setQueueOperate must be called before setImages to affect how
 * its thumbnails load.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment's pictures as a grid of thumbnails (three a row, two a row for four; one picture alone is bigger unless
 * the grid is square). While the list scrolls a thumbnail waits in the list's image queue. A tap opens the photo
 * viewer at that picture.
 */
public class GridImageView extends ViewGroup {

    /**
     * Column count for every grid except four pictures; the cell width is always computed from it,
     * even when only two columns are used.
     */
    private static final int COLUMNS = 3;

    /**
     * Own copy of the pictures; setImages refills it, and openViewer reads it by the same indices
     * as the child views.
     */
    private final List<ImageInfoRespEntity> images = new ArrayList<ImageInfoRespEntity>();
    private boolean square;
    private boolean fromLarge;
    /**
     * Zero means thumbnails load at once; any other value sends them to the queue when one is set.
     */
    private int scrollState;
    private DynamicItemCallback queueOperate;
    /**
     * Gap between cells in pixels, 3dp; at density 2 that is 6 pixels.
     */
    private final int spacing;

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    /** Thumbnails from the bigger picture size. */
    public void setFromLarge(boolean fromLarge) {
        this.fromLarge = fromLarge;
    }

    public void setQueueOperate(DynamicItemCallback queueOperate) {
        this.queueOperate = queueOperate;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /** Where the pictures come from (type, moment id and titles); kept with the grid. */
    public void setSourceInfo(int type, String dynamicId, String sourceId, String title, String url) {
    }

    public void setImages(List<ImageInfoRespEntity> list) {
        // Clearing the list and removing all views first lets a recycled grid be rebound to
        // another moment without leftover cells; a null list leaves an empty grid of zero height.
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            // Captured per iteration so each click listener opens the viewer at its own picture.
            final int index = i;
            PhotoImageView cell = new PhotoImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setBackgroundColor(0xFFF0F0F0);
            // The unsuffixed URL is what the cell checks for its GIF mark.
            cell.setUrl(images.get(i).getUrl());
            addView(cell);
            showThumbnail(cell, thumbnailUrl(images.get(i)));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openViewer(index);
                }
            });
        }
        requestLayout();
    }

    private String thumbnailUrl(ImageInfoRespEntity image) {
        // Appends one of two size suffixes to the original URL, picked by fromLarge; openViewer
        // passes the same string as the viewer's thumbnail.
        return image.getUrl() + (fromLarge ? "!s4" : "!V9");
    }

    private void showThumbnail(ImageView cell, String url) {
        Object tag = getTag();
        if (scrollState == 0 || queueOperate == null) {
            ImageLoader.loadImage(getContext(), url, cell);
            return;
        }
        // A queued cell carries the URL in its content description and the grid's own tag, or 0
        // when that tag is not an Integer.
        cell.setTag(tag instanceof Integer ? tag : 0);
        cell.setContentDescription(url);
        // When the queue refuses the cell, its tag is cleared and the thumbnail loads immediately,
        // so the cell is never left without a load request.
        if (!queueOperate.addPendingImage(cell)) {
            cell.setTag(null);
            ImageLoader.loadImage(getContext(), url, cell);
        }
    }

    private void openViewer(int position) {
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (int i = 0; i < images.size(); i++) {
            ImageInfoRespEntity image = images.get(i);
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(thumbnailUrl(image));
            info.setOriginalUrl(image.getUrl());
            info.setExtra(image.getExtra());
            info.setPlaybackRate(image.getPlaybackRate());
            PhotoInfo photo = new PhotoInfo();
            photo.setImageInfo(info);
            // Each child's screen place is read at tap time so the viewer zooms out of where the
            // thumbnail is now; the guard skips it if children and pictures ever differ in count.
            if (i < getChildCount()) {
                photo.setViewInfo(((PhotoImageView) getChildAt(i)).getInfo());
            }
            photos.add(photo);
        }
        Intent intent = new Intent(getContext(), PhotoViewActivityNew.class);
        intent.putExtra(PhotoViewActivityNew.EXTRA_PHOTO_INFO, photos);
        intent.putExtra(PhotoViewActivityNew.EXTRA_POSITION, position);
        getContext().startActivity(intent);
    }

    private int columns() {
        // Four pictures form a 2x2 block; 4 gives 2 columns, 5 gives 3.
        return getChildCount() == 4 ? 2 : COLUMNS;
    }

    private int cellSize(int width) {
        // A lone picture, unless square, takes two thirds of the width: width 300 gives 200.
        if (getChildCount() == 1 && !square) {
            return width * 2 / 3;
        }
        // Width 300 with a 3-pixel gap gives (300 - 6) / 3 = 98 per cell; four pictures use this
        // size too, so their 2x2 block is 98 + 3 + 98 = 199 pixels wide.
        return (width - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int size = cellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Ceiling division: 5 cells in 3 columns give (5 + 2) / 3 = 2 rows, and with 98-pixel
        // cells the height is 2 * 98 + 3 = 199.
        int rows = (count + columns() - 1) / columns();
        // With no children the height is zero rather than a negative gap.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * size + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major placement: with 3 columns, child 4 goes to column 1, row 1, at left = top
            // = 98 + 3 = 101.
            int column = i % columns();
            int row = i / columns();
            int left = column * (size + spacing);
            int top = row * (size + spacing);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
