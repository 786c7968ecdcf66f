/*
 * Plays a looping, muted video into this SurfaceView. start() only records the request, and the
 * MediaPlayer is built once both the request and a live surface exist, so whichever of start() and
 * surfaceCreated comes last begins playback. Losing the surface frees the player but keeps the
 * request, so a recreated surface starts the video again; release() clears both.
 */
package com.jalvaza.store.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 视频预览：MediaPlayer 循环静音播放到本视图；界面未就绪时等 surfaceCreated 再开始
 */
public class VideoSurface extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer player;
	private String dataSource;
	private boolean surfaceReady;
	/**
	 * Set by start() and cleared only by release(), so it survives surfaceDestroyed.
	 */
	private boolean startRequested;

	public VideoSurface(Context context) {
		this(context, null);
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setDataSource(String path) {
		dataSource = path;
	}

	public void start() {
		startRequested = true;
		if (surfaceReady) {
			play();
		}
	}

	public void release() {
		startRequested = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void play() {
		if (dataSource == null) {
			return;
		}
		// Each call builds a fresh player, so the earlier one is freed first.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDisplay(getHolder());
			player.setDataSource(dataSource);
			player.setLooping(true);
			player.setVolume(0f, 0f);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			player.release();
			player = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (startRequested) {
			play();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
