/*
 * Returns the SDK's folders, creating any that are missing. Downloads use the app's external files
 * folder, or internal storage when that is unavailable. Images use the shared Pictures folder, and
 * the cache goes under the app's cache folder.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's folders: downloads (APKs), saved images, cache. Made on first use.
 */
public class FileUtils {

    public static File getDownloadDir(Context context) {
        return mkdirs(new File(getRoot(context), "download"));
    }

    public static String getImageDir(Context context) {
        // The image folder is the public Pictures folder, shared with other apps. Only when that
        // is null does it fall back to the app's own root.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getRoot(context), "image");
        }
        return mkdirs(dir).getAbsolutePath();
    }

    public static File getCacheDir(Context context) {
        return mkdirs(new File(context.getCacheDir(), "quwen"));
    }

    private static File getRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        return root == null ? context.getFilesDir() : root;
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
