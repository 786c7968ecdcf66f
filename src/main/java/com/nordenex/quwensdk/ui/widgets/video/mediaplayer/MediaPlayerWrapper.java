package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import java.io.IOException;

/**
 * android.media.MediaPlayer that reports its errors to one listener and knows whether it has a data source
 * (isReady: it may be prepared).
 */
class MediaPlayerWrapper extends android.media.MediaPlayer {

    private boolean ready;

    MediaPlayerWrapper(android.media.MediaPlayer.OnErrorListener errorListener) {
        setOnErrorListener(errorListener);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
        ready = true;
    }

    @Override
    public void reset() {
        super.reset();
        ready = false;
    }

    boolean isReady() {
        return ready;
    }
}
