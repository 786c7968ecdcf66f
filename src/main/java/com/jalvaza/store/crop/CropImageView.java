/*
 * Shows a CropData image through an image-to-view matrix, lets the user pinch-zoom and drag it,
 * and shades everything outside a crop frame derived from an aspect ratio. Every matrix change
 * ends in keepInBounds, which centres the image on any axis where it is smaller than the frame and
 * otherwise keeps the frame covered. keepInBounds then copies the matrix into an attached
 * CropHelper2 so the overlay follows. A fit requested before layout waits in fitPending until
 * onSizeChanged, and getCroppedBitmap replays the same drawing into a new bitmap.
 */
package com.jalvaza.store.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪视图：显示图片，可缩放、拖动；裁剪框内的部分（连同叠加的 CropHelper2）即裁剪结果。
 * 裁剪框默认是整个视图，CropImageActivity 按宽高比设定。图片始终盖住裁剪框（放不满时居中）。
 */
public class CropImageView extends View {

	/**
	 * Limit on getScale, which is relative to the fit-inside scale, not on the raw matrix scale.
	 */
	private static final float MAX_ZOOM = 8f;

	public BaseCropActivity owner;

	private CropData data;
	/**
	 * Maps bitmap pixels into rotated image coordinates; it is applied before matrix in both
	 * drawing paths.
	 */
	private Matrix rotateMatrix = new Matrix();
	/** 图片坐标 -> 视图坐标 */
	private Matrix matrix = new Matrix();
	/**
	 * Set when a fit is requested; it stays set until the frame has a size.
	 */
	private boolean fitPending;
	private boolean centerBasedZoom = true;
	private BitmapRecycler.RecyclerCallback recycler;
	private CropHelper2 cropHelper;

