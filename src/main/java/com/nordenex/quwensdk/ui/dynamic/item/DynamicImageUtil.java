/*
 * Helpers for a dynamic-list item that load media images into ImageViews and read URLs, covers and
 * durations from a DynamicListItemRespEntity's media list. The two show methods decide from the
 * scroll state whether to load now or hand the view to a DynamicItemCallback. Static images go
 * through ImageLoader with full disk caching. Animated ones are downloaded as files and decoded
 * with GifDrawable. The URL helpers all read the entity's media serials and prefer a cover URL
 * over the plain URL, and the suffix variants build on getImageUrl.
 */
package com.nordenex.quwensdk.ui.dynamic.item;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.android.utils.ActivityHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.ImageInfoRespEntity;
import com.nordenex.quwensdk.ui.impl.DynamicItemCallback;
import com.nordenex.quwensdk.utils.ImageLoader;

import java.io.File;
import java.io.IOException;

public class DynamicImageUtil {

    /**
     * With scrollState 0 the image loads right away. Otherwise the URL is stored in the view's
     * content description and the view is offered to the callback, and if addPendingImage returns
     * false the load happens immediately anyway.
     */
    public static void showImage(String imageUrl, int scrollState, DynamicItemCallback queueOperate, Context context, ImageView imageView) {
        if(0 == scrollState) {
            loadStatic(imageUrl, context, imageView);
        } else {
            imageView.setContentDescription(imageUrl);
            if (!queueOperate.addPendingImage(imageView)) {
                loadStatic(imageUrl, context, imageView);
            }
        }
    }

    /**
     * Same scroll-state rule as showImage, but loads through loadGif so animated content is
     * decoded.
     */
    public static void showImageAlt(String imageUrl, int scrollState, DynamicItemCallback queueOperate, Context context, ImageView imageView) {
        if(0 == scrollState) {
            loadGif(imageUrl, context, imageView);
        } else {
            imageView.setContentDescription(imageUrl);
            if (!queueOperate.addPendingImage(imageView)) {
                loadGif(imageUrl, context, imageView);
            }
        }
    }

    private static void loadGif(String imageUrl, final Context context, final ImageView imageView) {
        imageView.setTag(null);
        // downloadOnly fetches the raw file rather than a decoded image, so GifDrawable can read
        // every frame from it.
        Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    imageView.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(resource));

                } catch (IOException e) {
                    // A decode failure is only printed, and the view keeps whatever drawable it
                    // had before.
                    e.printStackTrace();
                }
            }
        });
    }

    private static void loadStatic(String imageUrl, Context context, final ImageView imageView) {
        imageView.setTag(null);
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk, and the
        // drawable is applied in the target callback once it is ready.
        ImageLoader.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    /**
     * Shows the view only when the first media item has a non-empty cover URL, and leaves
     * visibility unchanged for an empty media list. Returns false in both cases.
     */
    public static boolean setImageVisibility(DynamicListItemRespEntity entity, ImageView imageView) {
        boolean ret = false;
        if(entity.getMediaSerials().size() != 0) {
            imageView.setVisibility(TextUtils.isEmpty(entity.getMediaSerials().get(0).getCoverUrl()) ? View.GONE : View.VISIBLE);
            ret = false;
        }
        return ret;
    }

    /**
     * Visibility follows the first item's cover URL as in setImageVisibility, and the duration is
     * set as text even when the view is hidden. Returns true whenever the media list is non-empty.
     */
    public static boolean setTextAndVisibility(DynamicListItemRespEntity entity, TextView textView) {
        boolean ret = false;
        if(entity.getMediaSerials().size() != 0) {
            textView.setVisibility(TextUtils.isEmpty(entity.getMediaSerials().get(0).getCoverUrl()) ? View.GONE : View.VISIBLE);
            textView.setText(entity.getMediaSerials().get(0).getDuration());
            ret = true;
        }
        return ret;
    }

    public static boolean hasFirstImage(DynamicListItemRespEntity entity) {
        boolean ret = false;
        // An empty media list gives false without touching any item.
        if(entity.getMediaSerials().size() != 0) {
            ret = !TextUtils.isEmpty(entity.getMediaSerials().get(0).getCoverUrl());
        }
        return ret;
    }

    /**
     * When the list is non-empty, position must be a valid index into it. An empty list yields an
     * empty string.
     */
    public static String getImageUrl(DynamicListItemRespEntity entity, int position) {
        String imageUrl = "";
        if(entity.getMediaSerials().size() == 0) {
            return imageUrl;
        }

        // The cover URL wins, and the plain URL is used only when the cover is empty.
        imageUrl = TextUtils.isEmpty(entity.getMediaSerials().get(position).getCoverUrl()) ? entity.getMediaSerials().get(position).getUrl() : entity.getMediaSerials().get(position).getCoverUrl();

        return imageUrl;
    }

    public static String getImageUrlWithSuffix(DynamicListItemRespEntity entity, int position, String suffix) {
        String imageUrl = getImageUrl(entity, position);

        // Example: "a.jpg" with suffix "_s" gives "a.jpg_s", while "a.gif" stays unchanged.
        if(!imageUrl.endsWith(".gif")) {
            imageUrl += suffix;
        }

        return imageUrl;
    }

    public static String getImageUrlWithSuffixOption(DynamicListItemRespEntity entity, int position, String suffix, boolean force) {
        String imageUrl = getImageUrl(entity, position);

        // With force set, the suffix is appended even to .gif URLs; otherwise this behaves like
        // getImageUrlWithSuffix.
        if(force) {
            imageUrl += suffix;
        } else {
            if (!imageUrl.endsWith(".gif")) {
                imageUrl += suffix;
            }
        }

        return imageUrl;
    }

    public static boolean isWifiConnected() {
        Context context = ActivityHelper.getGlobalApplicationContext();
        if (context == null) { // 如果context为null则不进行下面的操作
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is queried, and a null NetworkInfo, as for a device that does not
        // support that network type, counts as not connected.
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }
}
