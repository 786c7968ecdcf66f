/*
 * Rebuilds its children on each setDocument call from state set beforehand: the video serial,
 * playing flag and player view choose between the live player and a cover, and the media list
 * supplies the pictures below the text. The overridden setOnClickListener keeps the listener so
 * the cover's play button can forward its click to it, passing the button itself, whose id
 * imv_video_play lets the listener tell it apart from a click on the whole layout. Setters called
 * after setDocument change nothing on screen until it runs again.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A long document ("长文") in a detail page: its video (the playing player, or the cover with a play button that
 * is passed to this layout's click listener), its text, then its pictures.
 */
public class ShowDocumentLayout extends LinearLayout {

    /**
     * Shared player; its root view is moved into this layout while playing.
     */
    private VideoPlayerView playView;
    private boolean isPlaying;
    private int dynamicId;
    /**
     * Own copy of the pictures; setMediaSerial replaces it.
     */
    private final List<ImageInfoRespEntity> mediaSerial = new ArrayList<ImageInfoRespEntity>();
    private ImageInfoRespEntity videoSerial;
    private OnClickListener clickListener;

    public ShowDocumentLayout(Context context) {
        this(context, null);
    }

    public ShowDocumentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Kept as well as registered so the play button can reuse it.
        clickListener = listener;
    }

    public void setPlayView(VideoPlayerView playView) {
        this.playView = playView;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setMediaSerial(List<ImageInfoRespEntity> list) {
        mediaSerial.clear();
        if (list != null) {
            mediaSerial.addAll(list);
        }
    }

    public void setVideoSerial(ImageInfoRespEntity videoSerial) {
        this.videoSerial = videoSerial;
    }

    public void setDocument(String longText, String coverUrl) {
        // Starting empty lets the layout be rebound without duplicating sections.
        removeAllViews();
        if (videoSerial != null) {
            addView(videoView(coverUrl));
        }
        TextView textView = new TextView(getContext());
        // The long text is parsed as HTML; null shows as empty text.
        textView.setText(longText == null ? "" : Html.fromHtml(longText));
        addView(textView);
        for (ImageInfoRespEntity image : mediaSerial) {
            ImageView imageView = new ImageView(getContext());
            // With full width and wrap_content height, adjusted bounds let each picture's height
            // follow its proportions.
            imageView.setAdjustViewBounds(true);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageLoader.loadImage(getContext(), image.getUrl(), imageView);
        }
    }

    private View videoView(String coverUrl) {
        FrameLayout frame = new FrameLayout(getContext());
        // A 16:9 box over the screen width: 1080 pixels wide gives 607 pixels tall.
        int height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        if (isPlaying && playView != null) {
            View player = playView.getPlayerRootView();
            // A view can have only one parent, so the player is detached from wherever it was
            // before being added here; adding it while still attached would throw.
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            frame.addView(player);
            return frame;
        }
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Without a cover URL no image is loaded and only the play button shows over the frame.
        if (coverUrl != null) {
            ImageLoader.loadImage(getContext(), coverUrl, cover);
        }
        final ImageView play = new ImageView(getContext());
        play.setId(R.id.imv_video_play);
        play.setImageResource(R.drawable.pic_video_play);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the play button, not the layout, as the clicked view.
                    clickListener.onClick(play);
                }
            }
        });
        frame.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        return frame;
    }
}
