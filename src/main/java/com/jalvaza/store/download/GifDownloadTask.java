/*
 * Fetches one image URL into a cache directory chosen by media type and posts the cached file's
 * path to a Handler, skipping the network when that file already exists. run() derives the
 * directory and file name from mediaType, downloads through openStream and saveStream, deletes a
 * partial file on failure, and then notifies unless cancelled. cancel() sets a flag and
 * disconnects the connection kept in a field, which can break off a download running on another
 * thread.
 */
package com.jalvaza.store.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.model.GifResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载gif，并缓存
 * 
 */
public class GifDownloadTask implements Cancellable {

	private int position;
	private int resourceId;
	private String fileNameSuffix = "";
	private Handler handler;
	private String url;
	private boolean cancelled;
	private boolean cacheEnabled = true;
	private int mediaType;// 0老快店资源没有类型/1：主题详情图片，2 为分享模式壁纸,3教学图，4,动态壁纸的预览缩略图
	private int format;
	private Context context;
	
	/**
	 * Kept as a field so cancel() can reach the connection that run() opened.
	 */
	private HttpURLConnection connection;

	public GifDownloadTask(Context context, int position, int resourceId,
			String fileNameSuffix, int mediaType, int format, String url,
			Handler handler) {
		this.resourceId = resourceId;
		this.position = position;
		this.fileNameSuffix = fileNameSuffix;
		this.url = url;
		this.mediaType = mediaType;
		this.format = format;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		if (cancelled)
			return;

		String cacheFilePath = null;
		String directoryPath = null;

		// Type 1 appends the URL's last path segment without its extension, e.g. .../a/pic.png
		// adds _pic, while type 4 appends the whole segment, adding _pic.png.
		if(mediaType == 1){
			directoryPath = StorageConfig.themePicCacheDir;
			this.fileNameSuffix = this.fileNameSuffix + "_" + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		} else if (mediaType == 2){
			directoryPath = StorageConfig.wallpaperCacheDir;
		} else if (mediaType == 3){
			directoryPath = StorageConfig.guideWallpaperDir;
		}  else if ( mediaType == 4){
			directoryPath = StorageConfig.liveWallpaperPicCacheDir;
			this.fileNameSuffix = this.fileNameSuffix + "_" + url.substring(url.lastIndexOf("/") + 1);
		} else {
			directoryPath = StorageConfig.otherCacheDir;
		}
		// No separator is added here: resourceId 42 with suffix "_s_pic" gives the directory path
		// followed by 42_s_pic.
		cacheFilePath = directoryPath + resourceId + this.fileNameSuffix;
		final File cacheFile = new File(cacheFilePath);

		if (!cacheFile.exists()) {
			try {
				// openStream returns null for a non-200 reply or an error; reading it in
				// saveStream then throws, and the catch deletes the empty file saveStream had
				// created.
				saveStream(openStream(context, url),cacheFilePath, mediaType);
			} catch (Exception e) {
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				e.printStackTrace();
			}
		}

		// A file cached by an earlier run is reported the same way; a task cancelled meanwhile
		// reports nothing.
		if (!cancelled && cacheFile.exists()) {
			notifyResult(cacheFilePath);
		}
	}

	/**
	 * Wraps the path and format in a GifResource and sends message what 10086 with arg1 set to
	 * position, so the receiver can match the image to its item.
	 */
	private void notifyResult(String gifPath) {
		GifResource gifResource = new GifResource();
		gifResource.gifPath = gifPath;
		gifResource.format = format;
		Message message = new Message();
		message.what = 10086;
		message.arg1 = position;
		message.obj = gifResource;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Checks the first three bytes for the ASCII signature "GIF"; if the read fails or the file is
	 * shorter, the unread bytes stay zero and it returns false.
	 */
	public static boolean isGifFile(String file) {

		byte[] b = new byte[3];
		try {
			InputStream inputStream = new FileInputStream(file);
			inputStream.read(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// "GIF" header bytes
		if (b[0] == 0x47 && b[1] == 0x49 && b[2] == 0x46) {
			return true;
		}

		return false;
	}

	@Override
	public void cancel() {
		this.cancelled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Returns the body stream only for HTTP 200; any other status or an exception yields null.
	 */
	public InputStream openStream(Context context, String url) {
		try {
			URL u = new URL(url);
			connection = openConnection(context, u);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return  connection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same type-to-directory mapping as run(), creating the directory and an empty
	 * .nomedia marker before writing; FileOutputStream truncates, so the target is rewritten from
	 * the start.
	 */
	private void saveStream(InputStream inputStream, String path,int type) throws IOException {
		File baseDir = null;
		File nomedia = null;
		if (type == 1) {// 主题详情
			baseDir = new File(StorageConfig.themePicCacheDir);
			nomedia = new File(StorageConfig.themePicCacheDir,".nomedia");
		} else if (type == 2) {// 分享模式壁纸
			baseDir = new File(StorageConfig.wallpaperCacheDir);
			nomedia = new File(StorageConfig.wallpaperCacheDir,".nomedia");
		} else if (type == 3) {// 教学图
			baseDir = new File(StorageConfig.guideWallpaperDir);
			nomedia = new File(StorageConfig.guideWallpaperDir,".nomedia");
		}else if (type == 4) {// 动态壁纸缓存目录
			baseDir = new File(StorageConfig.liveWallpaperPicCacheDir);
			nomedia = new File(StorageConfig.liveWallpaperPicCacheDir,".nomedia");
		} else {
			baseDir = new File(StorageConfig.otherCacheDir);
			nomedia = new File(StorageConfig.otherCacheDir,".nomedia");
		}
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		// 创建文件，避免系统图库扫描到
		if (!nomedia.exists()) {
			nomedia.createNewFile();
		}

		File targetFile = new File(path);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}

		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(targetFile));

		byte[] buffer = new byte[1024];
		int byteread = 0;

		while ((byteread = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, byteread);
		}
		inputStream.close();
		out.flush();
		out.close();
	}
	
	/**
	 * Chooses a proxy the same way as for retryCount 3 or 4 but sets only a 15-second connect
	 * timeout, leaving redirect handling and read timeout at their defaults.
	 */
	private HttpURLConnection openConnection(Context context,URL url) throws IOException {
		HttpURLConnection connection = null; 
		Boolean isExist = false;
		switch (NetworkConstants.retryCount) {
		case 3:
		case 4:
			isExist = true;
			break;

		default:
			break;
		}
		if (isExist) {
			Proxy proxy = Proxy.NO_PROXY;  
			String sProxy = null;  
			String sPort = null;  
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sProxy = System.getProperties().getProperty("http.proxyHost");  
				sPort = System.getProperties().getProperty("http.proxyPort");  
			}else {
				sProxy = android.net.Proxy.getHost(context);  
				sPort = android.net.Proxy.getPort(context)+"";  
			}
			if (sProxy != null) 
			{  
				InetSocketAddress addr = InetSocketAddress.createUnresolved(sProxy, Integer.valueOf(sPort));  
				proxy = new Proxy(java.net.Proxy.Type.HTTP, addr);  
			}
			connection = (HttpURLConnection) url.openConnection(proxy);
		}else {
			connection = (HttpURLConnection) url.openConnection();			
		}
		connection.setRequestMethod("GET"); 
		connection.setConnectTimeout(15000);
		return connection;
	}
}
