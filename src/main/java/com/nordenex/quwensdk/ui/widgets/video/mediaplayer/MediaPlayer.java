/*
 * Abstract base for a video player that owns a ListenerRegistry and declares listener interfaces
 * for lifecycle, position, progress, buffering, completion, seek, error, info and video-size
 * events. Each interface extends EventListener directly, which the registry requires. Callers
 * register any object implementing one or more of them through addListener and read the per-type
 * lists back with getListeners. Subclasses supply the video dimensions, and the buffer sizes are
 * exposed through the getters.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import java.util.EventListener;
import java.util.List;

public abstract class MediaPlayer {
    private ListenerRegistry listeners = new ListenerRegistry();
    /**
     * Both sizes start at 1024 × 500 = 512,000, and nothing here changes them.
     */
    private long bufferSize = 1024l * 500;
    private long initialBufferSize = 1024l * 500;

    public long getInitialBufferSize() {
        return initialBufferSize;
    }
    public long getBufferSize() {
        return bufferSize;
    }

    public interface PreparedListener extends EventListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface StartListener extends EventListener {
        void onStart();
    }

    public interface PauseListener extends EventListener {
        void onPause();
    }

    public interface ResetListener extends EventListener {
        void onReset();
    }

    public interface ReleaseListener extends EventListener {
        void onRelease();
    }

    public interface PositionListener extends EventListener {
        void onPositionChanged(long position, long duration);
    }

    public interface ProgressListener extends EventListener {
        void onProgress(int percent);
    }

    public interface BufferingListener extends EventListener {
        void onBufferingUpdate(int percent);
    }

    public interface CompletionListener extends EventListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface SeekListener extends EventListener {
        void onSeekComplete(long position);
    }

    public interface ErrorListener extends EventListener {
        void onError(Throwable e);
    }

    public interface InfoListener extends EventListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface VideoSizeChangedListener extends EventListener {
        /**
         * Receives the platform android.media.MediaPlayer rather than this class.
         */
        void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height);
    }

    public synchronized <T extends EventListener> void addListener(T listener) {
        listeners.addListener(listener);
    }

    public synchronized <T extends EventListener> List<T> getListeners(Class<T> listenerType) {
        return listeners.getListeners(listenerType);
    }

    public abstract int getVideoWidth();
    public abstract int getVideoHeight();

    /**
     * This is a non-static inner class, so creating one needs an enclosing MediaPlayer instance;
     * what and extra stay 0 until assigned.
     */
    public class UnknownMediaPlayerException extends Exception {
        public int what;
        public int extra;
    }
}
