/*
 * Pairs a bitmap with a rotation in degrees. It reports width and height as they are after
 * rotating, and builds a matrix that maps bitmap pixels into that rotated frame. CropImageView
 * uses both to size and draw the image.
 */
package com.jalvaza.store.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 待裁剪的图片及其 EXIF 旋转角度；宽高按旋转后的方向给出
 */
public class CropData {

	Bitmap bitmap;
	int rotation;

	public CropData(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// A rotation of 450 becomes 90; a negative value stays negative.
		this.rotation = rotation % 360;
	}

	private boolean isSideways() {
		// Odd quarter turns such as 90 and 270 swap width and height; 0 and 180 do not.
		return (rotation / 90) % 2 != 0;
	}

	public int getWidth() {
		if (bitmap == null) {
			return 0;
		}
		return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public int getHeight() {
		if (bitmap == null) {
			return 0;
		}
		return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}

	/** 把位图坐标转成旋转后的图片坐标 (0,0)-(getWidth,getHeight) */
	Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (bitmap != null && rotation != 0) {
			// Moves the bitmap centre to the origin, rotates, then moves it to the centre of the
			// rotated size. A 200x100 bitmap at 90 lands in (0,0)-(100,200).
			matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(rotation);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}
}
