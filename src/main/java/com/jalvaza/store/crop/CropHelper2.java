/*
 * Keeps an overlay rectangle in image coordinates together with the image-to-view matrix. The
 * overlay can be drawn, optionally filled with its bitmap, and dragged in view pixels while
 * clamped inside the image rectangle. CropImageView overwrites the matrix field on every zoom or
 * pan, and calls draw and moveBy from its own drawing and touch code.
 */
package com.jalvaza.store.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 叠加在 CropImageView 图片上的一块区域（如装饰图），可拖动，不会移出图片
 */
public class CropHelper2 {

	private CropImageView view;
	private Bitmap bitmap;
	Matrix matrix = new Matrix();
	private Rect imageRect;
	RectF cropRect;
	boolean keepAspect;
	private boolean fill;
	private Paint outlinePaint = new Paint();

	public CropHelper2(CropImageView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(2);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param m 图片坐标到视图坐标的矩阵
	 * @param imageRect 图片范围（图片坐标）
	 * @param cropRect 区域（图片坐标）
	 * @param keepAspect 区域是否保持宽高比
	 */
	public void setMatrix(Matrix m, Rect imageRect, RectF cropRect, boolean keepAspect) {
		// Inputs are copied, so later changes to the caller's matrix or rectangles do not move the
		// area.
		matrix.set(m);
		this.imageRect = new Rect(imageRect);
		this.cropRect = new RectF(cropRect);
		this.keepAspect = keepAspect;
		view.invalidate();
	}

	public void setFill(boolean fill) {
		this.fill = fill;
		view.invalidate();
	}

	/** 区域在视图中的位置 */
	RectF getDrawRect() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return r;
	}

	/** 按视图像素移动区域，保持在图片内 */
	void moveBy(float dx, float dy) {
		float[] values = new float[9];
		matrix.getValues(values);
		// The length of the first column gives the scale even if the matrix rotates. Dividing by
		// it turns view pixels into image units: a 30-pixel drag at scale 3 moves the area 10
		// units.
		float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
		cropRect.offset(dx / scale, dy / scale);
		// Pushes the area back across the left or top edge first, then the right or bottom edge.
		// An area larger than the image ends up aligned right and bottom.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
		cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
		view.invalidate();
	}

	void draw(Canvas canvas, boolean outline) {
		// Nothing is drawn until setMatrix has supplied a rectangle.
		if (cropRect == null) {
			return;
		}
		RectF r = getDrawRect();
		if (fill && bitmap != null && !bitmap.isRecycled()) {
			// A null source rectangle stretches the whole bitmap over the area.
			canvas.drawBitmap(bitmap, null, r, null);
		}
		if (outline) {
			canvas.drawRect(r, outlinePaint);
		}
	}
}
