/*
 * Static helpers built on the context from BRApplication.getInstance(): reading this app's version
 * name, showing short or long toasts, and starting another activity with an option to clear the
 * task.
 */
package com.jalvaza.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.jalvaza.android.utils.app.BRApplication;

public class ActivityHelper {

    public static Context getGlobalApplicationContext() {
        return BRApplication.getInstance();
    }

    public static String getCurrentVersionName() {
        Context context = getGlobalApplicationContext();
        try {
            // Asks the package manager for this app's own package info with no extra flags; if the
            // package is not found, the method returns an empty string instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showToast(String msg) {
        Toast.makeText(getGlobalApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(getGlobalApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(getGlobalApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void switchTo(Activity activity, Class<?> cls, Intent intent, boolean isClearHistory) {
        intent.setClass(activity, cls);
        // Clearing history adds both flags so the target starts a fresh task, and the calling
        // activity finishes after starting it.
        if (isClearHistory) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (isClearHistory) {
            activity.finish();
        }
    }
}
