/*
 * Wraps Android's PackageManager and the system installer. It checks whether a package name is
 * installed, reads package info from an APK file on disk and opens the install screen for an APK
 * URI. isApkFile builds on getApkPackageInfo, so any file the package manager can parse counts as
 * an APK.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ApkInstaller {
    public static boolean isPackageInstalled(Context context,String pName) {
        boolean isInstalled;
        // A null or empty name is reported as not installed without querying the package manager.
        if(TextUtils.isEmpty(pName)){
            isInstalled=false;
        }else{
            PackageInfo packageInfo;
            try {
                // Flags 0 ask only for basic info; an unknown package throws
                // NameNotFoundException, which is turned into false.
                packageInfo = context.getPackageManager().getPackageInfo(
                        pName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            isInstalled = packageInfo != null;
        }
        return isInstalled;
    }

    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent();
        // NEW_TASK is required when the context is not an Activity, such as an Application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Reads the package info of an APK file; null if the file can't be parsed.
     */
    public static PackageInfo getApkPackageInfo(Context context,String path){
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        return pkgInfo;
    }
    public static boolean isApkFile(Context context,File file) {
        // Uses the absolute path because getPackageArchiveInfo takes a file path rather than a
        // File.
        return getApkPackageInfo(context,file.getAbsolutePath()) != null;
    }
}
