// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it): the
// player, playing one URL through android.media.MediaPlayer and reporting its state (codes as the callers compare
// them: 335 while preparing, 336 when paused - read from the callers' comments) to its view.
package com.heyu.ijkplayer.libexoplayer.exoplayer.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class VideoPlayer implements IMediaPlayer, IVideoPlayer {

	public static final int STATE_IDLE = 330;
	public static final int STATE_ERROR = 331;
	public static final int STATE_PLAYING = 334;
	public static final int STATE_PREPARING = 335;
	public static final int STATE_PAUSED = 336;
	public static final int STATE_COMPLETED = 337;

	public interface OnVideoCompletionListener {
		void onCompletion(VideoPlayer player);
	}

	/** What the player's view hears from the player. */
	public interface Callback {
		void onStateChanged(int state);

		void onVideoSizeChanged(int width, int height);

		void onCompletion();
	}

	private final Callback callback;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder display;
	private int state = STATE_IDLE;
	private int startPosition;
	private boolean looping;
	private boolean mute;

	public VideoPlayer(Callback callback) {
		this.callback = callback;
	}

	/** Plays url from startPositionMs once prepared. */
	public void play(String url, int startPositionMs) {
		release();
		startPosition = startPositionMs;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (startPosition > 0) {
					mp.seekTo(startPosition);
				}
				mp.start();
				setState(STATE_PLAYING);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setState(STATE_COMPLETED);
				callback.onCompletion();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				setState(STATE_ERROR);
				return true;
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				callback.onVideoSizeChanged(width, height);
			}
		});
		mediaPlayer.setLooping(looping);
		applyVolume();
		if (display != null) {
			mediaPlayer.setDisplay(display);
		}
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			setState(STATE_PREPARING);
		} catch (Exception e) {
			setState(STATE_ERROR);
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		display = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	public void pause() {
		if (state == STATE_PLAYING) {
			mediaPlayer.pause();
			setState(STATE_PAUSED);
		}
	}

	public void resume() {
		if (state == STATE_PAUSED || state == STATE_COMPLETED) {
			mediaPlayer.start();
			setState(STATE_PLAYING);
		}
	}

	public void stop() {
		if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
			mediaPlayer.stop();
			setState(STATE_IDLE);
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			setState(STATE_IDLE);
		}
	}

	public void seekTo(int positionMs) {
		if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
			mediaPlayer.seekTo(positionMs);
		}
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public int getState() {
		return state;
	}

	public int getCurrentPosition() {
		return state == STATE_PLAYING || state == STATE_PAUSED ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED ? mediaPlayer.getDuration() : 0;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	public void setMute(boolean mute) {
		this.mute = mute;
		applyVolume();
	}

	public boolean isMute() {
		return mute;
	}

	private void applyVolume() {
		if (mediaPlayer != null) {
			float volume = mute ? 0f : 1f;
			mediaPlayer.setVolume(volume, volume);
		}
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			callback.onStateChanged(newState);
		}
	}
}
