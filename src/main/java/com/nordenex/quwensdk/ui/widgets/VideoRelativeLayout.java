package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;

import java.util.List;

/**
 * The box a video (or its cover) is shown in: as wide as the moment's width percent of its parent and as tall as
 * the video's proportions (width/height, the server's "pr"; 16:9 when unknown). In a detail page it is full width.
 */
public class VideoRelativeLayout extends RelativeLayout {

    private static final float NARROW_PERCENT = 0.78f;

    private float widthPercent = 1f;
    private float ratio;
    private boolean fromDetail;

    public VideoRelativeLayout(Context context) {
        super(context);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
        requestLayout();
    }

    /** The share of the parent's width the video takes: all of it for wide videos, less for tall ones. */
    public float computeWidthPercent(DynamicListItemRespEntity entity) {
        ratio = videoRatio(entity);
        widthPercent = fromDetail || ratio <= 0 || ratio >= 1 ? 1f : NARROW_PERCENT;
        requestLayout();
        return widthPercent;
    }

    /** Sizes the box for the moment's video, records the width percent on it and gives back its text. */
    public String setupVideo(DynamicListItemRespEntity entity) {
        entity.setWidthPercent(computeWidthPercent(entity));
        return entity.getContent();
    }

    private static float videoRatio(DynamicListItemRespEntity entity) {
        List<ImageInfoRespEntity> media = entity.getMediaSerials();
        if (entity.getType() == 7 && entity.getLongTextInfo() != null && entity.getLongTextInfo().getVideoSerial() != null
                && entity.getLongTextInfo().getVideoSerial().size() > 0) {
            media = entity.getLongTextInfo().getVideoSerial();
        }
        return media != null && media.size() > 0 ? media.get(0).getPlaybackRate() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (MeasureSpec.getSize(widthMeasureSpec) * widthPercent);
        int height = ratio > 0 ? (int) (width / ratio) : width * 9 / 16;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
