/*
 * Wraps a DynamicVoteListView for one feed entry. bindData hands the entry to the vote list and
 * registers this object to receive its vote results, which are forwarded to the listener from
 * setItemActionListener. fillMedia fills a given FrameLayout by the entry's vote media type: 1
 * builds an image tile that loads at once or defers while scrolling and opens PhotoViewActivityNew
 * on tap, 2 delegates to a new VideoItemHolder, and any other value hides the layout. setCallback,
 * and for video setItemClickListener, must be called before fillMedia.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView.ItemActionListener;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicItemView implements com.nordenex.quwensdk.ui.impl.DynamicItemView, DynamicVoteListView.ItemActionListener {

    private final Context context;
    /**
     * Holds at most one PhotoInfo, rebuilt on each image fill, and is passed whole to the photo
     * viewer.
     */
    ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
    private DynamicVoteListView voteListView;
    private PhotoImageView photoView;
    private VideoItemHolder voteItemHolder;
    private View.OnClickListener clickListener;
    private int type;
    private String url;
    private String shareUrl;
    private String coverUrl;
    private ItemActionListener voteResultCallback;
    private DynamicItemCallback operateCallback;
    private int position;

    public DynamicItemView(Context context) {
        this.context = context;
        voteListView = new DynamicVoteListView(context);
    }

    @Override
    public View getView() {
        return voteListView;
    }

    @Override
    public void bindData(int position, final DynamicListItemRespEntity entity) {
        this.position = position;
        voteListView.bindData(position, entity, false);
        // Registered after binding, so vote results from this list reach onVoteResult.
        voteListView.setVoteListResultCallBack(this);

    }

    @Override
    public void fillMedia(FrameLayout layout, final DynamicListItemRespEntity entity, final int i) {
        if (Helper.isNull(entity)) {
            return;
        }
        int voteMediaType = entity.getVoteMediaType();
        if (1 == voteMediaType) {//图片
            layout.setVisibility(View.VISIBLE);
            photoView = new PhotoImageView(context);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setTag(i);
            // The tile is half of the screen width after subtracting 48dp. For example, 1080 px
            // wide at density 3 gives (1080 - 144) / 2 = 468 px tall, while the width matches the
            // parent.
            int itemSize = (context.getResources().getDisplayMetrics().widthPixels - (int) (48 * context.getResources().getDisplayMetrics().density)) / 2;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemSize);
            // Old children are removed first so that a recycled layout shows only this entry's
            // media.
            layout.removeAllViews();
            layout.addView(photoView, layoutParams);
            if (null != entity.getMediaSerials() && entity.getMediaSerials().size() != 0) {
                final PhotoInfo photoInfo = new PhotoInfo();
                ImageInfo imageInfo = new ImageInfo();
                // Only the first media item is used. The thumbnail URL is the media URL with the
                // suffix appended, and the original URL is the plain one.
                imageInfo.setThumbnailUrl(entity.getMediaSerials().get(0).getUrl() + "!V9");
                imageInfo.setOriginalUrl(entity.getMediaSerials().get(0).getUrl());
                imageInfo.setExtra(entity.getMediaSerials().get(0).getExtra());
                imageInfo.setPlaybackRate(entity.getMediaSerials().get(0).getPlaybackRate());
                photoInfo.setImageInfo(imageInfo);


                photoView.setUrl(entity.getMediaSerials().get(0).getUrl());
                // A flat color fills the view until the image arrives or a deferred load runs.
                photoView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f0f0f0)));

                // operateCallback must already be set, or this throws. Scroll state 0 loads now
                // and clears the tag. Otherwise the tag keeps the position and the content
                // description keeps the thumbnail URL, so the queued view can be loaded later. If
                // addPendingImage refuses it, the image loads immediately.
                if (operateCallback.getScrollState() == 0) {
                    photoView.setTag(null);
                    ImageLoader.loadImage(context, entity.getMediaSerials().get(0).getUrl() + "!V9", photoView);
                } else {
                    photoView.setTag(i);
                    photoView.setContentDescription(entity.getMediaSerials().get(0).getUrl() + "!V9");
                    if (!operateCallback.addPendingImage(photoView)) {
                        photoView.setTag(null);
                        ImageLoader.loadImage(context, entity.getMediaSerials().get(0).getUrl() + "!V9", photoView);
                    }
                }

                this.photoInfos.clear();
                this.photoInfos.add(photoInfo);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isGifUrl(entity.getMediaSerials().get(0).getUrl())) {
                            //GIF 与普通图片一样打开
                        }
                        // View info is captured at click time, so the viewer gets the tile's
                        // current on-screen state.
                        photoInfo.setViewInfo(photoView.getInfo());
                        Intent intent = new Intent(context, PhotoViewActivityNew.class);
                        intent.putExtra("extra_photo_info", photoInfos);
                        intent.putExtra("extra_position", 0);
                        context.startActivity(intent);
                        // Clicks are disabled for 400 ms so that rapid taps do not start the
                        // viewer twice.
                        photoView.setClickable(false);
                        photoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setClickable(true);
                            }
                        }, 400);
                    }
                });
            }
        } else if (2 == voteMediaType) {//视频
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            // A new holder is created on every fill and receives the callback and click listener
            // stored before this call.
            voteItemHolder = new VideoItemHolder(context);
            voteItemHolder.setCallback(operateCallback);
            voteItemHolder.setItemClickListener(clickListener);
            layout.addView(voteItemHolder.getView());
            voteItemHolder.bindData(i, entity);

        } else {
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * Compares the text after the last dot with "gif" case-sensitively. "a/b.gif" gives true,
     * while "a.GIF" or a URL without a dot gives false.
     */
    private boolean isGifUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index >= 0 && index < url.length()) {
                String ext = url.substring(index + 1);
                if (TextUtils.equals("gif", ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setCallback(DynamicItemCallback operateCallback) {
        this.operateCallback = operateCallback;
    }

    @Override
    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVoteResultListener(VoteView.VoteResultListener resultListener) {

    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.voteResultCallback = itemActionListener;

    }

    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity entity, List<Integer> choose) {
        // With no listener set, vote results are dropped.
        if (voteResultCallback != null) {
            voteResultCallback.onVoteResult(position, entity, choose);

        }
    }

    public void setItemInfo(int type, String url, String coverUrl, String shareUrl) {
        this.type = type;
        this.url = url;
        this.coverUrl = coverUrl;
        this.shareUrl = shareUrl;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {

    }
}
