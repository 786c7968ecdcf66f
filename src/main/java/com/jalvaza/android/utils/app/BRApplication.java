/*
 * Keeps the running Application in a static field, so getInstance returns null before onCreate
 * runs.
 */
package com.jalvaza.android.utils.app;

import android.app.Application;

public class BRApplication extends Application {

    private static BRApplication instance;

    public static BRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
