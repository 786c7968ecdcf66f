package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads the SDK's images with Glide. Server image paths may be relative to the media host.
 */
public class ImageLoader {

    private static final String MEDIA_HOST = "http://static.media.example/";

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /** The full URL of a server image path. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        }
        return MEDIA_HOST + (url.startsWith("/") ? url.substring(1) : url);
    }
}
