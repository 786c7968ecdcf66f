/*
 * Glide loading helper: loadImage starts a request bound to the given context, picks a builder by
 * state through selectRequest, and loads the image into the ImageView.
 */
package com.jalvaza.store;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ImageDisplayHelper {
    /**
     * Opaque light grey drawable, shared by every request and shown while an image loads.
     */
    public static final ColorDrawable placeholder = new ColorDrawable(0xFFECECEC);

    private static DrawableRequestBuilder<String> applyPlaceholder(DrawableTypeRequest<String> request) {
        return request.placeholder(placeholder).crossFade();
    }

    private static DrawableRequestBuilder<String> applyFallback(DrawableTypeRequest<String> request) {
        return request.placeholder(placeholder).crossFade();
    }

    public static DrawableRequestBuilder<String> selectRequest(int type, DrawableTypeRequest<String> request) {
        DrawableRequestBuilder<String> imageRequest = null;
        // Types 1, 2 and any other value all get the same placeholder and crossfade, so type does
        // not change the result.
        switch (type) {
            case 1:
                imageRequest = applyPlaceholder(request);
                break;
            case 2:
                imageRequest = applyFallback(request);
                break;
            default:
                imageRequest = request.placeholder(placeholder).crossFade();
                break;
        }
        return imageRequest;
    }

    public static void loadImage(Context context, String url, ImageView target, int state) {
        // Glide.with(context) ties the request to that context's lifecycle, so the request is
        // paused or cancelled along with it.
        DrawableTypeRequest<String> request = Glide.with(context).load(url);

        DrawableRequestBuilder<String> handler = selectRequest(state, request);
        handler.into(target);
    }

    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
