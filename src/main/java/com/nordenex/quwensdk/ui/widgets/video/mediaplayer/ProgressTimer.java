/*
 * Runs task on the main looper every 500 ms from start() until stop() or cancel(). start() first
 * removes any pending tick, so repeated calls keep a single chain running.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #task} on the main thread every half second between start() and stop()/cancel().
 */
class ProgressTimer {

    private static final long INTERVAL = 500;

    Runnable task;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
            // Re-posts itself even while task is null, so the chain only ends through stop() or
            // cancel().
            handler.postDelayed(this, INTERVAL);
        }
    };

    void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }

    void cancel() {
        handler.removeCallbacks(tick);
        task = null;
    }
}
