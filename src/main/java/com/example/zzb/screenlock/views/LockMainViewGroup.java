/*
 * Draws a layout whose look changes with an effect type, a fractional offset and an origin edge.
 * setOriginAndOffset stores the origin and offset and invalidates. draw then acts only when the
 * background is a BitmapDrawable: effects 0 and 1 shift the canvas before the children draw,
 * effect 2 draws them as usual, and effects 3 and 4 paint a filled circle or rings over them with
 * SRC_OUT. setScrollDirection decides whether effects 0 and 1 shift vertically or horizontally.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvaza.launcher3d.util.Logger;

/**
 * 屏保主View，处理动画
 * 
 */
public class LockMainViewGroup extends RelativeLayout {

	/**
	 * Selects the circle centre in draw: 0 right-edge middle, 1 left-edge middle, 2 bottom-middle,
	 * 3 top-middle; any other value falls back to startCenterX/startCenterY.
	 */
	private int originType = 2;

	private int effectType;

	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}

	private float offset;

	/**
	 * Only the value 2 matters: it makes effects 0 and 1 shift vertically, and every other value
	 * shifts horizontally.
	 */
	private int scrollDirection = 0;

	private boolean animating;

	/**
	 * One Paint is shared across frames, so effect 4 leaves its stroke style and alpha set and
	 * effect 3 has to set FILL again.
	 */
	private Paint paint;

	private boolean wallpaperDrawn;

	private float startCenterX;

	public float getmStartCenterY() {
		return startCenterY;
	}

	public void setmStartCenterY(float startCenterY) {
		this.startCenterY = startCenterY;
	}

	public float getmStartCenterX() {
		return startCenterX;
	}

	public void setmStartCenterX(float startCenterX) {
		this.startCenterX = startCenterX;
	}

	private float startCenterY;

	private float animateProgress;

	public float getmAnimateProgress() {
		return animateProgress;
	}

	public void setmAnimateProgress(float animateProgress) {
		this.animateProgress = animateProgress;
	}

	public AnimateListener getmAnimateListener() {
		return animateListener;
	}

	public void setmAnimateListener(AnimateListener animateListener) {
		this.animateListener = animateListener;
	}

	AnimateListener animateListener;

	public void setIsDrawedWallpaper(boolean drawed) {
		wallpaperDrawn = drawed;
	}

	public interface AnimateListener {
	}

	public LockMainViewGroup(Context context) {
		super(context);
		initPaint();
	}

	public LockMainViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LockMainViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public void setIsAnimating(boolean isAnimating) {
		this.animating = isAnimating;
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Without a background the effects are skipped and the view draws normally.
		if (getBackground() != null) {
			float centerX = startCenterX;
			float centerY = startCenterY;
			switch (originType) {
			case 0:
				// These are integer divisions, so a height of 1081 gives a centre of 540.
				centerY = height / 2;
				centerX = width;
				break;
			case 1:
				centerY = height / 2;
				centerX = 0;
				break;
			case 2:
				centerX = width / 2;
				centerY = height;
				break;
			case 3:
				centerX = width / 2;
				centerY = 0;
				break;
			}

			if (getBackground() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
				// Returns without calling super.draw, so the children are not drawn in this frame
				// either.
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
				Matrix matrix = new Matrix();
				// Fits the bitmap height to the view, for example 1920 / 960 = 2.
				float scale = ((float) height) / bitmap.getHeight();
				matrix.setScale(scale, scale);
				long start = System.currentTimeMillis();
				switch (effectType) {
				case 0:
				case 1:
					if (scrollDirection == 2) {
						// The canvas is translated before super.draw so the children move with it;
						// offset 0.5 on a height of 1000 shifts everything 500 px down.
						canvas.translate(0, height * offset);
						drawWallpaper(canvas, matrix, bitmap);
						super.draw(canvas);
					} else {
						canvas.translate(width * offset, 0);
						drawWallpaper(canvas, matrix, bitmap);
						super.draw(canvas);
					}
					break;
				case 2:
					drawWallpaper(canvas, matrix, bitmap);
					super.draw(canvas);
					break;
				case 3:
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_OUT));
					drawWallpaper(canvas, matrix, bitmap);
					super.draw(canvas);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX, centerY, height
							* Math.abs(offset), paint);
					// Clears the transfer mode so the next frame starts from a plain paint.
					paint.setXfermode(null);
					break;
				case 4:
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_OUT));
					drawWallpaper(canvas, matrix, bitmap);
					super.draw(canvas);
					paint.setStyle(Paint.Style.STROKE);
					// The ring width is 20% of its radius, and alpha falls as the offset grows:
					// 0.25 gives (int)(255 * 0.75) = 191.
					paint.setStrokeWidth(height * Math.abs(offset) * .2f);
					paint.setAlpha((int) (255 * (1 - offset)));
					canvas.drawCircle(centerX, centerY, height
							* Math.abs(offset), paint);
					// up to two inner rings, each 0.2 smaller than the previous one
					float p = Math.abs(offset);
					int circleNum = 0;
					// The threshold is 0.3 above offset 0.7 and 0 otherwise. Offset 0.9 draws
					// rings at 0.7 and 0.5, then stops because 0.3 is not > 0.3. Offset 0.7 draws
					// rings at 0.5 and 0.3, then hits the break.
					while (p - 0.2f > (Math.abs(offset) > 0.7f ? 0.3f : 0)) {
						circleNum++;
						if (circleNum >= 3) {
							break;
						}
						p -= 0.2f;
						paint.setAlpha((int) (255 * (1 - p)));
						paint.setStrokeWidth(height * Math.abs(p) * .2f);
						canvas.drawCircle(centerX, centerY, height
								* Math.abs(p), paint);
					}
					paint.setXfermode(null);
					break;
				default:
					super.draw(canvas);
					break;
				}
				// Times only the effect branch and logs it together with the offset and scale.
				long time = (System.currentTimeMillis() - start);
				Logger.log("on draw mainview --- >" + time + "  "
						+ offset + " " + scale + " ");
			} else {
				super.draw(canvas);
			}
			return;
		}
		super.draw(canvas);
	}

	private void drawWallpaper(Canvas canvas, Matrix matrix, Bitmap bitmap) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger.log("on size changed --- > " + w + " " + h + " " + oldw + " " + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setOriginAndOffset(int originType, float offset) {
		this.originType = originType;
		this.offset = offset;
		// Requests a redraw so the new origin and offset take effect in the next draw pass.
		invalidate();
		Logger.log("on draw mainview --- > 222222222222222 " + effectType + " " + originType + " " + offset);
	}

	public void setLockTranlationY(float y) {
	}

	public void setLockTranlationX(float x) {
	}

	public <T extends View> T findView(int id) {

		// This is an unchecked cast, so a wrong T fails with ClassCastException at the caller's
		// assignment.
		T view = (T) findViewById(id);
		return view;
	}

	/**
	 * progress is not used; only the direction is stored.
	 */
	public void setScrollDirection(float progress, int directionType) {
		scrollDirection = directionType;
		switch (effectType) {
		default:
		}

	}

}
