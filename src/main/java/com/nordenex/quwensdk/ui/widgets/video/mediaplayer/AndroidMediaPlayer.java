/*
 * Plays video through a media player wrapper, either straight from a non-HTTP path or, for
 * http/https URLs, from a file that is still downloading. On each download progress callback it
 * checks whether enough bytes past startOffset have arrived; if so, reopenSource builds a player
 * over the partial local file and prepares it. When a prepared player errors, it is released and
 * rebuilt the same way, then seeks to the position the progress timer last sampled. The state
 * field lets only one preparation run at a time, and the started flag is carried across rebuilds.
 * Player callbacks are relayed to listeners obtained from getListeners.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class AndroidMediaPlayer extends MediaPlayer {
    private static final int STATUS_PREPERING = 0;
    private static final int STATUS_IDLE = 1;
    private VideoSource source;
    private String dataSource;
    private Context context;
    /**
     * Last position sampled by the progress timer; after a rebuild it is the seek target when
     * playback had been started.
     */
    private long currentPosition;
    /**
     * Uninitialised, so it starts at 0, the preparing value; reopenSource does nothing until
     * prepare() runs without a ready player or releasePlayer sets the idle value.
     */
    private int state;
    private boolean looping;
    private boolean started;
    private boolean prepared;
    private boolean hasError;
    private boolean released;
    /**
     * Created once, with the first player, and kept across rebuilds; its task reads the player
     * field on every run, so it follows whichever player is current.
     */
    private ProgressTimer progressTimer;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private MediaPlayerWrapper player;

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    /**
     * Any previous source is stopped first. For a network URL no player is made here; one appears
     * only after enough data is buffered. For other paths the player is created and given the path
     * at once, and an IOException goes to the ErrorListeners instead of being thrown.
     */
    public void setDataSource(Context context, String url) {
        this.context = context;
        if (source != null) {
            source.stop();
        }
        dataSource = url;
        if (isNetworkUrl(url)) {
            source = new DownloadVideoSource(context, url);
            source.addListener(new VideoSource.SourceListener() {
                @Override
                public void onProgress(long progress, long total) {
                    long bufferSize;
                    // Before the window has moved off zero the threshold is the initial buffer
                    // size; after that it is the regular buffer size.
                    if (startOffset == 0) {
                        bufferSize = getInitialBufferSize();
                    } else {
                        bufferSize = getBufferSize();
                    }
                    // open the downloaded file once enough data is buffered or the download is done
                    if (progress - startOffset >= bufferSize || (source != null && progress == total)) {
                        reopenSource();
                    }
                    // Below the threshold the percent is taken against getBufferSize, for example
                    // 250,000 bytes past startOffset with a 1,000,000-byte buffer gives 25; at or
                    // past the threshold it reports 100.
                    if (progress - startOffset < bufferSize) {
                        for (MediaPlayer.BufferingListener listener : getListeners(MediaPlayer.BufferingListener.class)) {
                            listener.onBufferingUpdate((int) ((float)(progress - startOffset) * 1f / (float) getBufferSize() * 100f));
                        }
                    } else {
                        for (MediaPlayer.BufferingListener listener : getListeners(MediaPlayer.BufferingListener.class)) {
                            listener.onBufferingUpdate(100);
                        }
                    }
                    // Overall download percent, for example 3,000,000 of 12,000,000 bytes gives
                    // 25.
                    for (ProgressListener listener : getListeners(MediaPlayer.ProgressListener.class)) {
                        listener.onProgress((int) ((float) progress * 1f / (float) total * 100f));
                    }
                }

                @Override
                public void onCompleted(File file) {
                    // reopenSource returns early if a preparation is already in flight, so a
                    // completion during preparing only updates the listeners.
                    reopenSource();
                    for (MediaPlayer.BufferingListener listener : getListeners(MediaPlayer.BufferingListener.class)) {
                        listener.onBufferingUpdate(100);
                    }
                    for (ProgressListener listener : getListeners(MediaPlayer.ProgressListener.class)) {
                        listener.onProgress(100);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    for (ErrorListener listener : getListeners(MediaPlayer.ErrorListener.class)) {
                        listener.onError(e);
                    }
                }
            });
            // Starts the download; the callbacks above arrive later.
            source.prepare();
        } else {
            createPlayer();
            try {
                player.setDataSource(url);
            } catch (IOException e) {
                for (ErrorListener listener : getListeners(MediaPlayer.ErrorListener.class)) {
                    listener.onError(e);
                }
            }
        }
    }
    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        }
        return 0;
    }

    public void setAudioSessionId(int sessionId) {
        if (player != null) {
            player.setAudioSessionId(sessionId);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(screenOn);
        }
    }

    /**
     * Downloaded byte count where the current buffering window begins. It is moved forward when a
     * not-started prepare finishes, and when an error arrives after more than one buffer has
     * downloaded past it.
     */
    long startOffset = 0;

    /**
     * Runs only while idle. createPlayer clears started, so the value is saved and restored;
     * createPlayer builds a player only if none exists, and the local path is then set as its data
     * source.
     */
    private void reopenSource() {
        if (state != STATUS_IDLE) {
            return;
        }
        try {
            // keep the started flag across the player re-creation so playback resumes
            boolean startState = started;
            createPlayer();
            started = startState;

            if (source != null) {
                player.setDataSource(source.getLocalPath());
            }
        } catch (IOException e) {
            for (ErrorListener listener : getListeners(MediaPlayer.ErrorListener.class)) {
                listener.onError(e);
            }
            return;
        }
        // If the player is ready, prepare moves state to preparing, which blocks further reopens
        // until releasePlayer sets idle again.
        prepare();
    }


    private boolean isNetworkUrl(String url) {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * Listeners, display and surface are detached before release, and the state returns to idle so
     * the next progress or completion callback can rebuild.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setDisplay(null);
            player.setSurface(null);
            player.release();
            player = null;
        }
        state = STATUS_IDLE;
    }

    /**
     * Does nothing while a player exists. Otherwise it resets the per-player flags, wires every
     * callback, reattaches the stored holder or surface and applies looping.
     */
    private void createPlayer() {
        if (player == null) {
            hasError = false;
            started = false;
            prepared = false;
            released = false;
            player = new MediaPlayerWrapper(new android.media.MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                    // When more than one buffer has downloaded past the window start, the window
                    // moves to the current size. For example, with startOffset 0, a 1,000,000-byte
                    // buffer and 1,500,000 downloaded, startOffset becomes 1,500,000 and the next
                    // reopen waits for 2,500,000.
                    if (source != null && source.getDownloadedSize() > startOffset + getBufferSize()) {
                        if (source != null) {
                            startOffset = source.getDownloadedSize();
                        }
                    }
                    // After prepare, the player is dropped, and it is rebuilt right away only if
                    // the download is complete; otherwise the next progress callback rebuilds it.
                    // Before prepare, hasError is set, which stops position sampling, and the
                    // error is reported with what and extra.
                    if (isPrepared()) {
                        releasePlayer();
                        if (source != null && source.isComplete()) {
                            reopenSource();
                        }
                    } else {
                        hasError = true;
                        UnknownMediaPlayerException e = new UnknownMediaPlayerException();
                        e.what = what;
                        e.extra = extra;
                        for (MediaPlayer.ErrorListener listener : getListeners(MediaPlayer.ErrorListener.class)) {
                            listener.onError(e);
                        }
                    }
                    // Returning true tells Android the error was handled, so its completion
                    // callback is not fired as well.
                    return true;
                }
            });
            if (progressTimer == null) {
                progressTimer = new ProgressTimer();



                progressTimer.task = new Runnable() {
                    @Override
                    public void run() {
                        // Samples only a prepared player with no error; the value saved here is
                        // the resume point used in onPrepared.
                        if (player != null && isPrepared() && !hasError) {
                            currentPosition = player.getCurrentPosition();
                            int duration = player.getDuration();
                            for (MediaPlayer.PositionListener listener : getListeners(MediaPlayer.PositionListener.class)) {
                                listener.onPositionChanged(currentPosition, duration);
                            }
                        }
                    }
                };
            }
            player.setOnSeekCompleteListener(seekCompleteListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                    // While playing it reports 100 whatever percent the player gives.
                    if (isPlaying()) {
                        percent = 100;
                    }
                    for (MediaPlayer.BufferingListener listener : getListeners(MediaPlayer.BufferingListener.class)) {
                        listener.onBufferingUpdate(percent);
                    }
                }
            });
            player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    for (MediaPlayer.CompletionListener listener : getListeners(MediaPlayer.CompletionListener.class)) {
                        listener.onCompletion(AndroidMediaPlayer.this);
                    }
                }
            });
            player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                    // The first InfoListener that returns true consumes the event, and later
                    // listeners are not called.
                    for (InfoListener listener : getListeners(MediaPlayer.InfoListener.class)) {
                        if (listener.onInfo(AndroidMediaPlayer.this, what, extra)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // A holder takes precedence over a Surface, and a Surface is attached only on API 14
            // and above.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            } else if (surface != null) {
                if (Build.VERSION.SDK_INT >= 14) {
                    player.setSurface(surface);
                }
            }
            player.setLooping(looping);
        }
    }

    public void prepare() {
        // With no player, or one that is not ready, prepare only marks the state idle, which lets
        // a download source build the player on its next progress callback.
        if (player == null || !player.isReady()) {
            state = STATUS_IDLE;
        } else {
            state = STATUS_PREPERING;
            player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mp) {
                    prepared = true;
                    // Started means this is a rebuild during playback. The player seeks to the
                    // saved position and starts only once that seek completes, through a one-shot
                    // listener that then restores the shared seek listener. PreparedListeners are
                    // not called in this branch.
                    if (started) {
                        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(android.media.MediaPlayer mp) {
                                player.start();
                                player.setOnSeekCompleteListener(seekCompleteListener);
                            }
                        });
                        player.seekTo((int) currentPosition);
                    } else {
                        if (source != null) {
                            // Marks the downloaded size as the start of the next buffering window.
                            startOffset = source.getDownloadedSize();
                        }
                        for (PreparedListener listener : getListeners(MediaPlayer.PreparedListener.class)) {
                            listener.onPrepared(AndroidMediaPlayer.this);
                        }
                    }
                }
            });
            try {
                // Failures here are only printed, and the state stays preparing.
                player.prepareAsync();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void start() {
        if (player != null) {
            player.start();
            // Setting started makes getCurrentPosition and isPlaying read from the player, and it
            // is carried across rebuilds.
            started = true;
            if (progressTimer != null) {
                progressTimer.start();
            }
            for (StartListener listener : getListeners(MediaPlayer.StartListener.class)) {
                listener.onStart();
            }
        }
    }

    public void seekTo(long position) {
        // Before the first start, start and pause run first so that started is set; the Start and
        // Pause listeners fire as a result.
        if (!started) {
            start();
            pause();
        }
        if (player != null) {
            player.seekTo((int) position);
        }
    }

    public void pause() {
        // No effect before start; started is left true.
        if (started) {
            if (player != null) {
                player.pause();

                if (progressTimer != null) {
                    progressTimer.stop();
                }

                for (PauseListener listener : getListeners(MediaPlayer.PauseListener.class)) {
                    listener.onPause();
                }
            }
        }
    }

    public void reset() {
        // Acts only once started: it stops the download, resets the player and stops the timer.
        if (started) {
            if (source != null) {
                source.stop();
            }
            if (player != null) {
                player.reset();
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                for (ResetListener listener : getListeners(MediaPlayer.ResetListener.class)) {
                    listener.onReset();
                }
            }
        }
    }

    public void release() {
        // The download is stopped in every case, but Release listeners fire only if a player
        // existed.
        if (source != null) {
            source.stop();
        }
        if (player != null) {
            if (progressTimer != null) {
                progressTimer.cancel();
            }

            player.release();
            player = null;
            released = true;
            for (ReleaseListener listener : getListeners(MediaPlayer.ReleaseListener.class)) {
                listener.onRelease();
            }
        }
    }

    public long getCurrentPosition() {
        long position = 0;
        // Returns 0 until started, even if a player exists.
        if (started) {
            if (player != null) {
                position = player.getCurrentPosition();
            }
        }
        return position;
    }

    public long getDuration() {
        long duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    public boolean isPlaying() {
        boolean result = false;
        if (started) {
            if (player != null) {
                result = player.isPlaying();
            }
        }
        return result;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @TargetApi(14)
    public void setSurface(Surface surface) {
        // Stored so that players created later get it too; a failure on the current player is only
        // printed.
        this.surface = surface;
        if (player != null) {
            try {
                player.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAudioStreamType(int type) {
        if (player != null) {
            player.setAudioStreamType(type);
        }
    }

    /**
     * One shared instance is attached to every new player.
     */
    android.media.MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            for (MediaPlayer.VideoSizeChangedListener listener : getListeners(MediaPlayer.VideoSizeChangedListener.class)) {
                listener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    /**
     * Shared instance attached to each new player; prepare swaps it out for a one-shot seek and
     * puts it back afterwards.
     */
    private android.media.MediaPlayer.OnSeekCompleteListener seekCompleteListener = new android.media.MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {
            for (MediaPlayer.SeekListener listener : getListeners(MediaPlayer.SeekListener.class)) {
                listener.onSeekComplete(AndroidMediaPlayer.this.getCurrentPosition());
            }
        }
    };
}
