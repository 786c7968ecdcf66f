/*
 * Draws a thin track with a rounded thumb and maps each touch down or move to a position 0..1,
 * which is redrawn at once and passed to the ScrollListener. The thumb's left edge sits at percent
 * times the free width, the same scale the touch uses.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.store.callback.ScrollListener;

/**
 * 预览页底部的滑块：左右拖动（或点在轨道上）时把位置 0..1 交给 setConext 传入的界面（ScrollListener），
 * 由它平移满高显示的壁纸
 */
public class WallpaperPreviewMouse extends View {

	private ScrollListener listener;
	private float percent;
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int thumbWidth;

	public WallpaperPreviewMouse(Context context) {
		this(context, null);
	}

	public WallpaperPreviewMouse(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbWidth = (int) (48 * getResources().getDisplayMetrics().density);
		trackPaint.setColor(0x66ffffff);
		thumbPaint.setColor(0xddffffff);
	}

	/** 传入实现了 ScrollListener 的界面 */
	public void setConext(Activity activity) {
		listener = activity instanceof ScrollListener ? (ScrollListener) activity : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Stops the parent from taking over the gesture, so a horizontal drag stays with the
			// slider.
			getParent().requestDisallowInterceptTouchEvent(true);
			float range = getWidth() - thumbWidth;
			// The thumb's center follows the finger: with a width of 500 and a thumb of 100 px the
			// range is 400, so x = 250 gives (250 - 50) / 400 = 0.5. Results are clamped to 0..1,
			// and a view no wider than the thumb stays at 0.
			percent = range <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - thumbWidth / 2f) / range));
			invalidate();
			if (listener != null) {
				listener.onScroll(percent);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		canvas.drawRoundRect(new RectF(0, h / 2f - 2, getWidth(), h / 2f + 2), 2, 2, trackPaint);
		float left = percent * (getWidth() - thumbWidth);
		canvas.drawRoundRect(new RectF(left, h / 4f, left + thumbWidth, h * 3 / 4f), h / 4f, h / 4f, thumbPaint);
	}
}
