/*
 * Draws one anti-aliased filled circle centred in the view, its diameter the view's smaller side.
 * Callers size it with setSize and colour it with setColor. The animating flag is only stored
 * here; callers set it and read it back.
 */
package com.example.zzb.screenlock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.view.View;

/**
 * A filled circle in the colour of the wallpaper pixel under the finger (swipe effect 2).
 */
public class RippleCircleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int curWidth;
	private boolean animating;

	public RippleCircleView(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		curWidth = width;
		// The layout params are RelativeLayout ones, and curWidth keeps the width for getCurWidth.
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public int getCurWidth() {
		return curWidth;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void setIsAnimating(boolean animating) {
		this.animating = animating;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
