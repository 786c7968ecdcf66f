/*
 * Shows a camera icon in the bottom-right corner that the user drags away from to open a circle. A
 * press on the icon cancels auto-lock when the context is ScreenLockActivity. Moves set progress
 * to the drag distance over half the view width, capped at 1. On release, progress at or above
 * scaleThreshold animates to full, and the listener gets 1 when that ends; otherwise the raw
 * progress goes to the listener. onDraw reads progress and pressed to draw a filled circle centred
 * on the icon, fading as it grows, plus a threshold ring while pressed.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.jalvaza.launcher3d.util.AnimUtil;
import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.screenlock.R;
import com.example.zzb.screenlock.ScreenLockActivity;

public class CameraButton extends View {

	public interface OnProgressListener {
		public void onProgress(float p);
	}

	OnProgressListener listener;

	public float getmScaleProgress() {
		return scaleThreshold;
	}

	public void setmScaleProgress(float scaleThreshold) {
		this.scaleThreshold = scaleThreshold;
	}

	/**
	 * Fraction of progress a release must reach to trigger animateToFull; the ring drawn while
	 * pressed uses the same fraction as its radius factor.
	 */
	private float scaleThreshold = 0.3f;

	public CameraButton(Context context) {
		super(context);
		initView();
	}

	public CameraButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	public void setmListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public void animateToFull() {
		// Moves progress from its current value by deltan, so an animated value of 1 lands on
		// full; the end runnable then sets exactly 1 and notifies.
		final float deltan = 1 - progress;
		final float start = progress;
		AnimUtil.animate(this,250, new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				progress = start + deltan * value;
				invalidate();
			}
		}, new Runnable() {

			@Override
			public void run() {
				progress = 1;
				invalidate();
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});
	}

	public void animateToEmpty() {
		// Mirrors animateToFull toward 0, but the end runnable does not notify the listener.
		final float deltan = -progress;
		final float start = progress;
		AnimUtil.animate(this,250, new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				progress = start + deltan * value;
				invalidate();
			}
		}, new Runnable() {

			@Override
			public void run() {
				progress = 0;
				invalidate();
			}
		});
	}

	float progress;
	Paint paint;
	Bitmap icon;

	private float downX;

	private float downY;

	int margin;

	private void initView() {
		margin = DensityUtil.dpToPx(getContext(), 15);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		icon = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ic_camera_screen_lock);
		int size = DensityUtil.dpToPx(getContext(), 35);
		float ratio = (float) icon.getWidth() / icon.getHeight();
		icon = Bitmap.createScaledBitmap(icon, size, (int) (size / ratio),
				false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// Stops parent views from taking over the gesture as a scroll while the user drags
			// outward.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		float x = event.getX();
		float y = event.getY();
		float rawx = event.getRawX();
		float rawy = event.getRawY();

		Logger.log("on touch event in camerabutton --- >" + x + "x" + y);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (hitTest(x, y)) {
				if (getContext() instanceof ScreenLockActivity) {
					((ScreenLockActivity) getContext()).cancelAutoLock();
				}
				downX = rawx;
				downY = rawy;
				pressed = true;
			} else {
				// Returning false for a down outside the icon means this view gets no further
				// events of that gesture.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				// Raw screen coordinates measure the drag from the press point; for a 400 px wide
				// view, a 60 px drag gives 60 / 200 = 0.3.
				progress = distance(rawx, rawy, downX, downY)
						/ (getMeasuredWidth() / 2);
				if (progress > 1) {
					progress = 1;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			Logger.log("camera progress --- > " + progress);

			if (listener != null) {
				// With the default threshold 0.3, a release at 0.3 gives 0.3 / 0.3 = 1 and
				// animates to full; a release at 0.2 reports 0.2 directly.
				if(progress/scaleThreshold>=1){
					animateToFull();
					return true;
				}
				listener.onProgress(progress);

			}
			break;
		}
		return true;
	}

	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
	}

	boolean pressed;

	boolean hitTest(float x, float y) {
		float width = getMeasuredWidth();
		float height = getMeasuredHeight();
		// The hit area spans from the icon's top-left corner to the view's right and bottom edges,
		// so it includes the margin strip.
		float sx = width - icon.getWidth() - margin;
		float sy = height - icon.getHeight() - margin;
		if (x > sx && x < width) {
			if (y > sy && y < height) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getVisibility() == View.VISIBLE) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			int centerX = width - icon.getWidth() / 2 - margin;
			int centerY = height - icon.getHeight() / 2 - margin;

			float pc = progress;
			canvas.save();
			paint.setColor(Color.WHITE);
			RectF rectF = new RectF(0, 0, centerX * 2, centerY * 2);
			paint.setStyle(Paint.Style.STROKE);
			if (pressed) {
				if (!(progress > scaleThreshold)) {
					// The ring sits where the filled circle's edge will be when progress equals
					// scaleThreshold, and it disappears once progress passes it.
					canvas.drawCircle(centerX, centerY, centerX * scaleThreshold, paint);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			// Alpha falls linearly from 119 at progress 0 to 0 at full; at 0.3 it is 83.
			paint.setColor(Color.argb((int) (119 * (1 - progress)), 255, 255,
					255));
			rectF = new RectF(centerX * (1 - pc), centerY * (1 - pc),
					centerX * (1 + pc), centerY * (1 + pc));
			canvas.drawCircle(centerX, centerY, centerX * pc, paint);
			canvas.drawBitmap(icon,
					width - icon.getWidth() - margin,
					height - icon.getHeight() - margin, null);
			canvas.restore();
			super.onDraw(canvas);
		}
	}
}
