// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it): the
// player's view. It builds its screen inside the root view it is given (video surface, cover image, loading and
// status views, a centre play button, a top bar with back/title/menu, a bottom bar with play, times, progress,
// volume, rotation and full-screen buttons, a lock button) and plays through VideoPlayer (android.media.MediaPlayer).
// The chainable setters choose what shows; the listeners hear completion, the full-screen, back and menu buttons.
// Scale types (as the callers' values suggest): 1 fill, 2 video size, 3 stretch, 4 16:9, 5 4:3, others fit.
// Display mode 1 is full screen, 0 inline; cover mode 0 crops the cover, others fit it.
package com.heyu.ijkplayer.libexoplayer.exoplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnCloseListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnVideoStateListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.IMediaPlayer;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.IVideoPlayer;
import com.heyu.ijkplayer.libexoplayer.exoplayer.player.VideoPlayer;

import java.util.Locale;

public class VideoPlayerView {

	private static final int AUTO_HIDE_MILLIS = 3000;

	private Activity activity;
	private final View rootView;
	private final VideoPlayer player;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final VideoSurface surface;
	private final ImageView cover;
	private final ProgressBar loading;
	private final TextView status;
	private final ImageView centerPlay;
	private final FrameLayout controller;
	private final LinearLayout topBar;
	private final ImageView back;
	private final TextView title;
	private final ImageView menu;
	private final LinearLayout bottomBar;
	private final ImageView playPause;
	private final TextView currentTime;
	private final SeekBar seekBar;
	private final TextView totalTime;
	private final ImageView volume;
	private final ImageView rotation;
	private final ImageView fullScreenButton;
	private final ImageView lock;

	private String url;
	private int startPosition;
	private int scaleType;
	private int displayMode;
	private float widthPercent;
	private int videoWidth;
	private int videoHeight;
	private boolean touchDisabled;
	private boolean autoPlay;
	private boolean autoHideController;
	private boolean controllerShown = true;
	private boolean locked;
	private boolean showTopBar = true;
	private boolean showBottomBar = true;
	private boolean showController = true;
	private boolean showBack = true;
	private boolean showMenu = true;
	private boolean showFullScreen = true;
	private boolean showVolume = true;
	private boolean showProgress = true;
	private boolean showTime = true;
	private boolean showRotation = true;
	private boolean showLock;
	private boolean showCenterPlay = true;
	private boolean showLoading = true;
	private boolean showCover = true;
	private boolean showStatus = true;

