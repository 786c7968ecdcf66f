/*
 * Decodes a GIF into an android.graphics.Movie and draws it scaled to fit and centred. It loops by
 * requesting a redraw on every animation frame while it is playing and visible. setGifImage loads
 * the image and starts it, stop freezes the current frame and clear drops the image; prepare and
 * release combine these.
 */
package com.jalvaza.store.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF（android.graphics.Movie 解码），按视图大小等比缩放居中，循环播放
 */
public class GifView extends View {

	private Movie movie;
	private long startTime;
	private boolean playing;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 准备播放新的图片：停止并清掉当前的 */
	public void prepare() {
		stop();
		clear();
	}

	public void setGifImage(InputStream in) {
		if (in == null) {
			return;
		}
		// Gives decodeStream a stream that supports mark and reset; the stream is closed either
		// way.
		if (!in.markSupported()) {
			in = new BufferedInputStream(in, 16 * 1024);
		}
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		// Zero makes the next onDraw take its own time as the start of the loop.
		startTime = 0;
		playing = movie != null;
		invalidate();
	}

	public void stop() {
		playing = false;
	}

	public void clear() {
		movie = null;
		invalidate();
	}

	public void release() {
		stop();
		clear();
		setBackgroundDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int duration = movie.duration();
		if (playing && duration > 0) {
			// Frame time wraps around: for a 1000 ms GIF, 2350 ms after the start shows the frame
			// at 350 ms.
			movie.setTime((int) ((now - startTime) % duration));
		}
		// Example: a 300x100 GIF in a 600x400 view gets scale min(2, 4) = 2, is drawn at 600x200
		// and is shifted down 100.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (playing && getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