	private int aspectX, aspectY;
	private boolean circle, showGrid;
	private RectF frame = new RectF();

	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean movingHelper;
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint shadePaint = new Paint();
	private Paint linePaint = new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// With centre-based zoom the frame centre stays fixed, otherwise the point between
				// the fingers.
				float px = centerBasedZoom ? frame.centerX() : detector.getFocusX();
				float py = centerBasedZoom ? frame.centerY() : detector.getFocusY();
				zoomTo(getScale() * detector.getScaleFactor(), px, py);
				return true;
			}
		});
	}

	public void setCenterBasedZoom(boolean centerBasedZoom) {
		this.centerBasedZoom = centerBasedZoom;
	}

	public void setRecycler(BitmapRecycler.RecyclerCallback recycler) {
		this.recycler = recycler;
	}

	/** 裁剪框的宽高比（0 表示整个视图）及蒙层样式 */
	void setFrame(int aspectX, int aspectY, boolean circle, boolean showGrid) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.circle = circle;
		this.showGrid = showGrid;
		updateFrame();
		invalidate();
	}

	public void setCropData(CropData cropData, boolean resetScale) {
		// The old bitmap goes to the recycler only when it is really replaced, so passing the same
		// bitmap again, for example with a new rotation, keeps it alive.
		if (data != null && recycler != null && data.bitmap != null
				&& (cropData == null || cropData.bitmap != data.bitmap)) {
			recycler.recycle(data.bitmap);
		}
		data = cropData;
		// An overlay belongs to the previous image, so it is dropped.
		cropHelper = null;
		rotateMatrix = data == null ? new Matrix() : data.getRotateMatrix();
		// An identity matrix means no image has been placed yet, so a first image is fitted even
		// when resetScale is false, now or after layout.
		if (resetScale || matrix.isIdentity()) {
			fitPending = true;
			fit();
		}
		invalidate();
	}

	public void reset() {
		setCropData(null, true);
		// Leaves an identity matrix, so the next setCropData fits its image whatever resetScale
		// says.
		matrix.reset();
	}

	public void applyCropHelper(CropHelper2 helper) {
		cropHelper = helper;
		syncHelper();
		invalidate();
	}

	/**
	 * Returns a copy without the rotation matrix; changing it does not move the image.
	 */
	public Matrix getUnrotatedMatrix() {
		return new Matrix(matrix);
	}

	/** 相对“整图放入裁剪框”时的缩放倍数 */
	public float getScale() {
		// A 1000x500 image in a 500x500 frame has base 0.5, so a matrix scale of 1.0 reads as 2.
		// With no image or frame the base is 0 and the result is 1.
		float base = getBaseScale();
		return base == 0 ? 1f : getAbsoluteScale() / base;
	}

	/** 放大到图片铺满裁剪框（水平和/或垂直方向），居中 */
	public void centerCrop(boolean horizontal, boolean vertical) {
		if (data == null || frame.isEmpty()) {
			return;
		}
		// Horizontal matches widths and vertical matches heights. Both together takes the larger,
		// so both axes are covered; with neither, nothing changes.
		float scale = 0;
		if (horizontal) {
			scale = frame.width() / data.getWidth();
		}
		if (vertical) {
			scale = Math.max(scale, frame.height() / data.getHeight());
		}
		if (scale > 0) {
			setImageScale(scale);
		}
	}

	/**
	 * 裁剪框内的图片（叠加的区域一起画上）。图片是按 sampleSize 缩小解码的，结果按原图的像素大小给出。
	 */
	public Bitmap getCroppedBitmap(int sampleSize) {
		if (data == null || data.bitmap == null || data.bitmap.isRecycled() || frame.isEmpty()) {
			return null;
		}
		// The region is the image rectangle in view coordinates cut down to the frame; no overlap
		// returns null.
		RectF region = new RectF(0, 0, data.getWidth(), data.getHeight());
		matrix.mapRect(region);
		if (!region.intersect(frame)) {
			return null;
		}
		// Dividing by the matrix scale turns view pixels into decoded pixels, and sampleSize
		// restores full size. A 400-pixel-wide region at scale 2 with sampleSize 4 gives 800
		// pixels.
		float factor = Math.max(1, sampleSize) / getAbsoluteScale();
		int width = Math.max(1, Math.round(region.width() * factor));
		int height = Math.max(1, Math.round(region.height() * factor));
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Maps the region onto the whole output, then replays the on-screen transforms as onDraw
		// does.
		canvas.scale(width / region.width(), height / region.height());
		canvas.translate(-region.left, -region.top);
		canvas.concat(matrix);
		// The rotation is removed again before the overlay, whose rectangle is in rotated image
		// coordinates.
		canvas.save();
		canvas.concat(rotateMatrix);
		canvas.drawBitmap(data.bitmap, 0, 0, bitmapPaint);
		canvas.restore();
		if (cropHelper != null && cropHelper.cropRect != null && cropHelper.getBitmap() != null) {
			// Unlike onDraw, the overlay bitmap is drawn whether or not its fill flag is set.
			canvas.drawBitmap(cropHelper.getBitmap(), null, cropHelper.cropRect, bitmapPaint);
		}
		return result;
	}

	/** 裁剪框（视图坐标） */
	RectF getFrame() {
		return new RectF(frame);
	}

	/** 图片当前在视图中的位置 */
	RectF getImageRect() {
		RectF r = new RectF(0, 0, data == null ? 0 : data.getWidth(), data == null ? 0 : data.getHeight());
		matrix.mapRect(r);
		return r;
	}

	/** 缩放到相对倍数 scale（不小于 1，不大于 MAX_ZOOM），以 (px,py) 为中心 */
	void zoomTo(float scale, float px, float py) {
		// Relative scale 1 is the fit-inside size, so the image never shrinks below it.
		scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
		// Scales by the ratio of target to current scale around (px,py); going from 2 to 3
		// multiplies by 1.5.
		float delta = scale / getScale();
		matrix.postScale(delta, delta, px, py);
		keepInBounds();
	}

	/** 按视图像素移动图片，图片不会离开裁剪框 */
	void panBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInBounds();
	}

	private float getAbsoluteScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The shown code builds this matrix only from uniform scales and translations, so the x
		// scale entry is the scale.
		return values[Matrix.MSCALE_X];
	}

	private float getBaseScale() {
		if (data == null || frame.isEmpty() || data.getWidth() == 0 || data.getHeight() == 0) {
			return 0;
		}
		// The smaller ratio fits the whole image inside the frame.
		return Math.min(frame.width() / data.getWidth(), frame.height() / data.getHeight());
	}

	private void fit() {
		// Without a frame size the fit stays pending for onSizeChanged.
		if (!fitPending || frame.isEmpty()) {
			return;
		}
		fitPending = false;
		matrix.reset();
		float base = getBaseScale();
		if (base > 0) {
			setImageScale(base);
		}
	}

	private void setImageScale(float scale) {
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(frame.centerX() - data.getWidth() * scale / 2f,
				frame.centerY() - data.getHeight() * scale / 2f);
		keepInBounds();
	}

	private void keepInBounds() {
		if (data != null) {
			RectF r = getImageRect();
			float dx, dy;
			// An axis no wider than the frame is centred. Otherwise a gap at one edge is closed by
			// moving that edge onto the frame.
			if (r.width() <= frame.width()) {
				dx = frame.centerX() - r.centerX();
			} else {
				dx = r.left > frame.left ? frame.left - r.left : (r.right < frame.right ? frame.right - r.right : 0);
			}
			if (r.height() <= frame.height()) {
				dy = frame.centerY() - r.centerY();
			} else {
				dy = r.top > frame.top ? frame.top - r.top : (r.bottom < frame.bottom ? frame.bottom - r.bottom : 0);
			}
			matrix.postTranslate(dx, dy);
		}
		// Runs even without data so the overlay matrix and the redraw stay in step.
		syncHelper();
		invalidate();
	}

	private void syncHelper() {
		if (cropHelper != null) {
			cropHelper.matrix.set(matrix);
		}
	}

	private void updateFrame() {
		// Before layout the size is 0 and the frame stays empty, which blocks fitting and
		// cropping.
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			frame.setEmpty();
			return;
		}
		if (aspectX > 0 && aspectY > 0) {
			// Starts from full width and falls back to full height if too tall. A 1080x1920 view
			// at 1:1 gets a centred 1080 square.
			float fw = w, fh = w * (float) aspectY / aspectX;
			if (fh > h) {
				fh = h;
				fw = h * (float) aspectX / aspectY;
			}
			frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
		} else {
			frame.set(0, 0, w, h);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateFrame();
		// A pending fit runs once the frame has a size; otherwise the current placement is clamped
		// to the new frame.
		if (fitPending) {
			fit();
		} else {
			keepInBounds();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while saving or without data leaves the gesture unhandled.
		if (owner != null && owner.isSaving()) {
			return false;
		}
		if (data == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Whether the overlay or the image is dragged is decided once at touch-down and kept
			// for the whole gesture.
			movingHelper = cropHelper != null && cropHelper.cropRect != null
					&& cropHelper.getDrawRect().contains(lastX, lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags apply only with one finger and no pinch in progress. The last position is
			// still updated so the next drag starts from it.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				if (movingHelper) {
					cropHelper.moveBy(dx, dy);
				} else {
					panBy(dx, dy);
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the reference moves to another pointer (index 1 if index 0
			// lifted, else 0), so the next move does not jump.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.bitmap == null || data.bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.concat(matrix);
		canvas.concat(rotateMatrix);
		canvas.drawBitmap(data.bitmap, 0, 0, bitmapPaint);
		canvas.restore();
		if (cropHelper != null) {
			cropHelper.draw(canvas, true);
		}
		// Shade and frame lines are drawn only when an aspect ratio is set; a full-view frame is
		// unmarked.
		if (aspectX > 0 && aspectY > 0) {
			Path path = new Path();
			if (circle) {
				path.addOval(frame, Path.Direction.CW);
			} else {
				path.addRect(frame, Path.Direction.CW);
			}
			canvas.save();
			// The clip leaves only the area outside the frame, so the shade darkens around it.
			canvas.clipOutPath(path);
			canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
			canvas.restore();
			canvas.drawPath(path, linePaint);
			if (showGrid) {
				for (int i = 1; i < 3; i++) {
					float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
					canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
					canvas.drawLine(frame.left, y, frame.right, y, linePaint);
				}
			}
		}
	}
}
