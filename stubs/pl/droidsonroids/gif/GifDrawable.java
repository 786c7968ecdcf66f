// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (served only as an aar whose decoder is native
// code): decodes the GIF file with Glide's pure-Java GifDecoder (Glide is on the classpath), draws the current frame
// into its bounds and steps through the frames at their delays, looping, from creation until pause().
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final GifDecoder decoder;
	private final int width;
	private final int height;
	private Bitmap currentFrame;
	private boolean running;

	private final Runnable nextFrameTask = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			showNextFrame();
			scheduleNextFrame();
		}
	};

	public GifDrawable(File file) throws IOException {
		byte[] data = readAll(file);
		GifHeader header = new GifHeaderParser().setData(data).parseHeader();
		if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
			throw new IOException("Not a readable GIF: " + file);
		}
		decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
			@Override
			public Bitmap obtain(int w, int h, Bitmap.Config config) {
				return Bitmap.createBitmap(w, h, config);
			}

			@Override
			public void release(Bitmap bitmap) {
			}
		});
		decoder.setData(header, data);
		width = header.getWidth();
		height = header.getHeight();
		showNextFrame();
		if (currentFrame == null) {
			throw new IOException("GIF frame could not be decoded: " + file);
		}
		start();
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					throw new IOException("Unexpected end of " + file);
				}
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	private void showNextFrame() {
		decoder.advance();
		Bitmap frame = decoder.getNextFrame();
		if (frame != null) {
			currentFrame = frame;
			invalidateSelf();
		}
	}

	private void scheduleNextFrame() {
		if (decoder.getFrameCount() > 1) {
			// Frames repeat without end in this stub, unlike android-gif-drawable, which stops
			// once the loop count stored in the GIF runs out; a single-frame GIF schedules
			// nothing, so its only frame just stays drawn.
			scheduleSelf(nextFrameTask, SystemClock.uptimeMillis() + decoder.getNextDelay());
		}
	}

	/** Plays from the current frame. */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		scheduleNextFrame();
	}

	/** Stops at the current frame. */
	public void pause() {
		running = false;
		unscheduleSelf(nextFrameTask);
	}

	public boolean canPause() {
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (currentFrame != null) {
			canvas.drawBitmap(currentFrame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}
}
