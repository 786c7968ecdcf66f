/*
 * Abstract video source that reports progress as downloaded and total counts, completion with a
 * File, and errors to every registered SourceListener. Subclasses implement the prepare/stop
 * lifecycle and the query methods, and they call the protected notify methods, which walk the
 * registry's live SourceListener list.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import java.io.File;
import java.util.EventListener;
import java.util.List;

public abstract class VideoSource {
    private ListenerRegistry listeners = new ListenerRegistry();

    protected void notifyProgress(long downloaded, long total) {
        // The notify methods are not synchronized and iterate the stored list directly; with no
        // listeners the loop does nothing.
        for (SourceListener listener : getListeners()) {
            listener.onProgress(downloaded, total);
        }
    }

    protected void notifyCompleted(File file) {
        for (SourceListener listener : getListeners()) {
            listener.onCompleted(file);
        }
    }

    protected void notifyError(Throwable error) {
        for (SourceListener listener : getListeners()) {
            listener.onError(error);
        }
    }

    public interface SourceListener extends EventListener {
        void onProgress(long downloaded, long total);
        void onCompleted(File file);
        void onError(Throwable error);
    }

    public synchronized void addListener(SourceListener listener) {
        listeners.addListener(listener);
    }

    public synchronized List<SourceListener> getListeners() {
        return listeners.getListeners(SourceListener.class);
    }

    public abstract void prepare();
    public abstract void stop();
    public abstract boolean isComplete();
    public abstract long getDownloadedSize();
    public abstract String getLocalPath();
}
