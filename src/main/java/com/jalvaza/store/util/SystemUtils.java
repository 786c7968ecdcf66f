/*
 * Static Android helpers for a wallpaper store app. They cover package checks and app launch,
 * running shell commands, hashing device identifiers, scaling and setting wallpapers, share
 * intents, file and MediaStore edits, and screen capture with blur. The device-ID methods build on
 * md5Hex, md5Digest and getDeviceIdentifier, and shareWithTracking wraps shareWithFile before
 * reporting. The wallpaper setters read screen dimensions from StorageConfig, so those values must
 * be filled in before either setter is called. clearFilesAsync, shareApp and shareWithTracking
 * start background threads and return before that work finishes.
 */
package com.jalvaza.store.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.media.utils.BitmapUtil;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.ImageDisplayHelper;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.DiyMakeActivity;
import com.jalvaza.store.context.DiyWallpaperActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 系统相关工具
 */
public class SystemUtils {
	public static boolean isAppInstalled(Context context, String appPkgName) {
		return isPackageInstalled(context.getPackageManager(), appPkgName);
	}

	public static boolean isPackageInstalled(PackageManager pm, String appPkgName) {
		// Starts as true and is cleared only for a null or empty name or when the lookup throws
		// NameNotFoundException; any other exception from the package manager reaches the caller.
		boolean isPKInstalled = true;
		if (appPkgName == null || "".equals(appPkgName)) {
			isPKInstalled = false;
		} else {
			try {
				// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
				// data, so such a package counts as installed here.
				pm.getApplicationInfo(appPkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (NameNotFoundException e) {
				isPKInstalled = false;
			}
		}
		return isPKInstalled;
	}

	public static void installApk(final Context context, final File apk) {
		// A null file only shows a short toast; nothing is thrown and no installer starts.
		if (apk == null) {
			Toast.makeText(context, "文件被破坏或不存在", Toast.LENGTH_SHORT).show();
		} else {
			// Mode 705 gives the owner full access and gives other users read and execute rights
			// on the file; the command output is ignored, so a failed chmod does not stop the
			// install attempt.
			runCommand(new String[] { "chmod", "705", apk.getAbsolutePath() });
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets a non-Activity context such as an application context start the
			// installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public static boolean isPackageAvailable(Context context, String packageName) {
		// Any exception, including NameNotFoundException or one caused by a null name, leaves the
		// result false.
		boolean available = false;
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			available = true;
		} catch (Exception e) {
		}

		return available;
	}

	public static String findFirstInstalledPackage(Context context, String[] packages) {
		String packageName = null;
		// Returns the first match in array order, or null when nothing matches or the array is
		// empty.
		for (int i = 0; i < packages.length; i++) {
			if (isPackageAvailable(context, packages[i])) {
				packageName = packages[i];
				break;
			}
		}

		return packageName;
	}

	public static String runCommand(String[] command) {
		// Stays empty when the process cannot be started or reading fails, so callers cannot tell
		// a failure from a command with no output.
		String result = "";
		InputStream stdout = null;
		InputStream stderr = null;
		Process process = null;

		ProcessBuilder builder = new ProcessBuilder(command);
		try {
			ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
			process = builder.start();
			// All of stderr is read before stdout, with a newline between them; a command that
			// prints only "ok" to stdout therefore yields "\nok".
			stderr = process.getErrorStream();
			for (int c = stderr.read(); c != -1; c = stderr.read()) {
				outputBuffer.write(c);
			}

			outputBuffer.write('\n');
			stdout = process.getInputStream();
			for (int c = stdout.read(); c != -1; c = stdout.read()) {
				outputBuffer.write(c);
			}

			// Bytes are decoded with the platform default charset.
			result = new String(outputBuffer.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so both streams are closed and the process is
			// destroyed on every path that started it.
			try {
				if (stderr != null) {
					stderr.close();
				}

				if (stdout != null) {
					stdout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}

		return result;
	}

	/**
	 * Concatenates the telephony ID, ANDROID_ID, Wi-Fi MAC, the Bluetooth address when an adapter
	 * exists, and thirteen Build fields, then hashes the string to 32 uppercase hex characters.
	 * Any null value is appended as the text "null". The result is stable as long as those inputs
	 * stay the same.
	 */
	public static String generateDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null or empty ID is replaced by a fixed sixteen-character fallback, so this part of
		// the string is never empty.
		if ((deviceId == null) || ("".equals(deviceId))) {
			deviceId = "0000000000000000";
		}

		StringBuffer sbID = new StringBuffer();
		sbID.append(deviceId);
		String androidID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		sbID.append(androidID);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String wifiAddr = wm.getConnectionInfo().getMacAddress();
		sbID.append(wifiAddr);
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			sbID.append(ba.getAddress());
		}

		sbID.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI).append(Build.DEVICE);
		sbID.append(Build.DISPLAY).append(Build.HOST).append(Build.ID).append(Build.MANUFACTURER);
		sbID.append(Build.MODEL).append(Build.PRODUCT).append(Build.TAGS).append(Build.TYPE).append(Build.USER);

		return md5Hex(sbID.toString());
	}

	/**
	 * Hashes the hex output of generateDeviceId together with a digit string, ANDROID_ID, the
	 * Wi-Fi MAC and the Bluetooth address, giving another 32-character uppercase hex value.
	 */
	public static String generateAltDeviceId(Context context) {
		String buildInfo = generateDeviceId(context);

		String androidID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String wifiAddr = wm.getConnectionInfo().getMacAddress();

		String btAddr = "";
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			btAddr = ba.getAddress();
		}

		// Because the expression starts with a String, each term is concatenated rather than
		// added. The literal prefix is followed by thirteen single digits, each the last digit of
		// a Build field's length. For example, a BOARD of length 7 adds "7" and a MODEL of length
		// 12 adds "2".
		String sign = "199" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

		// Null ANDROID_ID or MAC values join the string as "null"; the Bluetooth part is empty
		// when no adapter exists.
		return md5Hex(buildInfo + sign + androidID + wifiAddr + btAddr);
	}

	/**
	 * Each of the 16 digest bytes becomes two hex digits, with a leading zero added when the byte
	 * is 0x0F or less. For example, 0x0A gives "0a" and 0xF3 gives "f3". The 32-character result
	 * is then upper-cased.
	 */
	public static String md5Hex(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(str.getBytes(), 0, str.length());
		byte[] digest = md5.digest();
		String result = new String();
		String temp = new String();
		for (int i = 0; i < digest.length; i++) {
			temp = Integer.toHexString(0xff & digest[i]);
			if ((0xff & digest[i]) <= 0x0F) {
				result += "0";
			}
			result += temp;
		}
		return result.toUpperCase();
	}

	/**
	 * Follows the same pattern as generateAltDeviceId, but starts from the raw telephony ID
	 * instead of an earlier hash and uses a different literal prefix for the digit string. The
	 * joined string is then hashed twice.
	 */
	public static String generateDeviceHash(Context context) {
		String deviceIdentifier = getDeviceIdentifier(context);

		String androidID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String wifi = wm.getConnectionInfo().getMacAddress();

		String bt = "";
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			bt = ba.getAddress();
		}
		String sign = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		String id = deviceIdentifier + sign + androidID + wifi + bt;

		String id2 = deviceIdentifier + "_" + sign + "_" + androidID + "_" + wifi + "_" + bt;

		// The inner call yields 32 uppercase hex characters, and the outer call hashes that text
		// to give the final 32-character value.
		return md5Digest(md5Digest(id));
	}

