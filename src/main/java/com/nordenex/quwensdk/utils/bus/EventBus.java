/*
 * Keeps one lazily created Otto bus for the SDK and delivers every posted event on the main
 * thread. Posts made on the main thread reach subscribers before post() returns. Posts from any
 * other thread are queued on the main looper.
 */
package com.nordenex.quwensdk.utils.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The SDK's event bus (Otto): subscribers register and receive events in {@code @Subscribe} methods
 * on the main thread.
 */
public class EventBus {

    private static EventBus instance;

    /**
     * ThreadEnforcer.ANY turns off Otto's own thread check. Main-thread delivery comes from post()
     * and applies only to posting, not to register or unregister.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
