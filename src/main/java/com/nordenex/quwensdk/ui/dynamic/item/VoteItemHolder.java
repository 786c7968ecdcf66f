/*
 * Shows a vote item: VoteView takes the voting gesture and reports results, VoteOptionsView shows
 * the option images, and fillMedia adds a photo or a nested video item above it according to the
 * entity's vote media type. Touches on the vote circle show or toggle a tips text, and the
 * "DYNAMIC_VOTE_TIPS" preference records whether its first showing has happened. Releasing the
 * circle opens the photo viewer at the left or right option. Vote results first hide the tips and
 * then pass to the listener from setVoteResultListener. fillMedia reads the callback and click
 * listener, so both must be set before it.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.PreferencesHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.VoteOptionsView;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;

public class VoteItemHolder implements DynamicItemView, VoteView.VoteResultListener {
    private DynamicItemCallback callback;

    private Context context;
    private View rootView;
    /**
     * Holds only the media photo of the latest photo bind; it is what the photo click hands to the
     * viewer.
     */
    private ArrayList<PhotoInfo> photoList = new ArrayList<>();

    private VoteOptionsView optionsView;
    private VoteView voteView;
    private PhotoImageView photoView;
    private TextView tipsView;

    /**
     * Passed on as the play-button listener of the nested VideoItemHolder.
     */
    private android.view.View.OnClickListener clickListener;//视频播放按钮
    /**
     * Replaced by a new instance on every video-type fillMedia.
     */
    private VideoItemHolder videoHolder;
    private int position;

    private int pollPosition;
    private String pollName;
    private String pollNote;
    private String pollTip;

    /**
     * Optional; onVoteResult forwards to it only when it is non-null.
     */
    private VoteView.VoteResultListener voteResultCallback;//投票结果回调

    public VoteItemHolder(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_vote, null);
        optionsView = (VoteOptionsView) rootView.findViewById(R.id.vot_dynamic);
        voteView = (VoteView) rootView.findViewById(R.id.vtv_dynamic);
        tipsView = (TextView) rootView.findViewById(R.id.txv_dynamic_vote_tips);

        // Starts hidden and becomes visible only through the circle touch handlers.
        tipsView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindData(int position, final DynamicListItemRespEntity entity) {
        voteView.setVoteData(position, entity);
        // Routes vote results through onVoteResult, which hides the tips before forwarding.
        voteView.setVoteResultCallBack(this);
        optionsView.setupData(entity);
        this.position = position;

        // A new listener is made on every bind so its handlers close over this bind's entity.
        voteView.setOnCircleClickListener(new VoteView.OnCircleListener() {
            @Override
            public void onCircleTap() {
                // The preference defaults to true, meaning the tips have not been shown yet. Once
                // a touch-down has cleared it to false, each tap toggles the tips; while it is
                // still true, a tap changes nothing.
                boolean showTips = PreferencesHelper.getInstance().getBoolean("DYNAMIC_VOTE_TIPS", true);

                if (Helper.isNull(entity)) return;
                if (!showTips) {//弹出投票提示
                    if (tipsView.getVisibility() == View.GONE) {
                        tipsView.setVisibility(View.VISIBLE);
                    } else {
                        tipsView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onCircleTouch(MotionEvent event) {
                // Only ACTION_DOWN is handled. The first touch with the preference still true
                // shows the tips and stores false, and later touches hide them.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Helper.isNull(entity)) return;
                    // A vote status of 1 leaves the tips unchanged.
                    if (1 == entity.getVoteInfo().getVoteStatus()) return;
                    boolean showTips = PreferencesHelper.getInstance().getBoolean("DYNAMIC_VOTE_TIPS", true);
                    if (showTips) {
                        tipsView.setVisibility(View.VISIBLE);
                        PreferencesHelper.getInstance().putBoolean("DYNAMIC_VOTE_TIPS", false);
                    } else {
                        tipsView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCircleRelease(boolean isLeftVote) {
                if (Helper.isNull(optionsView)) return;

                String leftUrl = "";
                String rightUrl = "";
                // Both URLs stay "" unless at least two option photos exist; the viewer is opened
                // either way.
                if (optionsView.getPhotoViewList().size() > 1) {
                    leftUrl = optionsView.getPhotoViewList().get(0).getImageInfo().getUrl();
                    rightUrl = optionsView.getPhotoViewList().get(1).getImageInfo().getUrl();
                }

                String currentUrl = "";
                if (isLeftVote) {
                    currentUrl = leftUrl;
                } else {
                    currentUrl = rightUrl;
                }
                if (isGifUrl(currentUrl)) {
                }

                // A left release opens the viewer at index 0, a right release at index 1.
                openPhotoViewer(optionsView.getPhotoViewList(), isLeftVote);
            }
        });
    }

    @Override
    public void fillMedia(FrameLayout container, final DynamicListItemRespEntity entity, int position) {
        // Media type 1 adds a photo and 2 adds a nested video item; any other value hides the
        // container.
        final int mediaType = entity.getVoteMediaType();
        if (1 == mediaType) {
            container.setVisibility(View.VISIBLE);

            photoView = new PhotoImageView(context);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setTag(position);
            // The height is half of the screen width minus 48dp. With a 1080 px screen at density
            // 3, that is (1080 - 144) / 2 = 468 px, while the width matches the parent.
            final int size = (context.getResources().getDisplayMetrics().widthPixels - (int) (48 * context.getResources().getDisplayMetrics().density)) / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, size);
            // Emptied first so a reused container holds only this item's media.
            container.removeAllViews();
            container.addView(photoView, params);

            // With no media serials, the empty photo view stays in the container and photoList
            // keeps its previous contents.
            if (null == entity.getMediaSerials() || entity.getMediaSerials().size() == 0) return;
            final PhotoInfo photoInfo = new PhotoInfo();
            ImageInfo info = new ImageInfo();
            // Only the thumbnail and the list image use the first media URL with "!V9" appended;
            // the original URL is kept as is.
            info.setThumbnailUrl(entity.getMediaSerials().get(0).getUrl() + "!V9");
            info.setOriginalUrl(entity.getMediaSerials().get(0).getUrl());
            info.setExtra(entity.getMediaSerials().get(0).getExtra());
            info.setPlaybackRate(entity.getMediaSerials().get(0).getPlaybackRate());
            photoInfo.setImageInfo(info);

            photoView.setUrl(entity.getMediaSerials().get(0).getUrl());
            // A flat color shows until the image loader fills the view.
            photoView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f0f0f0)));
            // Same rule as the video cover: scroll state 0 loads at once, otherwise the load is
            // queued, falling back to an immediate load when addPendingImage returns false.
            if (callback.getScrollState() == 0) {
                photoView.setTag(null);
                ImageLoader.loadImage(context, entity.getMediaSerials().get(0).getUrl() + "!V9", photoView);
            } else {
                photoView.setTag(position);
                photoView.setContentDescription(entity.getMediaSerials().get(0).getUrl() + "!V9");
                if (!callback.addPendingImage(photoView)) {
                    photoView.setTag(null);
                    ImageLoader.loadImage(context, entity.getMediaSerials().get(0).getUrl() + "!V9", photoView);
                }
            }

            photoList.clear();
            photoList.add(photoInfo);
            photoView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGifUrl(entity.getMediaSerials().get(0).getUrl())) {
                    }
                    // The view info is read at click time rather than bind time, so the viewer
                    // gets the view's state as it is when tapped.
                    photoInfo.setViewInfo(photoView.getInfo());
                    Intent intent = new Intent(context, PhotoViewActivityNew.class);
                    intent.putExtra("extra_photo_info", photoList);
                    intent.putExtra("extra_position", 0);
                    context.startActivity(intent);
                    //防止点击两次跳转到图片预览
                    photoView.setClickable(false);
                    photoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            photoView.setClickable(true);
                        }
                    }, 400);
                }
            });
        } else if (2 == mediaType) {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            videoHolder = new VideoItemHolder(this.context);
            // The callback and click listener must be handed over before bindData, which reads the
            // callback on both of its paths.
            videoHolder.setCallback(callback);
            videoHolder.setItemClickListener(clickListener);
            container.addView(videoHolder.getView());
            videoHolder.bindData(position, entity);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setItemClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {

    }

    public void setVoteResultListener(VoteView.VoteResultListener listener) {
        this.voteResultCallback = listener;
    }

    @Override
    public void onVoteResult(int position, DynamicListItemRespEntity listItem, boolean open) {
        if (Helper.isNotNull(tipsView)) {
            tipsView.setVisibility(View.GONE);
        }
        if (null != voteResultCallback) {
            voteResultCallback.onVoteResult(position, listItem, open);
        }
    }

    public void setItemActionListener(DynamicVoteListView.ItemActionListener listener) {

    }

    /**
     * 打开投票预览的ViewPager
     */
    private void openPhotoViewer(ArrayList<PhotoInfo> infos, boolean leftVote) {
        // Both options open the same list and differ only in the start position.
        Intent intent = new Intent(context, PhotoViewActivityNew.class);
        intent.putExtra("extra_photo_info", infos);
        if (leftVote) {
            intent.putExtra("extra_position", 0);
        } else {
            intent.putExtra("extra_position", 1);
        }
        context.startActivity(intent);
    }

    public void setItemInfo(int pollPosition, String pollName, String pollNote, String pollTip) {
        this.pollPosition = pollPosition;
        this.pollName = pollName;
        this.pollNote = pollNote;
        this.pollTip = pollTip;
    }

    /**
     * 判断图片名是否是gif类型
     */
    private boolean isGifUrl(String url) {
        // Compares the text after the last dot with "gif", case-sensitively. "a.gif" gives true,
        // while "a.GIF", "a.gif!V9" (end "gif!V9"), a URL with no dot, and null or empty input
        // give false.
        boolean isGif = false;

        if (!TextUtils.isEmpty(url)) {
            String end = "";
            int index = url.lastIndexOf(".");
            // A trailing dot yields an empty extension, which does not match.
            if (index >= 0 && index < url.length()) {
                end = url.substring(index + 1);
            } else {
                return isGif;
            }
            if (TextUtils.equals("gif", end)) {
                isGif = true;
            }
        }
        return isGif;
    }
}
