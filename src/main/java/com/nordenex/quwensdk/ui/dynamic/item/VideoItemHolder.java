/*
 * Builds a video list item from an inflated layout and binds a dynamic entity to it. When the
 * entity is not playing, the background and play button are shown, and the cover is taken from the
 * first long-text video serial (type 7) or from the first media serial. The cover is loaded at
 * once or queued with the callback while the list scrolls. When the entity is playing, its playing
 * flag is cleared and the callback's current player view is moved into this item's frame.
 * setCallback must run before bindData, because both paths read the callback.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.ui.impl.DynamicItemView;
import com.nordenex.quwensdk.ui.impl.IDynamicOperate;
import com.nordenex.quwensdk.ui.widgets.DynamicVoteListView;
import com.nordenex.quwensdk.ui.widgets.VideoRelativeLayout;
import com.nordenex.quwensdk.ui.widgets.VoteView;
import com.nordenex.quwensdk.utils.ImageLoader;

public class VideoItemHolder implements DynamicItemView {
    private Context context;
    private View rootView;
    private ImageView coverImage;//封面图
    private VideoRelativeLayout videoContainer;//播放器

    /**
     * Set by setItemClickListener and attached to the play button on each non-playing bind, so it
     * must be set before bindData to take effect.
     */
    private android.view.View.OnClickListener playClickListener;//播放按钮
    private int position;
    private TextView timeText;

	private DynamicItemCallback callback;

    public VideoItemHolder(Context context) {
        this.context = context;
        // Inflated without a parent, so the owner must add getView() to a container itself, as
        // VoteItemHolder.fillMedia does.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_exo_video_player, null);
        coverImage = (ImageView) rootView.findViewById(R.id.imv_video_cover);
        videoContainer = (VideoRelativeLayout) rootView.findViewById(R.id.rel_video_container);
        timeText = (TextView) rootView.findViewById(R.id.txv_video_time);
    }

    @Override
    public void bindData(int position, DynamicListItemRespEntity entity) {
        // A null entity leaves the views showing whatever the previous bind put there.
        if (Helper.isNull(entity)) return;
        this.position = position;

        if (!entity.getPlaying()) {//非播放状态
            rootView.findViewById(R.id.imv_video_play).setOnClickListener(playClickListener);
            rootView.findViewById(R.id.rel_video_bg).setVisibility(View.VISIBLE);

            ImageInfoRespEntity im = null;
            // Type 7 with at least one long-text video serial uses that serial's first entry. Any
            // other case falls back to the first media serial, and with neither, the cover and
            // time text keep their old values.
            if (entity.getType() == 7 && null != entity.getLongTextInfo() && null != entity.getLongTextInfo().getVideoSerial() && entity.getLongTextInfo().getVideoSerial().size() > 0) {
                im = entity.getLongTextInfo().getVideoSerial().get(0);
            } else if (entity.getMediaSerials() != null && entity.getMediaSerials().size() > 0) {
                im = entity.getMediaSerials().get(0);
            }

            if (Helper.isNotNull(im)) {
                // The content description is the comparison key for the cover URL, and an unset
                // description counts as "". It is only written in the scrolling branch, so after
                // an immediate load it still holds the last queued URL.
                String old = coverImage.getContentDescription() == null ? "" : coverImage.getContentDescription().toString();

                String duration = TextUtils.isEmpty(im.getDuration()) ? "" : im.getDuration();
                timeText.setText(duration);

                // Reloads only when the URL differs or no drawable is present, so rebinding an
                // item that still shows its cover starts no new load.
                if (!TextUtils.equals(old, im.getCoverUrl()) || coverImage.getDrawable() == null) {
                    coverImage.setImageDrawable(null);
                    // Scroll state 0 loads at once with a cleared tag. Otherwise the view is
                    // tagged with its position and carries the URL so the callback can load it
                    // later; if addPendingImage returns false, it loads at once instead.
                    if (callback.getScrollState() == 0) {
                        coverImage.setTag(null);
                        ImageLoader.loadImage(context, im.getCoverUrl(), coverImage);
                    } else {
                        coverImage.setTag(position);
                        coverImage.setContentDescription(im.getCoverUrl());
                        if (!callback.addPendingImage(coverImage)) {
                            coverImage.setTag(null);
                            ImageLoader.loadImage(context, im.getCoverUrl(), coverImage);
                        }
                    }
                }
            }

            // The value returned by setupVideo replaces the entity's content on both paths.
            entity.setContent(videoContainer.setupVideo(entity));
        } else {
            // Clearing the flag sends the next bind of this entity down the non-playing path.
            entity.setPlaying(false);
            if (null != callback.getCurrentPlayer()) {
                rootView.findViewById(R.id.rel_video_bg).setVisibility(View.GONE);
                FrameLayout fraVideo = (FrameLayout) rootView.findViewById(R.id.frl_video);
                fraVideo.removeAllViews();
                // A view can have only one parent, so the player view is detached by emptying its
                // current parent; otherwise addView would throw IllegalStateException.
                if (callback.getCurrentPlayer().getPlayerRootView().getParent() != null)
                    ((ViewGroup) callback.getCurrentPlayer().getPlayerRootView().getParent()).removeAllViews();
                fraVideo.addView(callback.getCurrentPlayer().getPlayerRootView());
            }

            entity.setContent(videoContainer.setupVideo(entity));
        }
    }

    @Override
    public void fillMedia(FrameLayout container, DynamicListItemRespEntity entity, int position) {
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setCallback(DynamicItemCallback callback) {
        this.callback = callback;
    }

    public void setVoteResultListener(VoteView.VoteResultListener listener) {
    }

    public void setItemActionListener(DynamicVoteListView.ItemActionListener listener) {

    }

    @Override
    public void setItemClickListener(android.view.View.OnClickListener clickListener) {
        this.playClickListener = clickListener;
    }

    @Override
    public void setOperate(IDynamicOperate operate) {

    }

    public void setItemInfo(int pollPosition, String pollName, String pollNote, String pollTip) {

    }
}
