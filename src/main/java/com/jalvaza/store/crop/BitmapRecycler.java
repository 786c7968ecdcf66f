/*
 * Declares the callback through which CropImageView hands over a bitmap it replaces.
 */
package com.jalvaza.store.crop;

import android.graphics.Bitmap;

/**
 * 图片回收：CropImageView 不再显示的图片交给它处理
 */
public interface BitmapRecycler {

	public interface RecyclerCallback {
		void recycle(Bitmap b);
	}
}
