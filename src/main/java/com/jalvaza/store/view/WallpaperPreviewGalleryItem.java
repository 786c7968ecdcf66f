/*
 * Shows one wallpaper image through its own Matrix, with zoom given as an absolute scale factor
 * and pan given as pixel offsets. Every change ends in keepInBounds, which centres any axis the
 * image does not fill and otherwise closes any gap at an edge. A new image gets its first scale in
 * showInitial once the view has a size: it fits the height when both static flags are true and the
 * width otherwise.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 壁纸预览图：按绝对倍数缩放、平移。图片比视图大时边缘不会进到视图里，比视图小时居中。
 * 新图片按当前模式显示：满高（fillHeight 且 zoomedIn，可用滑块左右平移）或满宽。
 */
public class WallpaperPreviewGalleryItem extends ImageView {

	/** WallpaperPreviewActivity 的满高模式 */
	public static boolean fillHeight = true;
	/** WallpaperDownPreview 的满高模式 */
	public static boolean zoomedIn = true;

	/** 供动画线程把缩放投递到界面线程 */
	public Handler handler = new Handler(Looper.getMainLooper());

	private Matrix matrix = new Matrix();
	/**
	 * Whether the current image has had its first scale; each new image clears it so showInitial
	 * runs again.
	 */
	private boolean initialized;

	public WallpaperPreviewGalleryItem(Context context) {
		this(context, null);
	}

	public WallpaperPreviewGalleryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public static void reset() {
		fillHeight = true;
		zoomedIn = true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		initialized = false;
		super.setImageBitmap(bm);
		showInitial();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		initialized = false;
		super.setImageDrawable(drawable);
		showInitial();
	}

	public int getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight();
	}

	/** 图片像素到屏幕像素的倍数 */
	public float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Returns the working matrix, so callers see the same transform that getScale reads.
	 */
	@Override
	public Matrix getImageMatrix() {
		return matrix;
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		float current = getScale();
		if (current <= 0) {
			return;
		}
		// Turns the absolute target into a relative step: at 0.5, asking for 1.0 gives delta 2,
		// applied around the given point.
		float delta = scale / current;
		matrix.postScale(delta, delta, centerX, centerY);
		keepInBounds();
	}

	public void panBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInBounds();
	}

	private void showInitial() {
		int iw = getImageWidth(), ih = getImageHeight();
		if (initialized || iw <= 0 || ih <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		initialized = true;
		// Example: a 1080x1920 view and a 2000x1000 image give 1.92 in fill-height mode (3840 px
		// wide and pannable), or 0.54 otherwise (540 px high, centred vertically).
		float scale = fillHeight && zoomedIn ? (float) getHeight() / ih : (float) getWidth() / iw;
		matrix.reset();
		matrix.postScale(scale, scale);
		keepInBounds();
	}

	private void keepInBounds() {
		RectF r = new RectF(0, 0, getImageWidth(), getImageHeight());
		matrix.mapRect(r);
		int w = getWidth(), h = getHeight();
		float dx, dy;
		// A narrower image is centred: 800 px in 1080 gives dx = 140 - left. A wider one moves
		// only if an edge has come inside the view, e.g. left at 50 gives dx = -50.
		if (r.width() <= w) {
			dx = (w - r.width()) / 2f - r.left;
		} else {
			dx = r.left > 0 ? -r.left : (r.right < w ? w - r.right : 0);
		}
		if (r.height() <= h) {
			dy = (h - r.height()) / 2f - r.top;
		} else {
			dy = r.top > 0 ? -r.top : (r.bottom < h ? h - r.bottom : 0);
		}
		matrix.postTranslate(dx, dy);
		super.setImageMatrix(matrix);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A layout pass may be the first time showInitial can work; after that, a resize only
		// re-clamps.
		if (!initialized) {
			showInitial();
		} else {
			keepInBounds();
		}
	}
}
