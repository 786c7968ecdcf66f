/*
 * Shows short toasts from any thread: off the main thread, the call is posted to the main looper
 * and repeated there.
 */
package com.jalvaza.launcher3d.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, from the main thread or from any other thread.
 */
public class ToastHelper {

    public static void show(Context context, String msg) {
        // Toast.makeText needs a looper, so calls from other threads are re-posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showFromThread(context, msg);
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showFromThread(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, so this call takes the direct branch.
                show(context, msg);
            }
        });
    }

    public static void showFromBackground(Context context, String msg) {
        showFromThread(context, msg);
    }
}
