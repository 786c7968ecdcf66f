/*
 * Draws a white battery icon: a short terminal on the left and a rounded body whose fill grows
 * leftward from the right edge as progress rises from 0 to 1. Marking the view as charging starts
 * a one-second loop that adds 0.1 to progress. Once progress passes full, setProgress drops it
 * back to realProgress, so the fill climbs, wraps and climbs again for as long as charging stays
 * on.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;

public class BatteryView extends View {

	/**
	 * Level that the charging loop falls back to each time the fill passes full; it is never drawn
	 * directly.
	 */
	private float realProgress;

	public void setmRealProgress(float realProgress) {
		if (this.realProgress != realProgress) {
			this.realProgress = realProgress;
		}
	}

	boolean charging;

	public boolean isCharging() {
		return charging;
	}

	public void setIsCharging(boolean charging) {
		this.charging = charging;
		if (this.charging) {
			// updateTask posts itself again after each run, so this starts a loop that lasts until
			// removeCallbacks clears the pending post.
			postDelayed(updateTask, 1000);

		} else {
			removeCallbacks(updateTask);
		}
	}

	public BatteryView(Context context) {
		super(context);
		initPaint();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	Paint paint;

	public float getmProgress() {
		return progress;
	}

	float progress = 0.5f;
	long lastTime = 0;
	private Runnable updateTask = new Runnable() {

		@Override
		public void run() {
			Logger.log("update battery --- > " + progress);
			float p = progress + 0.1f;
			// Snaps to exactly 1 once before wrapping: at 0.95, p is 1.05 and becomes 1; at 1, p
			// stays 1.1, and setProgress then resets to realProgress.
			p = (p > 1 && progress != 1) ? 1 : p;
			setProgress(p);
			postDelayed(updateTask, 1000);
		}
	};

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// width / 20 is integer division, so stroke width and corner radii are truncated to whole
		// pixels.
		paint.setStrokeWidth(width / 20);
		canvas.drawRoundRect(new RectF(0, (height / 4), width / 10,
				(height / 4) * 3), width / 20, width / 20, paint);
		canvas.drawRoundRect(new RectF(width / 10, 0, width, height),
				width / 20, width / 20, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// The left edge is 0.15w + (1 - progress) * 0.8w and the right edge is 0.95w, so at
		// progress 1 the fill spans 0.8w and at 0 it has no width.
		canvas.drawRoundRect(
				new RectF((width * 3) / 20 + (1 - progress) * width * 0.8f,
						width / 20, width - width / 20, height - width / 20),
				width / 20, width / 20, paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(DensityUtil.dpToPx(getContext(), 9));
		if (charging) {
		} else {
		}
		super.onDraw(canvas);
	}

	public void setProgress(float p) {
		if (progress != p) {
			progress = p;
			// The reset applies only while charging; otherwise any value above 1 is clamped to
			// full.
			if (charging && progress > 1) {
				progress = realProgress;
			}
			if (progress > 1) {
				progress = 1;
			}
			invalidate();
		}
	}
}
