/*
 * Gives the lock screen's bitmap helpers: a cheap blur, JPEG encoding and the screen height. The
 * one-argument blur shrinks the bitmap by SCALE and hands the small copy to the two-argument blur.
 * That blur separates each box blur into a horizontal and a vertical boxBlur pass and repeats the
 * pair twice.
 */
package com.example.media.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Blur, JPEG bytes and screen size for the lock screen's bitmaps (the blur also for the store's dialogs).
 */
public class BitmapUtil {

	/**
	 * Downscale factor for the one-argument blur, e.g. an 800x480 bitmap is blurred as 100x60.
	 */
	private static final int SCALE = 8;
	private static final int RADIUS = 3;

	/** A blurred copy: scaled down, then box-blurred twice. */
	public static Bitmap blur(Bitmap source) {
		if (source == null || source.isRecycled()) {
			return null;
		}
		// The result keeps the reduced size, not the source's; Math.max keeps at least one pixel,
		// e.g. a width of 5 gives 5/8 = 0, raised to 1.
		return blur(Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / SCALE),
				Math.max(1, source.getHeight() / SCALE), true), RADIUS);
	}

	/** A blurred copy at the bitmap's own size: box-blurred twice with the given radius. */
	public static Bitmap blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
		// pixels holds the finished result after the loop.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, tmp, w, h, radius, true);
			boxBlur(tmp, pixels, w, h, radius, false);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = i - radius; k <= i + radius; k++) {
					// Positions past either end clamp to the edge pixel, which is counted again,
					// so n is always 2*radius+1, e.g. 7 for radius 3.
					int c = Math.min(length - 1, Math.max(0, k));
					int p = horizontal ? in[line * w + c] : in[c * w + line];
					// The unsigned shift keeps alpha in 0..255 even though the top bit of an ARGB
					// int makes it negative.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int index = horizontal ? line * w + i : i * w + line;
				out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	public static byte[] compressToJpeg(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static int getScreenHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
