/*
 * Draws three chevrons with a light band sweeping across them. At construction it paints the
 * chevrons into a square bitmap 50 dp on a side. It also paints a repeating gradient, faint, then
 * white, then faint over each 50 dp period, into a bitmap three times as wide. Each frame
 * composites the gradient onto the chevrons in an offscreen bitmap, shifted by progress. It then
 * rotates the canvas by scrollType to set the arrows' direction. animateProgress drives progress
 * over 2000 ms.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.jalvaza.launcher3d.util.AnimUtil;
import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;

public class LockArrowView extends View {

	private int scrollType = 2;

	public int getmScrollType() {
		return scrollType;
	}

	public void setmScrollType(int scrollType) {
		this.scrollType = scrollType;
	}

	public LockArrowView(Context context) {
		super(context);
		initPaint(context);
	}

	public LockArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public LockArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}

	private Bitmap arrowBitmap;
	private Bitmap gradientBitmap;
	private Paint paint;

	private void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Gray chevron colour; the SRC_IN pass later replaces it with the gradient, so only alpha
		// matters.
		paint.setColor(Color.argb(255, 155, 155, 155));
		float width = DensityUtil.dpToPx(context, 50);
		paint.setAntiAlias(true);
		arrowBitmap = Bitmap.createBitmap((int) width, (int) width,
				Bitmap.Config.ARGB_8888);
		gradientBitmap = Bitmap.createBitmap((int) width * 3, (int) width,
				Bitmap.Config.ARGB_8888);

		float w = width / 25;
		paint.setStrokeWidth(w);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Canvas canvas = new Canvas(arrowBitmap);
		// Each four floats form one segment, six in all: upper and lower strokes of three
		// right-pointing chevrons spaced width/3 apart. At 150 px, w is 6 and the first chevron
		// runs from (6,50) and (6,100) to a tip at (32.5,75).
		canvas.drawLines(
				new float[] { w, width / 3, width / 3 * 0.65f, width / 2,
						(width - width / 3) / 2 + w, width / 3,
						width / 3 * 0.65f + (width - width / 3) / 2,
						width / 2,
						width - width / 3 + w, width / 3,
						width / 3 * 0.65f + (width - width / 3),
						width / 2,
						w, width / 3 * 2, width / 3 * 0.65f, width / 2,
						(width - width / 3) / 2 + w, width / 3 * 2,
						width / 3 * 0.65f + (width - width / 3) / 2,
						width / 2,
						(width - width / 3) + w, width / 3 * 2,
						width / 3 * 0.65f + (width - width / 3),
						width / 2, }, paint);
		// A period equals the bitmap side, and REPEAT fills the triple-width bitmap with three
		// bright bands.
		Shader shader = new LinearGradient(0, 0, width, 0, new int[] {
				Color.argb(51,255,255,255), Color.WHITE, Color.argb(51,255,255,255), }, new float[] {
				0, 0.5f, 1, }, Shader.TileMode.REPEAT);
		paint.setShader(shader);
		new Canvas(gradientBitmap).drawRect(0,0,gradientBitmap.getWidth(),gradientBitmap.getHeight(), paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long start = System.currentTimeMillis();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Bitmap.createBitmap throws for a zero dimension, so drawing waits until the view has a
		// size.
		if (width == 0 || height == 0) {
			return;
		}
		canvas.save();
		setCanvasRolation(canvas);
		// An offscreen bitmap keeps SRC_IN limited to the arrow pixels instead of whatever is
		// already on the view's canvas.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas memoryCanvas = new Canvas(bitmap);

		Paint srcPaint = new Paint();
		srcPaint.setAntiAlias(true);
		memoryCanvas.drawBitmap(arrowBitmap, 0, 0, srcPaint);
		// the gradient only shows where the arrows are drawn
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(0, 0, width * 3, height);
		// Progress from -1 to 0 slides the gradient from -2w to 0. At w = 150 and progress -0.5,
		// the destination runs from -150 to 300, which still covers the view.
		int offset = (int) (width *2 * progress);
		RectF backup1 = new RectF(0 + offset, 0, width *3 + offset, height);
		memoryCanvas.drawBitmap(gradientBitmap, src, backup1, srcPaint);
		srcPaint.setXfermode(null);

		canvas.drawBitmap(bitmap, 0, 0, null);
		Logger.log("on draw arrow view --- > "
				+ (System.currentTimeMillis() - start)+" "+progress);
		canvas.restore();
	}

	private void setCanvasRolation(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Chevrons point right unrotated: 1 keeps that, 0 points left, 2 points up, 3 points down,
		// and any other value leaves the canvas unrotated.
		switch (scrollType) {
		case 0:
			canvas.rotate(180, width / 2, height / 2);
			break;
		case 1:
			canvas.rotate(0, width / 2, height / 2);
			break;
		case 2:
			canvas.rotate(270, width / 2, height / 2);
			break;
		case 3:
			canvas.rotate(90, width / 2, height / 2);
			break;
		}
	}

	private float progress = 0.5f;

	public void setProgress(float p) {
		// Values above 1 wrap to -1, the start of the sweep.
		progress = p > 1 ? (-1) : p;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always as large as the arrow bitmap, ignoring the parent's measure specs.
		if (arrowBitmap != null) {
			setMeasuredDimension(arrowBitmap.getWidth(),
					arrowBitmap.getWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void animateProgress() {
		AnimUtil.animate(this,2000, new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// Maps the animated value to progress - (1 - value), so a value rising from 0 to 1
				// sweeps progress from -1 to 0.
				setProgress(-(1 - value));
			}
		}, null);
	}
}
