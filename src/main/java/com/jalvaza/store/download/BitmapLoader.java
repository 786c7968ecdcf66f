/*
 * Downloads an image from a URL into a per-category disk cache and delivers the decoded Bitmap to
 * a Handler, reusing the cached file when it already decodes. A caller builds the loader, may set
 * a delay, then calls run(), overridden from Cancellable. run() builds the cache file path from
 * storageType, fileFormat, itemId and nameSuffix, decodes an existing file, and otherwise opens an
 * HTTP connection, streams the body to disk through saveAndDecode and decodes the result. Decoding
 * shrinks large images by pixel count and retries with coarser sampling on OutOfMemoryError.
 * cancel() sets the cancelled flag that run() checks at several points and disconnects the shared
 * connection field, and the result is posted as a Message unless the load was cancelled.
 */
package com.jalvaza.store.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config2.NetworkConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class BitmapLoader implements Cancellable {

	/**
	 * Used by the fourth constructor's Handler, which passes it the delivered bitmap (null when
	 * loading failed) and the loader's storageType; that Handler ignores the return value.
	 */
	public interface BitmapCallback {
		Bitmap process(Bitmap bitmap,int storeType);
	}

	private int itemId;
	private int requestId;
	private String url;
	private Handler handler;
	private Context context;
	/**
	 * Milliseconds run() sleeps before starting; every constructor sets 400, and 0 skips the
	 * sleep.
	 */
	private int delay;
	private int storageType;
	/**
	 * A value of 1 names the cache file .png, while 2 or any other value names it .jpg; only the
	 * callback constructor sets 1, when downsample is false.
	 */
	private int fileFormat;
	/**
	 * Appended after itemId to form the file name; run() may extend or replace it for some storage
	 * types.
	 */
	private String nameSuffix;
	private boolean cancelled;
	private HttpURLConnection connection;
	/**
	 * When true, decodeFile shrinks large images by pixel count; when false it decodes at full
	 * size.
	 */
	private boolean downsample = true;

	private String tag = BitmapLoader.class.getSimpleName();

	/**
	 * requestId is copied into arg1 of the delivered Message so the handler can tell requests
	 * apart.
	 */
	public BitmapLoader(Context context, int requestId, int itemId,int storageType, String url, Handler handler) {
		nameSuffix = "";
		delay = 400;
		this.itemId = itemId;
		this.requestId = requestId;
		this.url = url;
		this.storageType = storageType;
		this.fileFormat = 2;
		this.handler = handler;
		this.context = context;
	}
	
	public BitmapLoader(Context context, int requestId, int itemId,String nameSuffix, int storageType, String url, boolean downsample,Handler handler) {
		this.nameSuffix = "";
		delay = 400;
		this.itemId = itemId;
		this.requestId = requestId;
		this.nameSuffix = nameSuffix;
		this.url = url;
		this.storageType = storageType;
		this.fileFormat = 2;
		this.handler = handler;
		this.context = context;
		this.downsample = downsample;
	}
	
	/**
	 * No handler is set, so run() still downloads and caches but deliver() sends nothing; itemId
	 * stays 0, so the file name is the cache path plus nameSuffix alone.
	 */
	public BitmapLoader(Context context,String nameSuffix,int storageType,String url) {
		this.nameSuffix = "";
		this.delay = 400;
		
		this.nameSuffix = nameSuffix;
		this.url = url;
		this.storageType = storageType;
		this.fileFormat = 2;
		this.context = context;
	}

	public BitmapLoader(final Context context, final String url,final BitmapCallback callback, int itemId, String nameSuffix,final int storageType, boolean downsample) {

		this.delay = 400;
		this.itemId = itemId;
		this.storageType = storageType;
		this.nameSuffix = nameSuffix;
		this.context = context;
		this.downsample = downsample;
		if (downsample) {
			this.fileFormat = 2;
		} else {
			this.fileFormat = 1;
		}
		this.url = url;
		// A Handler created without a Looper argument binds to the constructing thread's looper,
		// so the callback runs on that thread, and this constructor needs a thread that has a
		// looper.
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				final Bitmap bm = (Bitmap) msg.obj;
				callback.process(bm, storageType);
			}

		};

	}
    
	
	public int getTaskId(){
		return itemId;
	}
	
	public void setDelay(int delay){
		this.delay = delay;
	}
    
	@Override
	public void run() {
		
		if (delay != 0) {
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		}
		// Checked after the sleep so that a cancel during the delay stops the load before any disk
		// or network work.
		if (cancelled || url == null) {
			return;
		}
		
		String cachePath;
		if(storageType == 1) {
			cachePath = StorageConfig.themePicCacheDir;
			// For a URL ending ".../pic01.jpg", start points past the last slash and end at the
			// dot, so "_pic01" is appended; with no dot after the last slash, start >= end and the
			// suffix is left unchanged.
			int start = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".");
			if(start < end){
				nameSuffix = nameSuffix + "_" + url.substring(start, end);
			}
		}
		else if(storageType == 2) {
			cachePath = StorageConfig.wallpaperCacheDir;
		}
		else if(storageType == 3) {
			cachePath = StorageConfig.guideWallpaperDir;
		}
		else if(storageType == 4) {
			cachePath = StorageConfig.liveWallpaperPicCacheDir;
			int start = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".");
			if(start < end){
				nameSuffix = nameSuffix + "_" + url.substring(start, end);
			}
		} else if(storageType == 5) {
			cachePath = StorageConfig.userDir;
			int start = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".");
			if(start < end){
				// Unlike types 1 and 4, this replaces the caller's suffix instead of appending to
				// it.
				nameSuffix = "_" + url.substring(start, end);
			}
		} else {
			cachePath = StorageConfig.otherCacheDir;
		}
		
		String cachefile;
		// Example: storageType 1, itemId 7, nameSuffix "s", fileFormat 2 and URL ".../pic01.jpg"
		// give themePicCacheDir + "7s_pic01.jpg"; with itemId 0 the number is left out.
		if(fileFormat==1){
			if(itemId == 0){
				cachefile = cachePath + nameSuffix;
			}else{
				cachefile = cachePath + itemId + nameSuffix;
			}
			if(!cachefile.endsWith(".png")){
				cachefile = cachefile+".png";
			}
		} else if(fileFormat==2){
			if(itemId == 0){
				cachefile = cachePath + nameSuffix;
			}else{
				cachefile = cachePath + itemId + nameSuffix;
			}
			if(!cachefile.endsWith(".jpg")){
				cachefile = cachefile+".jpg";
			}
			
		} else {
			if(itemId == 0){
				cachefile = cachePath + nameSuffix;
			}else{
				cachefile = cachePath + itemId + nameSuffix;
			}
			if(!cachefile.endsWith(".jpg")){
				cachefile = cachefile+".jpg";
			}
		}
		
		File cache = new File(cachefile);
		Bitmap bitmap = null;
		// A cached file is reused only if it decodes; a null decode falls through to downloading
		// again, which overwrites the file.
		if (cache.exists()) {
			bitmap = decodeFile(cachefile, downsample);
		}
		if (bitmap == null) {
			try {
				InputStream stream = openStream(context, url);
				bitmap = saveAndDecode(stream, cachefile, storageType);
				// Checked after the download, so a cancelled load closes the stream and sends
				// nothing even though the file is already written.
				if (cancelled) {
					stream.close();
					return;
				}
				// Fallback decode straight from the stream; an OutOfMemoryError is swallowed and
				// leaves bitmap null.
				if (bitmap == null) {
					try {
						bitmap = BitmapFactory.decodeStream(stream);
					} catch (OutOfMemoryError e) {

					}
				}
				
				stream.close();
			} catch (Exception e) {
				// Any failure while downloading or writing removes the file at the final path, so
				// a partial file is not read back later as a cached image.
				if(cache.exists()){
					cache.delete();
				}
				e.printStackTrace();
			}
		}
		// A failed load still delivers, with a null bitmap, so the receiver hears back unless the
		// load was cancelled.
		if (!cancelled) {
			deliver(bitmap);
		}
	}

	private void log(String message) {
		System.out.println("info:" + message);
	}

	/**
	 * Looks up a cached image without network access; it knows only types 1 and 2 (all others map
	 * to otherCacheDir), ignores nameSuffix, decodes at full size, and returns null when the file
	 * is absent.
	 */
	public static Bitmap loadCached(int itemId, int storageType,int fileFormat) {
		
		String cachePath;
		if (storageType == 1) {
			cachePath = StorageConfig.themePicCacheDir;
		} else if (storageType == 2) {
			cachePath = StorageConfig.wallpaperCacheDir;
		} else {
			cachePath = StorageConfig.otherCacheDir;
		}

		String cachefile;
		if (fileFormat == 1) {
			cachefile = cachePath + itemId + ".png";
		} else if (fileFormat == 2) {
			cachefile = cachePath + itemId + ".jpg";
		} else {
			cachefile = cachePath + itemId + ".jpg";
		}
		File cache = new File(cachefile);
		Bitmap bitmap = null;
		if (cache.exists()) {
			bitmap = decodeFile(cachefile, false);
		}
		return bitmap;
	}

	private void deliver(Bitmap bitmap) {
		// The Message carries requestId in arg1 and the bitmap, possibly null, in obj; with no
		// handler it is dropped.
		Message msg = new Message();
		msg.what = 10086;
		msg.arg1 = requestId;
		msg.obj = bitmap;
		
		if(handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public void cancel() {
		cancelled = true;
		// connection is only set once openStream runs, so a cancel before that just sets the flag.
		if (connection != null) {
			// disconnect off the calling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (connection != null) {
							connection.disconnect();
						}
					} catch (NullPointerException e) {
					} catch (Exception e) {
					}
				}

			}).start();

		}

	}

	/**
	 * Stores the connection in the field so cancel() can disconnect it; returns null for any
	 * non-200 response or on any exception.
	 */
	public InputStream openStream(Context context, String url) {
		try {
			connection = openConnection(context, new URL(url));
			if (connection.getResponseCode() == 200) {
				return connection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Bitmap saveAndDecode(InputStream stream, String cachefile,int storageType) throws IOException {

		BufferedOutputStream outputStream = null;
		byte[] buffer = new byte[1024];

		File resourceCacheDir;
		File resourceCacheDirNoMedia;

		if (storageType == 1) {
			resourceCacheDir = new File(StorageConfig.themePicCacheDir);
			// A ".nomedia" file is the Android convention that keeps the media scanner from
			// indexing images in that directory.
			resourceCacheDirNoMedia = new File(StorageConfig.themePicCacheDir,".nomedia");
		} else if (storageType == 2) {
			resourceCacheDir = new File(StorageConfig.wallpaperCacheDir);
			resourceCacheDirNoMedia = new File(StorageConfig.wallpaperCacheDir,".nomedia");
		} else if (storageType == 3) {
			resourceCacheDir = new File(StorageConfig.guideWallpaperDir);
			resourceCacheDirNoMedia = new File(StorageConfig.guideWallpaperDir,".nomedia");
		}
		else if (storageType == 4) {
			resourceCacheDir = new File(StorageConfig.liveWallpaperPicCacheDir);
			resourceCacheDirNoMedia = new File(StorageConfig.liveWallpaperPicCacheDir,".nomedia");
		}else if (storageType == 5) {
			resourceCacheDir = new File(StorageConfig.userDir);
			resourceCacheDirNoMedia = new File(StorageConfig.userDir,".nomedia");
		} else {
			resourceCacheDir = new File(StorageConfig.otherCacheDir);
			resourceCacheDirNoMedia = new File(StorageConfig.otherCacheDir,".nomedia");
		}
		
		if (!resourceCacheDir.exists()) {
			resourceCacheDir.mkdirs();
		}
		if (!resourceCacheDirNoMedia.exists()) {
			resourceCacheDirNoMedia.createNewFile();
		}

		// The download is written first to the path without its extension, for example
		// ".../7s_pic01" for ".../7s_pic01.jpg", and then renamed to the final name.
		String tempcachefile = cachefile.substring(0, cachefile.lastIndexOf("."));
		File tempFile = new File(tempcachefile);
		if (!tempFile.exists()) {
			tempFile.createNewFile();
		}

		outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));

		int len;
		// Copies the whole stream in 1 KB chunks and stops only at end of stream.
		while ((len = stream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		tempFile.renameTo(new File(cachefile));
		outputStream.flush();
		outputStream.close();
		Bitmap bitmap = decodeFile(cachefile, downsample);
		if (bitmap == null) {
			log(itemId + "");
		}
		return bitmap;
	}

	private HttpURLConnection openConnection(Context context, URL url)throws IOException {
        HttpURLConnection connection = null;
        
        Boolean isNetDowload = false;
        // Only retryCount values 3 or 4 route through a proxy; any other value connects directly.
        if (NetworkConstants.retryCount == 3
                || NetworkConstants.retryCount == 4) {
            isNetDowload = true;
        } else {
            isNetDowload = false;
        }
        if (isNetDowload) {
            String proxyHost = "";
            String proxyPort = "";
            
            // From Ice Cream Sandwich on, the proxy comes from the http.proxyHost and
            // http.proxyPort system properties; earlier releases ask android.net.Proxy for the
            // context's proxy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                proxyHost = java.lang.System.getProperties().getProperty(
                        "http.proxyHost");
                proxyPort = java.lang.System.getProperties().getProperty(
                        "http.proxyPort");
            } else {
                proxyHost = android.net.Proxy.getHost(context);
                proxyPort = android.net.Proxy.getPort(context) + "";
            }

            // A null host means no proxy is configured, so the direct connection is used.
            if (proxyHost != null) {
                InetSocketAddress inet = InetSocketAddress
                        .createUnresolved(proxyHost,
                                Integer.valueOf(proxyPort));
                Proxy proxy = new Proxy(Proxy.Type.HTTP, inet);

                connection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestMethod("GET");
        // Only the connect timeout is set here; no read timeout is configured.
        connection.setConnectTimeout(15000);
        return connection;
    }
	
	private static Bitmap decodeFile(final String filepath, boolean downsample) {
		Bitmap bitmap = null;
		try {
			if (downsample) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions into options and allocates no pixels.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(filepath, options);
				int rawHeight = options.outHeight;
				int rawWidth = options.outWidth;
				options.inJustDecodeBounds = false;
				
				// Sample size by pixel count: under 400,000 gives 1, over 400,000 or 900,000 gives
				// 2, over 1,600,000 gives 4, over 2,500,000 gives 5, and over 3,600,000 gives 6.
				// Example: 1080×1920 = 2,073,600 gives 4, which decodes to about 270×480.
				if (rawHeight * rawWidth < 400 * 1000) {
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				}
				else if (rawHeight * rawWidth > 1200 * 3000) {
					options.inSampleSize = 6;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				} else if (rawHeight * rawWidth > 2500 * 1000) {
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				} else if (rawHeight * rawWidth > 1600 * 1000) {
					options.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				} else if (rawHeight * rawWidth > 900 * 1000) {
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				} else if (rawHeight * rawWidth > 400 * 1000) {
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(filepath, options);
				}
				
				
			} else {
				bitmap = BitmapFactory.decodeFile(filepath);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// An OutOfMemoryError at any size falls back to sampling by 6 and upward.
			bitmap = decodeFileSampled(filepath, 6);
			
		}
		return bitmap;
	}

	/**
	 * Decodes with the given sample size and, on OutOfMemoryError, calls itself with one more (6,
	 * then 7, then 8) until a decode no longer runs out of memory.
	 */
	private static Bitmap decodeFileSampled(final String filepath,final  int sampled) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampled;
			bitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError e) {
			bitmap = decodeFileSampled(filepath, sampled + 1);
		}
		return bitmap;
	}
}
