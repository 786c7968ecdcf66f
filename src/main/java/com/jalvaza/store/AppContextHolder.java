/*
 * Application subclass that, on creation, stores the application context and its resources in
 * static fields for code that has no Context of its own, and switches DebugLog output off.
 */
package com.jalvaza.store;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.android.volley.R;
import com.nordenex.base.util.DebugLog;
import com.nordenex.quwensdk.app.QuwenSDKApplication;

public class AppContextHolder extends QuwenSDKApplication {
    private static boolean sdkAtLeast9;

    static {
        if (Build.VERSION.SDK_INT >= 9)
            sdkAtLeast9 = true;
    }

    static Context appContext;

    static Resources appResources;

    @Override
    public String setQuWenAppName() {
        // This gives the SDK base class the app_name string from the imported R class.
        return getResources().getString(R.string.app_name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        appResources = appContext.getResources();
        DebugLog.setEnabled(false);
    }

    private static String appName = "";


    public static synchronized AppContextHolder getInstance() {
        return (AppContextHolder) appContext;
    }



}
