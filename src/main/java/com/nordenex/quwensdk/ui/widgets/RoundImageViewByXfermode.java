/*
 * Clips the normal ImageView drawing to a path rebuilt on each draw from the current size: a
 * centred circle for type 0, a rounded rectangle for any other type.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordenex.quwensdk.R;

/**
 * An ImageView drawn as a circle (quwen_type 0) or with rounded corners of quwen_borderRadius (type 1).
 */
public class RoundImageViewByXfermode extends ImageView {

    private final int type;
    private final int borderRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
        // Radius defaults to 10dp and type to 1, so a view without attributes gets rounded
        // corners.
        borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_quwen_borderRadius,
                (int) (10 * context.getResources().getDisplayMetrics().density));
        type = a.getInt(R.styleable.RoundImageViewByXfermode_quwen_type, 1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset before adding the shape, otherwise each draw would append another shape to the
        // path.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (type == 0) {
            // The circle fits the shorter side: a 100x80 view gets radius 40 centred at (50, 40),
            // cropping the wider sides.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        }
        // Save and restore keep the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
