/*
 * Paints behind its children the slice of a blurred bitmap that lies under the view on screen.
 * setmBlurBg and setmScale supply the bitmap and its scale. setProgress fades the blur in through
 * the paint's alpha and redraws.
 */
package com.example.zzb.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws, behind its children, the part of a blurred screen bitmap it covers;
 * the blur shows more as the progress goes from 0 to 1.
 */
public class BlurFrameLayout extends FrameLayout {

	private Bitmap mBlurBg;
	private float mScale = 1;
	private float progress;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BlurFrameLayout(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless this flag is cleared, so without it no blur is drawn.
		setWillNotDraw(false);
	}

	public BlurFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setmBlurBg(Bitmap blurBg) {
		mBlurBg = blurBg;
	}

	public void setmScale(float scale) {
		mScale = scale;
	}

	public void setProgress(float progress) {
		// Clamped to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
		this.progress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBlurBg != null && !mBlurBg.isRecycled()) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			// E.g. progress 0.5 gives alpha 127.
			paint.setAlpha((int) (255 * progress));
			canvas.save();
			// Shifting by the view's screen position lines up bitmap pixels with the screen, e.g.
			// a view at y=200 starts drawing bitmap content from screen row 200.
			canvas.translate(-location[0], -location[1]);
			// Applied after the translate, so each bitmap pixel covers mScale screen pixels, e.g.
			// a bitmap at one eighth size with mScale 8 spans the full screen.
			canvas.scale(mScale, mScale);
			canvas.drawBitmap(mBlurBg, 0, 0, paint);
			canvas.restore();
		}
		// Children are drawn after onDraw, so the blur stays beneath them.
		super.onDraw(canvas);
	}
}
