/*
 * Draws one bitmap scaled to the view's width, or with FIT_VIEW_MIN to whichever of width or
 * height fits. The image is panned by drags and centred on any axis where it is smaller than the
 * view. A GestureDetector turns touches into offset changes and tap reports, and onDraw clamps the
 * offsets on every frame so no gap opens at an edge. setImage resets the pan to the top left.
 */
package com.nordenex.quwensdk.ui.widgets.xImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a very long or very wide image: by default scaled to the view's width and dragged up and down; with
 * FIT_VIEW_MIN scaled so all of it fits. A tap is reported to the action listener.
 */
public class XImageView extends View {

    public interface ActionListener {
        void onSingleTapped(XImageView view, MotionEvent event, boolean isDoubleTap);
    }

    private Bitmap image;
    private IXImageView.InitType initType;
    private ActionListener actionListener;
    /**
     * Pan offsets in pixels. After onDraw's clamp they are always 0 or negative.
     */
    private float offsetX;
    private float offsetY;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;

    public XImageView(Context context) {
        this(context, null);
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector receive the rest of the gesture,
                // which scrolls and taps need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (actionListener != null) {
                    actionListener.onSingleTapped(XImageView.this, e, false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (actionListener != null) {
                    actionListener.onSingleTapped(XImageView.this, e, true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so subtracting
                // them moves the image along with the finger.
                offsetX -= distanceX;
                offsetY -= distanceY;
                invalidate();
                return true;
            }
        });
    }

    public void setInitType(IXImageView.InitType initType) {
        this.initType = initType;
        invalidate();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setImage(Bitmap image) {
        this.image = image;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080×1920 view and a 540×4000 image give scale 2 and a 1080×8000 image, with
        // offsetY kept in [-6080, 0]. With FIT_VIEW_MIN the scale is min(2, 0.48) = 0.48, drawn
        // 259.2×1920 and centred at left 410.4.
        float scale = (float) getWidth() / image.getWidth();
        if (initType == IXImageView.InitType.FIT_VIEW_MIN) {
            scale = Math.min(scale, (float) getHeight() / image.getHeight());
        }
        float drawnWidth = image.getWidth() * scale;
        float drawnHeight = image.getHeight() * scale;
        offsetX = clamp(offsetX, getWidth() - drawnWidth);
        offsetY = clamp(offsetY, getHeight() - drawnHeight);
        // On an axis where the image is smaller than the view it is centred, and the pan offset is
        // ignored.
        float left = drawnWidth < getWidth() ? (getWidth() - drawnWidth) / 2 : offsetX;
        float top = drawnHeight < getHeight() ? (getHeight() - drawnHeight) / 2 : offsetY;
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(image, matrix, null);
    }

    /** Keeps an offset between min (the image's far edge at the view's edge) and 0. */
    private static float clamp(float offset, float min) {
        // Example: offset -7000 with min -6080 gives -6080. When the image is smaller than the
        // view, min is positive and becomes 0, so the offset is always 0.
        return Math.max(Math.min(offset, 0), Math.min(min, 0));
    }
}
