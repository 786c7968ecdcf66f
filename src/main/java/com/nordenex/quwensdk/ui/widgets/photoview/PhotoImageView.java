package com.nordenex.quwensdk.ui.widgets.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail that can open the photo viewer: it knows its picture's URL (a GIF gets a "GIF" mark in its corner,
 * scaled by the text scale) and tells where it sits on screen.
 */
public class PhotoImageView extends ImageView {

    private String url;
    private float textScale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoImageView(Context context) {
        this(context, null);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url) {
        this.url = url;
        invalidate();
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        invalidate();
    }

    /** Where this view is on screen. */
    public PhotoView.Info getInfo() {
        return PhotoView.Info.of(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            float density = getResources().getDisplayMetrics().density;
            float w = 30 * density * textScale;
            float h = 22 * density * textScale;
            paint.setColor(0x66000000);
            canvas.drawRect(getWidth() - w, getHeight() - h, getWidth(), getHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(10 * density * textScale);
            float textWidth = paint.measureText("GIF");
            canvas.drawText("GIF", getWidth() - w / 2 - textWidth / 2, getHeight() - h / 2 + paint.getTextSize() / 3, paint);
        }
    }
}
