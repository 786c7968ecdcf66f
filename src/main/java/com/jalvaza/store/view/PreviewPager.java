/*
 * Draws a centered row of page dots. The setters store the count, spacing, current index and
 * optional drawables, then request a new layout or a redraw. onMeasure and onDraw compute the row
 * width with the same formula, so before padding the measured size fits the dots exactly.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点：共 totalItems 个点居中排成一行，当前页的点用选中样式（未设图片时画圆点）
 */
public class PreviewPager extends View {

	private Drawable normalPoint;
	private Drawable selectedPoint;
	private int separation;
	private int totalItems;
	private int currentItem;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A 6dp fallback size, used when there is no normal drawable or it has no intrinsic size.
	 */
	private int defaultSize;

	public PreviewPager(Context context) {
		this(context, null);
	}

	public PreviewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		defaultSize = (int) (6 * density);
		separation = (int) (6 * density);
	}

	public void setPointDrawables(int normalResId, int selectedResId) {
		normalPoint = getResources().getDrawable(normalResId);
		selectedPoint = getResources().getDrawable(selectedResId);
		requestLayout();
		invalidate();
	}

	/** 点与点的间距 (dp) */
	public void setSeparation(int separation) {
		// Takes dp and stores pixels; for example, 10 at density 2 becomes 20.
		this.separation = (int) (separation * getResources().getDisplayMetrics().density);
		requestLayout();
		invalidate();
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		// Only a redraw is needed because the size does not depend on which dot is current. An
		// index outside 0..totalItems-1 highlights no dot.
		invalidate();
	}

	private int pointWidth() {
		// The selected drawable is drawn at this same size, which is taken from the normal
		// drawable.
		return normalPoint != null && normalPoint.getIntrinsicWidth() > 0 ? normalPoint.getIntrinsicWidth() : defaultSize;
	}

	private int pointHeight() {
		return normalPoint != null && normalPoint.getIntrinsicHeight() > 0 ? normalPoint.getIntrinsicHeight() : defaultSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is n dots plus n-1 gaps. For example, 5 dots of 12px with 12px gaps give 60 +
		// 48 = 108px. The max keeps a count of zero from producing a negative gap total.
		int width = totalItems * pointWidth() + Math.max(0, totalItems - 1) * separation;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(pointHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = pointWidth(), h = pointHeight();
		int total = totalItems * w + Math.max(0, totalItems - 1) * separation;
		// Centering uses the full view size, so padding does not shift the dots; it only enlarges
		// the measured size.
		int left = (getWidth() - total) / 2;
		int top = (getHeight() - h) / 2;
		for (int i = 0; i < totalItems; i++) {
			int x = left + i * (w + separation);
			boolean selected = i == currentItem;
			Drawable d = selected ? selectedPoint : normalPoint;
			if (d != null) {
				d.setBounds(x, top, x + w, top + h);
				d.draw(canvas);
			} else {
				// Without drawables, the current dot is opaque white and the others are
				// half-transparent white. Each is drawn as a circle that fits the smaller side.
				paint.setColor(selected ? 0xffffffff : 0x80ffffff);
				canvas.drawCircle(x + w / 2f, top + h / 2f, Math.min(w, h) / 2f, paint);
			}
		}
	}
}
