/*
 * Downloads one wallpaper on a worker thread and confirms it by decoding it into a Bitmap. run
 * first checks for an existing target file, then tries to reuse a cached preview, and only then
 * downloads through openUrlStream and openConnection, writing the bytes with writeStreamToFile. A
 * decoded bitmap counts as success: run broadcasts a success intent, updates the shared
 * LocalResourceCache name sets, inserts the file into the media store and reports the download.
 * Any other outcome deletes the file, broadcasts failure and removes the name from both sets.
 * Toasts are posted through runOnUiThread on the context.
 */
package com.jalvaza.store.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * run does blocking network and file I/O and posts its toasts back through runOnUiThread, so it is
 * meant to be executed off the UI thread.
 */
public class WallpaperDownloader implements Runnable {
	/**
	 * run casts this to Activity before each toast, so a non-Activity Context throws
	 * ClassCastException on those paths.
	 */
	private Context context;
	private String fileName;
	private String title;
	private int wallpaperId;
	private String downloadUrl;

	public WallpaperDownloader(int wallpaperId, String fileName, String title, String downloadUrl, Context context) {
		this.wallpaperId = wallpaperId;
		this.fileName = fileName;
		this.title = title;
		this.downloadUrl = downloadUrl;
		this.context = context;
	}

	@Override
	public void run() {
		// The target name comes from fileName and the cache name from wallpaperId; for example, id
		// 42 reads "42_preview.jpg" from wallpaperCacheDir.
		String path = StorageConfig.brWallpaperDir + fileName + ".jpg";
		String cacheFile = StorageConfig.wallpaperCacheDir + wallpaperId + "_preview.jpg";

		Bitmap bitmap = null;

		File file = new File(path);
		if(!file.exists())
		{
			File cf = new File(cacheFile);
			if(cf.exists())
			{
				// Decoding works as a validity check, because only a cache file that decodes is
				// copied to the target path.
				try {
					bitmap = BitmapFactory.decodeFile(cacheFile);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the decode is retried at sample size 2, and
					// decodeSampledBitmap raises the size further if needed.
					bitmap = decodeSampledBitmap(cacheFile, 2);
				}
				if(bitmap != null)	//	复用缓存文件
				{
					try {
						copyFile(cacheFile, path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(bitmap == null)
			{
				InputStream inputStream = openUrlStream(downloadUrl);
				// A null stream means the connection failed or the final response was not 200. The
				// name is dropped from themeNames and run returns without broadcasting any intent.
				if(inputStream == null)
				{
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.err_retry), Toast.LENGTH_LONG).show();
						}
					});
					LocalResourceCache.themeNames.remove(fileName);
					return;
				}
				writeStreamToFile(inputStream, path);
				try {
					bitmap = BitmapFactory.decodeFile(path);
				} catch (OutOfMemoryError error) {
					// A second OutOfMemoryError is swallowed, which leaves bitmap null so the
					// failure branch below runs.
					try {
						bitmap = decodeSampledBitmap(path, 2);
					} catch (OutOfMemoryError e) {
					}
				}
			}
		}
		else
		{
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e) {
				bitmap = decodeSampledBitmap(path, 2);
			}
		}

		// The bitmap is used only as proof that the file is a readable image and is not kept
		// afterwards.
		if(bitmap != null)
		{
			// An exception from the broadcast, the media store insert or the report rolls
			// everything back: the file is deleted, failure is broadcast and the name leaves both
			// sets.
			try {
				Intent intent = new Intent();
				intent.setAction("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER");
				intent.putExtra("fileName", fileName);
				context.sendBroadcast(intent);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(context, "正在解析高清壁纸...", Gravity.CENTER);
					}
				});
				LocalResourceCache.themeNames.remove(fileName);
				LocalResourceCache.wallpaperNames.add(fileName);
				SystemUtils.insertImageToMediaStore(context, path);
				StoreApi.reportDownload(context, StorageConfig.deviceBrand, title, wallpaperId);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				Intent intent = new Intent();
				intent.setAction("com.jalvaza.launcher.action.DOWNLOAD_FAILED_WALLPAPER");
				intent.putExtra("fileName", fileName);
				context.sendBroadcast(intent);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.err_retry), Toast.LENGTH_LONG).show();
					}
				});
				LocalResourceCache.wallpaperNames.remove(fileName);
				LocalResourceCache.themeNames.remove(fileName);
			}
		}
		else
		{
			// Reached when neither the cache nor the download produced a decodable image, so the
			// target file is removed.
			file.delete();
			Intent intent = new Intent();
			intent.setAction("com.jalvaza.launcher.action.DOWNLOAD_FAILED_WALLPAPER");
			intent.putExtra("fileName", fileName);
			context.sendBroadcast(intent);

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, context.getString(R.string.err_retry), Toast.LENGTH_LONG).show();
				}
			});
			LocalResourceCache.wallpaperNames.remove(fileName);
			LocalResourceCache.themeNames.remove(fileName);
		}
	}


	/**
	 * Replaces the toast's default view with a padded TextView that has a fixed background and
	 * text color. Any exception is logged rather than thrown.
	 */
	public static void showGravityToast(final Context mContext, final String string, final int gravity, int type) {
		try {
			Toast toast = Toast.makeText(mContext, string, type);
			float px = DensityUtil.dip2px(mContext, 8);
			int padding = DensityUtil.dip2px(mContext, 18);
			toast.setGravity(gravity, 0, 10);
			TextView textView = new TextView(mContext);
			textView.setPadding(padding, padding, padding, padding);
			textView.setBackgroundColor(0xaaffffff);
			textView.setTextColor(mContext.getResources().getColor(com.android.volley.R.color.dark_black));
			textView.setText(string);
			toast.setView(textView);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("show toast exception  ---- > " + e);
		}

	}

	public static void showToast(final Context mContext, final String string, final int gravity) {
		showGravityToast(mContext, string, gravity, Toast.LENGTH_LONG);
	}

	/** 打开流 */
	public InputStream openUrlStream(String urlString) {
		InputStream inputStream = null;
		try {
			// Each HTTP 302 reloads the URL from the Location header and loops again, with no
			// limit on the number of hops. Any other non-200 code leaves the stream null, and any
			// exception also returns null.
			while (true) {
				URL url = new URL(urlString);
				HttpURLConnection connection = openConnection(url);
				connection.connect();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					urlString = connection.getHeaderField("location");
					continue;
				}
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	/**
	 * The wallpaper directory is created first. FileNotFoundException is only logged here, while
	 * other IOExceptions reach the caller, which logs them.
	 */
	public void copyFile(String oldPath$Name, String newPath$Name) throws IOException {
		File dir = new File(StorageConfig.brWallpaperDir);
		if(!dir.exists()) dir.mkdirs();
		File oldFile = new File(oldPath$Name);
		File newFile = new File(newPath$Name);
		try {
			FileInputStream fosfrom = new FileInputStream(oldFile);
			BufferedOutputStream fosto = new BufferedOutputStream(new FileOutputStream(newFile));

			if(!newFile.exists())
				newFile.createNewFile();
			byte bt[] = new byte[1024];
			int count;
			while ((count = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, count);
			}
			fosfrom.close();
			fosto.flush();
			fosto.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/** 将流写到文件 */
	public void writeStreamToFile(InputStream inputStream, String path) {
		File dir = new File(StorageConfig.brWallpaperDir);
		if(!dir.exists()) dir.mkdirs();
		File file = new File(path);
		try {
			if(!file.exists())
				file.createNewFile();
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			byte bt[] = new byte[1024];
			int count;
			// The stream is read to its end in 1024-byte chunks. Errors are only logged, so the
			// caller detects a bad write only when the decode afterwards fails.
			while ((count = inputStream.read(bt)) != -1) {
				fos.write(bt, 0, count);
			}
			inputStream.close();
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection;
		Boolean isWap = false;
		// A proxy is used only when NetworkConstants.retryCount is 3 or 4; every other value uses
		// the default connection.
		if (NetworkConstants.retryCount == 3 || NetworkConstants.retryCount == 4) {
			isWap = true;
		}
		Context mContext = this.context;
		if (isWap) {
			Proxy mProxy = Proxy.NO_PROXY;
			String proxyHost = "";
			String proxyPort = "";
			// On API 14 and above the proxy comes from the system properties; older versions ask
			// android.net.Proxy.
			if (Build.VERSION.SDK_INT >= 14) {
				proxyHost = System.getProperties().getProperty("http.proxyHost");
				proxyPort = System.getProperties().getProperty("http.proxyPort");
			} else {
				proxyHost = android.net.Proxy.getHost(mContext);
				proxyPort = android.net.Proxy.getPort(mContext) + "";
			}
			// A null host keeps NO_PROXY. A port that is not numeric makes Integer.valueOf throw,
			// which openUrlStream catches and turns into a null stream.
			if (proxyHost != null) {
				InetSocketAddress sa = InetSocketAddress.createUnresolved(proxyHost, Integer.valueOf(proxyPort));
				mProxy = new Proxy(Proxy.Type.HTTP, sa);
			}
			connection = (HttpURLConnection) url.openConnection(mProxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setDoInput(true);
		connection.setRequestMethod("GET");
		// Only the connect timeout is set here, at 15 seconds.
		connection.setConnectTimeout(15000);
		return connection;
	}

	/**
	 * Each OutOfMemoryError calls this method again with the sample size raised by one, so the
	 * sizes go 2, 3, 4 and so on. It stops when a decode succeeds or decodeFile returns null.
	 */
	private static Bitmap decodeSampledBitmap(String imagePath, int degree) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = degree;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
		} catch (OutOfMemoryError error) {
			bitmap = decodeSampledBitmap(imagePath, degree + 1);
		}
		return bitmap;
	}
}
