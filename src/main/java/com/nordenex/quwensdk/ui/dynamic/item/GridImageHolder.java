/*
 * Wraps a single GridImageView, inflated as the root of its layout, as one feed row of images.
 * setItemInfo and setCallback store values that bindData later pushes into the grid along with the
 * entity's media list, so both must run before bindData; binding a non-null entity with no
 * callback set throws NullPointerException.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.GridImageView;
import com.nordenex.quwensdk.ui.widgets.VoteView;

public class GridImageHolder implements DynamicItemView {

    private GridImageView imageGrid;
    private OnClickListener clickListener;
    private int position;
    private int displayMode;
    private String timeText;
    private String authorText;
    private String sourceText;
    private DynamicItemCallback queueOperate;

    public GridImageHolder(Context context) {
        // The layout's root view must be a GridImageView or this cast throws ClassCastException.
        imageGrid = (GridImageView) LayoutInflater.from(context).inflate(R.layout.layout_grid_image, null);
    }

    @Override
    public void bindData(int position, DynamicListItemRespEntity entity) {
        // A null entity skips the whole bind, so the grid keeps the images and tag from its
        // previous bind.
        if(entity != null){
            this.position = position;
            imageGrid.setTag(position);
            imageGrid.setQueueOperate(queueOperate);
            imageGrid.setScrollState(queueOperate.getScrollState());
            imageGrid.setImages(entity.getMediaSerials());
            // The numeric id is passed to the grid as text, built by string concatenation.
            imageGrid.setSourceInfo(displayMode, "" + entity.getId(), timeText, authorText, sourceText);
        }
    }

    @Override
    public void fillMedia(FrameLayout parent, DynamicListItemRespEntity entity, int position) {

    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.queueOperate = callback;
    }

    @Override
    public void setItemClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVoteResultListener(VoteView.VoteResultListener listener) {
        // Do nothing
    }

    public void setItemActionListener(DynamicVoteListView.ItemActionListener listener) {
        // Do nothing
    }

    @Override
    public View getView() {
        return imageGrid;
    }

    /**
     * Values stored here reach the grid only on the next bindData call.
     */
    public void setItemInfo(int displayMode, String timeText, String authorText, String sourceText) {
        this.displayMode = displayMode;
        this.timeText = timeText;
        this.authorText = authorText;
        this.sourceText = sourceText;
    }

    /**
     * The operate callback is ignored; this row forwards no operate requests.
     */
    @Override
    public void setOperate(IDynamicOperate operateCallback) {
        // Do nothing
    }
}
