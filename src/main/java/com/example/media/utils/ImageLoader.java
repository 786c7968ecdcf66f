/*
 * Loads remote images into ImageViews through a single shared instance that init creates. load
 * binds a URL to a view and shows a cached bitmap at once. Otherwise it shows a placeholder colour
 * and queues loadBitmap on a three-thread pool. On the main thread, the result is shown only if
 * the view is still bound to that URL, with an optional fade. Listeners registered with
 * addCallback fire once, on the next show of their URL.
 */
package com.example.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a bitmap from a URL, keeps it in a memory cache and binds it to ImageViews.
 */
public class ImageLoader {

	public interface OnImageLoadedListener {
		void onImageLoaded(ImageView imageView, String url);
	}

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	/**
	 * Weak keys let a discarded view drop out of the map, and the last bound URL decides whether a
	 * finished download may still be shown.
	 */
	private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();
	private final Map<String, List<OnImageLoadedListener>> callbacks = new HashMap<String, List<OnImageLoadedListener>>();
	/**
	 * At most three downloads run at a time; later ones queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int placeholderColor;
	private boolean fadeIn = true;

	private ImageLoader(Context context) {
		// The cache holds one eighth of the max heap, measured in KB to match sizeOf, e.g. a 256
		// MB heap gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
	}

	public static void initWithColor(Context context, int color) {
		init(context);
		// The colour is set even if init had already run, so a later call replaces the placeholder
		// colour.
		instance.placeholderColor = color;
	}

	public static ImageLoader getInstance() {
		// Null until init has been called.
		return instance;
	}

	/** Blocking: from the cache, else downloaded. Call it off the main thread. */
	public Bitmap loadBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// Any failure, including a stream BitmapFactory cannot decode, yields null, and
			// nothing is cached.
			bitmap = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}

	/** Asynchronous: binds the URL to the view and shows its bitmap when loaded. */
	public void load(final String url, final ImageView imageView) {
		synchronized (boundUrls) {
			// The view is bound before the cache check, so a download still running for a URL
			// bound earlier is dropped when it finishes.
			boundUrls.put(imageView, url);
		}
		// With a null URL the placeholder is shown and the queued load returns null, so nothing
		// more happens.
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			show(imageView, url, cached, false);
			return;
		}
		imageView.setImageDrawable(new ColorDrawable(placeholderColor));
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound while the download ran; the bitmap is
						// still cached either way.
						if (url.equals(getUrl(imageView))) {
							show(imageView, url, bitmap, fadeIn);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, String url, Bitmap bitmap, boolean fade) {
		Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		if (fade) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(placeholderColor), drawable });
			imageView.setImageDrawable(transition);
			transition.startTransition(300);
		} else {
			imageView.setImageDrawable(drawable);
		}
		List<OnImageLoadedListener> listeners;
		synchronized (callbacks) {
			// Removing the list makes each listener fire once, on the first show of its URL, from
			// the cache or from a download.
			listeners = callbacks.remove(url);
		}
		if (listeners != null) {
			for (OnImageLoadedListener listener : listeners) {
				listener.onImageLoaded(imageView, url);
			}
		}
	}

	/** The URL last bound to the view. */
	public String getUrl(ImageView imageView) {
		synchronized (boundUrls) {
			return boundUrls.get(imageView);
		}
	}

	public void clearCache() {
		cache.evictAll();
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void addCallback(String url, OnImageLoadedListener listener) {
		synchronized (callbacks) {
			List<OnImageLoadedListener> list = callbacks.get(url);
			if (list == null) {
				list = new ArrayList<OnImageLoadedListener>();
				callbacks.put(url, list);
			}
			list.add(listener);
		}
	}
}
