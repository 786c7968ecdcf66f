/*
 * Provides a feed row whose main view is a link list, plus a separate media area that the caller
 * supplies to fillMedia. bindData shows the entity's links and opens a tapped one through
 * LinkNavigator. fillMedia picks an image grid (1), a video card (2) or nothing, going by the
 * entity's vote media type, and each call builds a fresh child view and replaces the container's
 * children. setCallback, setItemClickListener and setItemInfo must be called before fillMedia,
 * since their values are copied into the new child at that point.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.GridImageView;
import com.nordenex.quwensdk.ui.widgets.LinkListView;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.utils.LinkNavigator;

import java.util.List;

public class MixedImageHolder implements DynamicItemView {

    private final Context context;
    private OnClickListener clickListener;
    private int position;
    private int displayMode;
    private DynamicItemCallback queueOperate;
    private String timeText;
    private String authorText;
    private String sourceText;

    private LinkListView linkView;
    private GridImageView imageGrid;
    private VideoItemHolder cardHolder;

    public MixedImageHolder(Context context) {
        this.context = context;
        linkView = new LinkListView(context, null);
    }

    @Override
    public View getView() {
        return linkView;
    }

    @Override
    public void bindData(int position, final DynamicListItemRespEntity entity) {
        linkView.setLinks(entity.getLinkInfo());
        this.position = position;

        linkView.setLinkClickListener(new LinkListView.LinkClickListener() {
            @Override
            public void onLinkClick(LinkInfoRespEntity linkInfo) {
                // The constructor's context must be a FragmentActivity, or this cast throws
                // ClassCastException when a link is tapped.
                LinkNavigator.open((FragmentActivity) context, linkInfo, entity);
            }
        });
    }

    @Override
    public void fillMedia(FrameLayout voteContent, DynamicListItemRespEntity entity, int position) {
        int voteMediaType = entity.getVoteMediaType();
        // 1: image grid, 2: video card
        if (1 == voteMediaType) {
            voteContent.setVisibility(View.VISIBLE);

            // A new grid is inflated on every call and replaces the previous one both in the
            // container and in the imageGrid field.
            imageGrid = (GridImageView) LayoutInflater.from(context).inflate(R.layout.layout_grid_image, null);
            voteContent.removeAllViews();
            voteContent.addView(imageGrid);

            List<ImageInfoRespEntity> images = entity.getMediaSerials();

            if (entity != null) {

                // An empty media list keeps the container visible but gives it 0 by 0 LinearLayout
                // params, so it takes no space.
                if (images.size() == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                    voteContent.setLayoutParams(params);

                } else {

                    // Otherwise the container spans the parent's width, wraps its height and gets
                    // the bdp_10 dimension as its bottom margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bdp_10);
                    voteContent.setLayoutParams(params);

                    // The grid is marked square before the tag, queue, scroll state, images and
                    // source info are applied.
                    imageGrid.setSquare(true);

                    imageGrid.setTag(position);
                    imageGrid.setQueueOperate(queueOperate);
                    imageGrid.setScrollState(queueOperate.getScrollState());
                    imageGrid.setImages(entity.getMediaSerials());
                    imageGrid.setSourceInfo(displayMode, "" + entity.getId(), timeText, authorText, sourceText);
                }

            }

        } else if (2 == voteMediaType) {
            voteContent.setVisibility(View.VISIBLE);
            voteContent.removeAllViews();

            // A new VideoItemHolder is made for each call and gets the callback and click listener
            // held at this moment; its view is added before bindData fills it.
            cardHolder = new VideoItemHolder(context);
            cardHolder.setCallback(queueOperate);
            cardHolder.setItemClickListener(clickListener);

            voteContent.addView(cardHolder.getView());
            cardHolder.bindData(position, entity);

        } else {
            // Any other media type value hides the container.
            voteContent.setVisibility(View.GONE);
        }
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

    /**
     * These values are read only by the grid branch of fillMedia.
     */
    public void setItemInfo(int displayMode, String timeText, String authorText, String sourceText) {
        this.displayMode = displayMode;
        this.timeText = timeText;
        this.authorText = authorText;
        this.sourceText = sourceText;
    }

    @Override
    public void setOperate(IDynamicOperate operateCallback) {
        // Do nothing
    }
}