	/**
	 * Produces the same output as md5Hex for the same input.
	 */
	public static String md5Digest(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(str.getBytes(), 0, str.length());
		byte[] digest = md5.digest();
		String result = new String();
		String temp = new String();
		for (int i = 0; i < digest.length; i++) {
			temp = Integer.toHexString(0xff & digest[i]);
			if ((0xff & digest[i]) <= 0x0F) {
				result += "0";
			}
			result += temp;
		}
		// 转换成大写字母格式
		return result.toUpperCase();
	}

	/**
	 * Returns the telephony device ID, or the same fixed sixteen-character fallback as
	 * generateDeviceId when the ID is null or empty.
	 */
	public static String getDeviceIdentifier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceIdentifier = tm.getDeviceId();
		if ((deviceIdentifier == null) || ("".equals(deviceIdentifier))) {
			deviceIdentifier = "0000000000000000";
		}

		return deviceIdentifier;
	}

	public static final boolean launchApp(Context context, String packageName) {
		boolean lauched = false;

		// A null or empty name returns false without asking the package manager.
		if ((packageName == null) || (packageName.equals(""))) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			// Builds a fresh intent that copies only the component from the package manager's
			// launch intent, so any extras or flags on that intent are not carried over. setFlags
			// replaces all flags with NEW_TASK before LAUNCHED_FROM_HISTORY is added.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(launchIntent.getComponent().getPackageName(), launchIntent
					.getComponent().getClassName()));

			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

			if (launchIntent != null) {
				try {
					context.startActivity(intent);
					lauched = true;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// False when no launch intent exists or when startActivity throws
		// ActivityNotFoundException.
		return lauched;
	}

	public static final void setWallpaperFromBitmap(Context context, Bitmap bitmap) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		try {
			float oldWidth = bitmap.getWidth(), oldHeight = bitmap.getHeight();
			// Scales so the height matches StorageConfig.screenHeight while keeping the aspect
			// ratio. For example, 1000x800 with a screen height of 1600 gives a scale of 2.0 and a
			// 2000x1600 result.
			float scale = StorageConfig.screenHeight / oldHeight;
			float height = oldHeight * scale;
			float width = oldWidth * scale;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// When isMeizuNewerAndroid holds and the scaled image is wider than tall, a centred
			// strip one screen wide is cut out. For example, a width of 2000 and a screen width of
			// 1080 give x = 460, keeping columns 460 to 1539.
			if (isMeizuNewerAndroid() && width > height) {
				float x = (width - StorageConfig.screenWidth) / 2;
				scaled = Bitmap.createBitmap(scaled, (int) x, 0, StorageConfig.screenWidth, (int) height);
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The JPEG is encoded at quality 100 into memory so that setStream can read it as an
			// input stream.
			scaled.compress(Bitmap.CompressFormat.JPEG, 100, os);
			ByteArrayInputStream isBm = new ByteArrayInputStream(os.toByteArray());
			// Recycles the caller's bitmap, so the caller must not draw or reuse it after this
			// call returns normally.
			bitmap.recycle();
			// The suggested width is the width of the scaled bitmap, which is the screen width
			// when the crop was applied.
			wm.suggestDesiredDimensions(scaled.getWidth(), (int) height);
			Logger.log("crop wallpaper --- >  " + StorageConfig.screenWidth + " " + scaled.getWidth() + " " + height);
			wm.setStream(isBm);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
	}

	private static boolean isMeizuNewerAndroid() {
		// The brand comparison ignores case; SDK_INT above 19 means API level 20 or later.
		return Build.BRAND.toLowerCase().contains("meizu") && Build.VERSION.SDK_INT > 19;
	}

	public static final void setWallpaperFromFile(Context context, String imagePath) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this first decode fills only options.outWidth and
			// outHeight and allocates no pixels; the full decode happens later.
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
			float oldWidth = options.outWidth, oldHeight = options.outHeight;
			float scale = StorageConfig.screenHeight / oldHeight;
			float height = oldHeight * scale;
			float width = oldWidth * scale;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Decodes the whole file without the bounds-only option, so the full bitmap is loaded
			// into memory.
			bm = BitmapFactory.decodeFile(imagePath);
			Bitmap b = Bitmap.createBitmap(bm, 0, 0, (int) oldWidth, (int) oldHeight, matrix, true);
			if (isMeizuNewerAndroid() && width > height) {
				float x = (width - StorageConfig.screenWidth) / 2;
				b = Bitmap.createBitmap(b, (int) x, 0, StorageConfig.screenWidth, (int) height);
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, os);
			ByteArrayInputStream isBm = new ByteArrayInputStream(os.toByteArray());
			// Unlike setWallpaperFromBitmap, the suggested width here is the scaled width before
			// any crop.
			wm.suggestDesiredDimensions((int) width, (int) height);
			wm.setStream(isBm);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 删除缓存图片
	 */
	public static final void deleteCachedImage(String id) {
		// The path is built by plain concatenation, so wallpaperDir must end with a separator. A
		// missing file causes no error because the delete result is ignored.
		String wpfile = StorageConfig.wallpaperDir + id + ".jpg";
		File file = new File(wpfile);
		if (file.delete()) {
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(final View v) {
		// Hides the keyboard for whichever window the view is attached to, via its window token.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 */
	public static void showKeyboard(final View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 清理文件
	 */
	public static void clearFilesAsync(final Activity act, final Callback cb, final String... paths) {
		// All work runs on a new thread and the method returns at once. Only the direct children
		// of each path are deleted, and a non-empty subdirectory stays because File.delete cannot
		// remove it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < paths.length; i++) {
					File dir = new File(paths[i]);
					if (dir.exists()) {
						File[] files = dir.listFiles();
						for (File f : files) {
							f.delete();
						}
					}
				}
				if (act != null) {
					// The memory cache is cleared from the worker thread; only the toast is posted
					// to the UI thread, since a Toast needs a Looper thread.
					ImageDisplayHelper.clearMemoryCache(act);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act, "清理完成", Toast.LENGTH_SHORT).show();
						}
					});

				}
				// onDone runs on the worker thread, so a callback that touches views must post to
				// the UI thread itself.
				if (cb != null) {
					cb.onDone();
				}
			}
		}).start();
	}

	public static void shareApp(final Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the string resource, a fixed recommendation phrase and
		// LocalResourceCache.shareUrl.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_txt_1) + "秀壁纸，很不错哟，推荐给大家！地址"
				+ LocalResourceCache.shareUrl);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_way)));
		// The report uses category 0 and ID 0 and runs off the UI thread. It fires after the
		// chooser opens, whatever the user chooses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StoreApi.reportShare(context, 0, 0);
			}
		}).start();
	}

	public static void showToastOnUiThread(final Activity act, final String message) {
		// Can be called from any thread because the toast is posted to act's UI thread; act must
		// not be null.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 使用其它程序分享
	 * 
	 * @param context
	 * @param title
	 * @param subject
	 * @param message
	 * @param filePath
	 */
	public static boolean shareWithFile(Context context, String title, String subject, String message, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path sends a text-only share. Otherwise the path must be an existing
		// regular file, or the method returns false and starts nothing.
		if (filePath == null || filePath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(filePath);
			if (f == null || !f.exists() || !f.isFile()) {
				return false;
			}
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// The same message goes under several extra keys so that receivers reading different keys
		// all find the text.
		intent.putExtra("sms_body", message);
		intent.putExtra("Kdescription", message);
		context.startActivity(Intent.createChooser(intent, title));
		return true;
	}

	public static boolean shareWithBitmap(Context context, String title, String subject, String message, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (bitmap == null) {
			intent.setType("text/plain");
		} else {
			// insertImage writes the bitmap into the shared image collection and returns its
			// content URI as a string; the image stays there after the share.
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
			Uri uri = Uri.parse(url);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra("sms_body", message);
		intent.putExtra("Kdescription", message);
		context.startActivity(Intent.createChooser(intent, title));

		return true;
	}

	/**
	 * 使用其它程序分享
	 * 
	 * @param context
	 * @param title
	 * @param subject
	 * @param message
	 * @param filePath
	 * @param cateId
	 * @param id
	 */
	public static boolean shareWithTracking(final Context context, final String title, String subject, String message,
			String filePath, final int cateId, final int id) {
		// Reports only when shareWithFile opened the chooser; the report cannot tell whether the
		// user finished sharing.
		boolean done = SystemUtils.shareWithFile(context, title, subject, message, filePath);
		if (done) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					StoreApi.reportShare(context, cateId, id);
				}
			}).start();
		}

		return done;
	}

	/**
	 * 打开设置页面
	 */
	public static void openSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(intent);
	}

	public static byte[] readFileBytes(File file) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		// available() on a file stream is the remaining file size, so the array holds the whole
		// file. An empty file gives a zero-length array.
		int ava = bis.available();
		byte[] bs = new byte[ava];
		int read = bis.read(bs);
		// A single read must fill the buffer; a short read throws IOException.
		if (ava != read) {
			throw new IOException("读取文件不正确");
		}
		bis.close();
		return bs;
	}

	public static String readFileBase64(File file) throws IOException {
		byte[] bytes = readFileBytes(file);
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the string is
		// not one continuous line.
		return Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
	}

	/**
	 * 保存位图文件
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String filePath) {
		// The parent directory is the text before the last "/". A path with no "/" makes substring
		// throw, and this line is outside the try block. mkdir creates only the last directory
		// level.
		File dir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
		File saveFile = null;
		try {
			if (!dir.exists()) {
				dir.mkdir();
			}
			saveFile = new File(filePath);
			if (saveFile.exists()) {
				// Any existing file is removed first so the JPEG is written into a new empty file.
				saveFile.delete();
			}
			saveFile.createNewFile();
			FileOutputStream fos;
			fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			Log.e("bitmap++++++++++", "bitmap" + saveFile.length());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the File object even when writing failed partway, so callers should check its
		// length or existence.
		return saveFile;
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri contentUrl = Uri.parse(url);
		intent.setData(contentUrl);
		// Uri.parse does no validation; if no installed app handles the URI, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(intent);
	}

	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView != null) {
			Drawable draw = imageView.getDrawable();
			if (draw != null && draw instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					// The ImageView still holds the recycled bitmap, so it must be given a new
					// drawable before it draws again.
					bitmap.recycle();
				}
			}
		}
	}

	public static String buildWebUrl(int id, int cateId) {
		String webUrl = "";
		// Category 4 selects one URL path and every other value selects the other; the ID is
		// appended in decimal.
		if (cateId == 4) {
			webUrl = "http://m.sharewall.example/d?id=" + id;
		} else {
			webUrl = "http://m.sharewall.example/t?id=" + id;
		}
		return webUrl;
	}

	public static void insertImageToMediaStore(Context context, String imagePath) {
		ContentValues mCV = new ContentValues();
		// Registers an existing file path in the media collection by setting only its DATA column.
		mCV.put(Images.Media.DATA, imagePath);
		context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, mCV);
	}

	public static void deleteImageFromMediaStore(Context context, String imagePath) {
		ContentResolver cR = context.getContentResolver();
		// The path is bound as the LIKE pattern, so % or _ in it act as wildcards; a path without
		// them matches only that exact path.
		String where = Images.Media.DATA + " LIKE ?";
		String[] selectionArgs = { imagePath };
		cR.delete(Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
	}

	public static void openDiyMake(Context context) {
		@SuppressWarnings("rawtypes")
		Class cls = DiyMakeActivity.class;
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	/**
	 * 打开编辑面板
	 */
	public static void openDiyWallpaperPicker(Context context) {
		@SuppressWarnings("rawtypes")
		Class cls = DiyWallpaperActivity.class;
		Intent intent = new Intent(context, cls);
		// Sends type 1 with to_picture set; openDiyWallpaper sends type 1 with a source_uri
		// instead, and pickImage sends type 2.
		intent.putExtra("diy_wallpaper_type", 1);
		intent.putExtra("to_picture", true);
		context.startActivity(intent);
	}

	/**
	 * 打开图片编辑界面
	 * 
	 * @param context
	 * @param dataSource
	 */
	public static void openDiyWallpaper(Context context, Uri dataSource) {
		@SuppressWarnings("rawtypes")
		Class cls = DiyWallpaperActivity.class;
		Intent intent = new Intent(context, cls);
		intent.putExtra("diy_wallpaper_type", 1);
		intent.putExtra("source_uri", dataSource);
		context.startActivity(intent);
	}

	public static void pickImage(Activity context, int requestCode) {
		@SuppressWarnings("rawtypes")
		Class cls = DiyWallpaperActivity.class;
		// The output URI points to a file named "cropped" in the app cache directory; the result
		// comes back through onActivityResult with requestCode.
		Uri outputUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
		Intent intent = new Intent();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("diy_wallpaper_type", 2);
		intent.putExtra("to_picture", true);
		intent.setClass(context, cls);
		context.startActivityForResult(intent, requestCode);
	}

	public static void setSystemWallpaper(Context context) {
		final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo preferredResolveInfo = null;
		// When sdkVersion is above 10, looks for a system app among the ACTION_SET_WALLPAPER
		// handlers whose package matches the default image-picker's package, and opens it
		// directly.
		if (StorageConfig.sdkVersion > 10) {
			final Intent pickWallpaper = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
			ResolveInfo wallpaperPickerInfo = context.getPackageManager().resolveActivity(pickWallpaper,
					PackageManager.MATCH_DEFAULT_ONLY);
			final List<ResolveInfo> rList = context
					.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (int i = 0, n = rList.size(); i < n; i++) {
				if (((rList.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
					if (wallpaperPickerInfo.activityInfo.packageName
							.equals(rList.get(i).activityInfo.packageName)) {
						// The first matching handler in list order wins.
						preferredResolveInfo = rList.get(i);
						break;
					}
				}
			}
		}

		if (preferredResolveInfo != null) {
			final Intent setWallpaPckgIntent = new Intent();
			setWallpaPckgIntent.setComponent(new ComponentName(preferredResolveInfo.activityInfo.packageName,
					preferredResolveInfo.activityInfo.name));
			context.startActivity(setWallpaPckgIntent);
		} else {
			// Without a preferred handler, the user picks from every set-wallpaper handler in a
			// titled chooser.
			final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择壁纸");
			context.startActivity(chooserIntent);
		}
	}

	public static Bitmap blurBitmapFromView(Bitmap backgroundBitmap, View currentView, Context context) {
		// The content view is reduced by scaleFactor: 8 below API 14, otherwise 10. For example, a
		// 1080x1920 content view at factor 10 gives a 108x192 bitmap, which is then blurred with
		// radius 10.
		float scaleFactor = 8;
		if (VERSION.SDK_INT < 14) {
			scaleFactor = 8;
		} else {
			scaleFactor = 10;
		}
		View addScreenView = ((Activity) context).getWindow().findViewById(android.R.id.content);
		Bitmap screenView = Bitmap.createBitmap((int) (addScreenView.getWidth() / scaleFactor),
				(int) (addScreenView.getHeight() / scaleFactor), Config.ARGB_8888);
		Canvas canvas = new Canvas(screenView);
		// The translation is applied before scaling, so currentView's offset is divided by
		// scaleFactor to land in the reduced coordinate space.
		canvas.translate(-currentView.getLeft() / scaleFactor, -currentView.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// FILTER_BITMAP_FLAG smooths the downscaled drawing.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		return BitmapUtil.blur(screenView, 10);
	}

	public static Bitmap captureActivityScreen(Activity activity) {
		View currentView = activity.getWindow().findViewById(android.R.id.content);
		Rect rRect = new Rect();
		currentView.getWindowVisibleDisplayFrame(rRect);

		Bitmap bitmap = null;
		// 启动DrawingCache并创建位图
		currentView.destroyDrawingCache();
		currentView.setDrawingCacheEnabled(true);
		currentView.buildDrawingCache(true);
		bitmap = currentView.getDrawingCache(true);
		// If the drawing cache is still empty, the view is measured and laid out at its current
		// size and the cache is rebuilt once; the result can still be null.
		if (bitmap == null) {
			currentView.measure(currentView.getWidth(), currentView.getHeight());
			currentView.layout(0, 0, currentView.getWidth(), currentView.getHeight());
			currentView.destroyDrawingCache();
			currentView.setDrawingCacheEnabled(true);
			currentView.buildDrawingCache(true);
			bitmap = currentView.getDrawingCache(true);
		}
		return bitmap;
	}

	public static boolean containsString(String[] array, String param) {
		boolean result = false;
		// Linear scan that returns false for an empty array and true on the first equal element.
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(param)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static String getTimestampString() {
		final Time timestamp = new Time();
		timestamp.setToNow();
		// Time.month is zero-based, so January appears as 0 in the string.
		String s = timestamp.year + "-" + timestamp.month + "-" + timestamp.monthDay + "1" + "-" + timestamp.hour
				+ "-" + timestamp.minute + "-" + timestamp.second;
		return s;
	}

	/**
	 * 获取状态栏的高度
	 * 
	 * @param context
	 * @return 状态栏高度的像素值
	 */

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimension by name; the result stays 0 when the resource is absent.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getStatusBarHeightCompat(Context context) {
		int result = getStatusBarHeight(context);
		// Returns 0 below API 19 whatever height the resource gives.
		if (VERSION.SDK_INT < 19) {
			result = 0;
		}
		return result;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean result = false;

		ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

		// A missing service or a null network list returns false.
		if (cm == null)
			return result;

		NetworkInfo[] ni = cm.getAllNetworkInfo();

		if (ni == null)
			return result;

		for (int i = 0; i < ni.length; i++) {
			// True as soon as any network reports CONNECTED, whether or not it is the active one.
			if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return result;
	}

	public static boolean containsInConfigList(String packageName) {
		boolean result = false;
		for (int i = 0; i < StorageConfig.launcherPackages.length; i++) {
			// Exact, case-sensitive match against StorageConfig.launcherPackages; a null
			// packageName never matches.
			if (StorageConfig.launcherPackages[i].equals(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static java.net.Proxy getHttpProxy(Context context) {
		java.net.Proxy proxy = null;
		String proxyHost = null;
		String proxyPort = null;
		// From API 14 on, the JVM proxy properties are read; older versions read android.net.Proxy
		// instead.
		if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			proxyHost = System.getProperties().getProperty("http.proxyHost");
			proxyPort = System.getProperties().getProperty("http.proxyPort");
		} else {
			proxyHost = android.net.Proxy.getHost(context);
			proxyPort = String.valueOf(android.net.Proxy.getPort(context));
		}

		// No host means a null return, and the caller then connects directly. If a host is set but
		// the port property is absent, Integer.valueOf throws NumberFormatException.
		// createUnresolved defers the DNS lookup to the connection.
		if (proxyHost != null) {
			InetSocketAddress sa = InetSocketAddress.createUnresolved(proxyHost, Integer.valueOf(proxyPort));
			proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
		}

		return proxy;
	}
}