	private OnCloseListener closeListener;
	private OnFullScreenListener fullScreenListener;
	private OnVideoStateListener videoStateListener;
	private VideoPlayer.OnVideoCompletionListener playerCompletionListener;
	private IMediaPlayer.OnVideoCompletionListener mediaCompletionListener;
	private IVideoPlayer.OnVideoCompletionListener videoCompletionListener;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (player.isPlaying()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hideController();
		}
	};

	public VideoPlayerView(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		player = new VideoPlayer(new VideoPlayer.Callback() {
			@Override
			public void onStateChanged(int state) {
				handler.removeCallbacks(progressTask);
				if (state == VideoPlayer.STATE_PLAYING) {
					handler.post(progressTask);
					scheduleAutoHide();
				}
				refreshViews();
			}

			@Override
			public void onVideoSizeChanged(int width, int height) {
				videoWidth = width;
				videoHeight = height;
				surface.requestLayout();
			}

			@Override
			public void onCompletion() {
				notifyCompletion();
			}
		});

		FrameLayout frame = new FrameLayout(activity);
		frame.setBackgroundColor(Color.BLACK);
		((ViewGroup) rootView).addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!touchDisabled) {
					controllerShown = !controllerShown;
					refreshViews();
					scheduleAutoHide();
				}
			}
		});

		surface = new VideoSurface(activity);
		frame.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		cover = new ImageView(activity);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(cover, matchParent());
		loading = new ProgressBar(activity);
		frame.addView(loading, centered());
		status = new TextView(activity);
		status.setTextColor(Color.WHITE);
		status.setText("视频播放失败");
		frame.addView(status, centered());
		centerPlay = imageButton(android.R.drawable.ic_media_play);
		frame.addView(centerPlay, centered());

		controller = new FrameLayout(activity);
		frame.addView(controller, matchParent());
		topBar = bar();
		controller.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		back = imageButton(android.R.drawable.ic_menu_revert);
		topBar.addView(back);
		title = new TextView(activity);
		title.setTextColor(Color.WHITE);
		title.setSingleLine();
		topBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		menu = imageButton(android.R.drawable.ic_menu_share);
		topBar.addView(menu);

		bottomBar = bar();
		controller.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		playPause = imageButton(android.R.drawable.ic_media_play);
		bottomBar.addView(playPause);
		currentTime = timeText();
		bottomBar.addView(currentTime);
		seekBar = new SeekBar(activity);
		bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		totalTime = timeText();
		bottomBar.addView(totalTime);
		volume = imageButton(android.R.drawable.ic_lock_silent_mode_off);
		bottomBar.addView(volume);
		rotation = imageButton(android.R.drawable.ic_menu_rotate);
		bottomBar.addView(rotation);
		fullScreenButton = imageButton(android.R.drawable.ic_menu_zoom);
		bottomBar.addView(fullScreenButton);
		lock = imageButton(android.R.drawable.ic_lock_idle_lock);
		controller.addView(lock, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		View.OnClickListener playClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else if (player.getState() == VideoPlayer.STATE_PAUSED
						|| player.getState() == VideoPlayer.STATE_COMPLETED) {
					player.resume();
				} else if (url != null) {
					player.play(url, startPosition);
				}
			}
		};
		centerPlay.setOnClickListener(playClick);
		playPause.setOnClickListener(playClick);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onClose();
				} else if (displayMode == 1) {
					toggleFullScreen();
				}
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoStateListener != null) {
					videoStateListener.onShareRequested();
					videoStateListener.onStateChanged();
				}
			}
		});
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullScreenListener != null) {
					fullScreenListener.fullScreen();
				} else {
					toggleFullScreen();
				}
			}
		});
		volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMute(!player.isMute());
			}
		});
		rotation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean landscape = VideoPlayerView.this.activity.getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE;
				VideoPlayerView.this.activity.setRequestedOrientation(landscape
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locked = !locked;
				refreshViews();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				handler.removeCallbacks(hideTask);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				player.seekTo(bar.getProgress());
				scheduleAutoHide();
			}
		});
		refreshViews();
	}

	// ---- building ----

	private static FrameLayout.LayoutParams matchParent() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	private static FrameLayout.LayoutParams centered() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	private ImageView imageButton(int icon) {
		ImageView view = new ImageView(activity);
		view.setImageResource(icon);
		return view;
	}

	private LinearLayout bar() {
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x66000000);
		return bar;
	}

	private TextView timeText() {
		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setText(formatTime(0));
		return text;
	}

	private static String formatTime(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private static int visible(boolean show) {
		return show ? View.VISIBLE : View.GONE;
	}

	private void refreshViews() {
		int state = player.getState();
		boolean playing = state == VideoPlayer.STATE_PLAYING;
		boolean preparing = state == VideoPlayer.STATE_PREPARING;
		cover.setVisibility(visible(showCover && (state == VideoPlayer.STATE_IDLE || state == VideoPlayer.STATE_ERROR || preparing)));
		loading.setVisibility(visible(showLoading && preparing));
		status.setVisibility(visible(showStatus && state == VideoPlayer.STATE_ERROR));
		centerPlay.setVisibility(visible(showCenterPlay && !playing && !preparing && !locked));
		controller.setVisibility(visible(showController && controllerShown));
		topBar.setVisibility(visible(showTopBar && !locked));
		bottomBar.setVisibility(visible(showBottomBar && !locked));
		lock.setVisibility(visible(showLock));
		back.setVisibility(visible(showBack));
		menu.setVisibility(visible(showMenu));
		fullScreenButton.setVisibility(visible(showFullScreen));
		volume.setVisibility(visible(showVolume));
		seekBar.setVisibility(visible(showProgress));
		currentTime.setVisibility(visible(showTime));
		totalTime.setVisibility(visible(showTime));
		rotation.setVisibility(visible(showRotation));
		playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		volume.setImageResource(player.isMute() ? android.R.drawable.ic_lock_silent_mode
				: android.R.drawable.ic_lock_silent_mode_off);
	}

	private void updateProgress() {
		int duration = player.getDuration();
		int position = player.getCurrentPosition();
		seekBar.setMax(duration);
		seekBar.setProgress(position);
		currentTime.setText(formatTime(position));
		totalTime.setText(formatTime(duration));
	}

	private void scheduleAutoHide() {
		handler.removeCallbacks(hideTask);
		if (autoHideController && controllerShown && player.isPlaying()) {
			handler.postDelayed(hideTask, AUTO_HIDE_MILLIS);
		}
	}

	private void notifyCompletion() {
		if (playerCompletionListener != null) {
			playerCompletionListener.onCompletion(player);
		}
		if (mediaCompletionListener != null) {
			mediaCompletionListener.onCompletion(player);
		}
		if (videoCompletionListener != null) {
			videoCompletionListener.onCompletion(player);
		}
	}

	/** The video surface, sized by the scale type, the video's size and the width percent. */
	private class VideoSurface extends SurfaceView implements SurfaceHolder.Callback {

		VideoSurface(Activity context) {
			super(context);
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			player.setDisplay(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			player.setDisplay(null);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (widthPercent > 0f && widthPercent < 1f) {
				width = (int) (width * widthPercent);
			}
			float aspect = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0f;
			if (scaleType == 4) {
				aspect = 16f / 9f;
			} else if (scaleType == 5) {
				aspect = 4f / 3f;
			}
			if (scaleType == 2 && videoWidth > 0) {
				width = videoWidth;
				height = videoHeight;
			} else if (scaleType != 3 && aspect > 0f && width > 0 && height > 0) {
				boolean wider = (float) width / height > aspect;
				boolean fill = scaleType == 1;
				if (wider != fill) {
					width = (int) (height * aspect);
				} else {
					height = (int) (width / aspect);
				}
			}
			setMeasuredDimension(width, height);
		}
	}

	// ---- chainable settings ----

	public VideoPlayerView setTitle(String text) {
		title.setText(text);
		return this;
	}

	public VideoPlayerView setScaleType(int type) {
		scaleType = type;
		surface.requestLayout();
		return this;
	}

	/** Asks the activity for this screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
	public VideoPlayerView setPlayerOrientation(int orientation) {
		activity.setRequestedOrientation(orientation);
		return this;
	}

	/** 1 when the player is shown full screen, 0 inline. */
	public VideoPlayerView setDisplayMode(int mode) {
		displayMode = mode;
		return this;
	}

	public VideoPlayerView setDisplayType(int type) {
		return setDisplayMode(type);
	}

	/** Taps on the video no longer show or hide the controller. */
	public VideoPlayerView setTouchDisabled(boolean disabled) {
		touchDisabled = disabled;
		return this;
	}

	public VideoPlayerView setLooping(boolean looping) {
		player.setLooping(looping);
		return this;
	}

	/** setUrl/setVideoUrl start playing at once. */
	public VideoPlayerView setAutoPlay(boolean auto) {
		autoPlay = auto;
		return this;
	}

	public VideoPlayerView setAutoHideController(boolean autoHide) {
		autoHideController = autoHide;
		scheduleAutoHide();
		return this;
	}

	public VideoPlayerView setSeekEnabled(boolean enabled) {
		seekBar.setEnabled(enabled);
		return this;
	}

	public VideoPlayerView setMute(boolean mute) {
		player.setMute(mute);
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowTopBar(boolean show) {
		showTopBar = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowBottomBar(boolean show) {
		showBottomBar = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowController(boolean show) {
		showController = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowLock(boolean show) {
		showLock = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowBack(boolean show) {
		showBack = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowFullScreen(boolean show) {
		showFullScreen = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowFullScreenButton(boolean show) {
		return setShowFullScreen(show);
	}

	public VideoPlayerView setShowVolumeButton(boolean show) {
		showVolume = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowProgress(boolean show) {
		showProgress = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowLoading(boolean show) {
		showLoading = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView setShowCover(boolean show) {
		showCover = show;
		refreshViews();
		return this;
	}

	public VideoPlayerView hideTopBar(boolean hide) {
		return setShowTopBar(!hide);
	}

	public VideoPlayerView hideMenu(boolean hide) {
		showMenu = !hide;
		refreshViews();
		return this;
	}

	public VideoPlayerView hideFullscreen(boolean hide) {
		return setShowFullScreen(!hide);
	}

	public VideoPlayerView hideBack(boolean hide) {
		return setShowBack(!hide);
	}

	public VideoPlayerView hideCenterPlayer(boolean hide) {
		showCenterPlay = !hide;
		refreshViews();
		return this;
	}

	public VideoPlayerView hideTimeText(boolean hide) {
		showTime = !hide;
		refreshViews();
		return this;
	}

	public VideoPlayerView hideRotation(boolean hide) {
		showRotation = !hide;
		refreshViews();
		return this;
	}

	public VideoPlayerView hideBottomBar(boolean hide) {
		return setShowBottomBar(!hide);
	}

	public VideoPlayerView setOnFullScreenListener(OnFullScreenListener listener) {
		fullScreenListener = listener;
		return this;
	}

	public VideoPlayerView setFullScreenListener(OnFullScreenListener listener) {
		return setOnFullScreenListener(listener);
	}

	public VideoPlayerView setOnVideoStateListener(OnVideoStateListener listener) {
		videoStateListener = listener;
		return this;
	}

	public VideoPlayerView setVideoStateListener(OnVideoStateListener listener) {
		return setOnVideoStateListener(listener);
	}

	// ---- other settings ----

	public void setOnCompletionListener(VideoPlayer.OnVideoCompletionListener listener) {
		playerCompletionListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnVideoCompletionListener listener) {
		mediaCompletionListener = listener;
	}

	public void setVideoCompletionListener(IVideoPlayer.OnVideoCompletionListener listener) {
		videoCompletionListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/** The video takes this part (0..1) of the player's width; 0 or 1 means all of it. */
	public void setWidthPercent(float percent) {
		widthPercent = percent;
		surface.requestLayout();
	}

	/** Where (milliseconds) the next playback starts. */
	public void setStartPosition(int positionMs) {
		startPosition = positionMs;
	}

	public void setCoverMode(int mode) {
		cover.setScaleType(mode == 0 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
	}

	/** Whether the cover image shows while the video does not play. */
	public void setThumbnailVisibility(int visibility) {
		setShowCover(visibility == View.VISIBLE);
	}

	/** Whether the status text (playback failed) shows on an error. */
	public void setStatusVisibility(int visibility) {
		showStatus = visibility == View.VISIBLE;
		refreshViews();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void attachActivity(Activity activity) {
		setActivity(activity);
	}

	// ---- playback ----

	public void setUrl(String url) {
		this.url = url;
		if (autoPlay) {
			player.play(url, startPosition);
		}
	}

	public void setVideoUrl(String url) {
		setUrl(url);
	}

	public void play(String url) {
		this.url = url;
		player.play(url, startPosition);
	}

	public String getUrl() {
		return url;
	}

	public String getVideoUrl() {
		return url;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public int getPlayState() {
		return player.getState();
	}

	public int getStatus() {
		return player.getState();
	}

	public void pause() {
		player.pause();
	}

	public void resume() {
		player.resume();
	}

	public void stop() {
		player.stop();
	}

	public void release() {
		player.release();
	}

	/** Switches between full screen (no status bar, landscape) and inline (portrait). */
	public void toggleFullScreen() {
		displayMode = displayMode == 1 ? 0 : 1;
		if (displayMode == 1) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void hideController() {
		handler.removeCallbacks(hideTask);
		controllerShown = false;
		refreshViews();
	}

	// ---- views ----

	public View getView() {
		return rootView;
	}

	public View getPlayerRootView() {
		return rootView;
	}

	public View getControllerView() {
		return controller;
	}

	public ImageView getThumbnailView() {
		return cover;
	}

	public ImageView getCoverView() {
		return cover;
	}
}
