/*
 * Adapts BitmapLoader's callback so that a loaded bitmap is shown in the given ImageView and
 * handed back unchanged.
 */
package com.jalvaza.store.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewBitmapCallback implements BitmapLoader.BitmapCallback {
	private ImageView imageView;
	private Context context;
	public ImageViewBitmapCallback(ImageView imageView,Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	@Override
	public Bitmap process(Bitmap bitmap, int quality) {
		// A null bitmap leaves the view's current image in place, and quality is not consulted.
		if(bitmap != null)
			imageView.setImageBitmap(bitmap);
		return bitmap;
	}

}
