/*
 * Provides static helpers for a screen-lock feature. They attach a full-screen overlay view
 * through the window manager and remove it again. They read string resources and decode
 * comma-separated ones, and build a hashed device identifier. They probe packages, services,
 * system properties and the overlay app op, and open settings or permission screens. Several calls
 * chain: startLockService asks hasOverlayPermission, which reaches checkAppOp by reflection.
 * isMiuiV6Plus reads getSystemProperty, which parses command output from runCommandLines. Shared
 * state is the public static fields plus ScreenLockActivity.brightnessLevel, which addWindowView
 * writes. Many methods swallow exceptions and return null, false, -1 or an empty value instead of
 * throwing.
 */
package com.example.screenlock.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.vendor.analytics.AnalyticsAgent;
import com.example.zzb.screenlock.R;
import com.example.zzb.screenlock.ScreenLockActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockUtils {

	public static int retryCount = 0;

	/**
	 * The channel id is read as plain text and the analytics key through decodeStringResource. If
	 * the key resource is missing, decodeStringResource returns null and trim() throws. The empty
	 * catch absorbs that, so AnalyticsAgent.init is then never called.
	 */
	public static void initAnalytics(final Context context) {
		try {
			String channel_id = getStringResource(context, "channel_id");
			String hash = decodeStringResource(context, "umeng_hash").trim();
			AnalyticsAgent.init(context, hash, channel_id);
		} catch (Exception e) {
		}
	}

	public static void startAnalytics(Context context) {
		AnalyticsAgent.start(context);
	}

	public static void stopAnalytics(Context context) {
		AnalyticsAgent.stop(context);
	}

	/**
	 * Looks the resource up by name at runtime through a package context for the app's own
	 * package. It returns null when getIdentifier yields 0 (name not found) or when any step
	 * throws.
	 */
	public static String getStringResource(Context context, String resName) {
		String string = null;
		try {
			Context packageContext = context.createPackageContext(
					context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = packageContext.getResources();
			String pName = packageContext.getPackageName();
			int resId = resources.getIdentifier(resName, "string", pName);
			if (resId > 0) {
				string = packageContext.getResources().getString(resId);
			}
		} catch (Exception e) {
		}
		return string;
	}

	// Each comma-separated entry is a character code shifted up by 30
	public static String decodeStringResource(Context context, String resName) {
		String result = null;

		try {
			String active_array = getStringResource(context, resName);
			// A missing resource makes active_array null, so split throws. A non-numeric entry
			// makes parseInt throw. Either way the catch below leaves result null rather than
			// returning a partial string. Example: an entry "95" becomes code 65, which is 'A'.
			String[] r = active_array.split(",");
			StringBuffer sb = new StringBuffer();
			for (String s : r) {
				sb.append((char) (Integer.parseInt(s) - 30));
			}
			// Logs only the decoded length, not the text.
			Logger.log("active array --- >" + sb.length());

			result = sb.toString();
		} catch (Exception e) {
			Logger.log("active array --- >" + e);
		}

		return result;
	}

	/**
	 * Same decoding applied to the "active_hash" resource; null when that resource is absent or
	 * malformed.
	 */
	public static String getActiveHash(Context ctx) {
		return decodeStringResource(ctx, "active_hash");
	}

	/**
	 * Fills a fresh DisplayMetrics from the default display on every call; the value is in pixels
	 * for the current orientation.
	 */
	public static final int getScreenWidth(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static final int getScreenHeight(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		// The log text calls getScreenWidth, so every height query also reads the display metrics
		// a second time.
		Logger.log("get lock screen height --- > " + dm.heightPixels + " "
				+ getScreenWidth(ctx));

		return dm.heightPixels;
	}

	public static void updateWindowLayout(Context context,
			LayoutParams lockViewLayoutParams, View lockView) {
		// Uses the application context's window manager, as addWindowView does. updateViewLayout
		// throws IllegalArgumentException if lockView is not currently attached.
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		windowManager.updateViewLayout(lockView, lockViewLayoutParams);
	}

	public static void addWindowView(Context applicationContext,
			View lockView, int windowflag) {

		WindowManager windowManager = (WindowManager) applicationContext
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// Read before building the params, because it decides whether a per-window brightness
		// override is set below.
		boolean needDarkMode = AppPrefs.isNeedDarkMode(applicationContext);
		
		try{
			 applicationContext.getContentResolver();
			 // Stores the current system brightness in a static field of ScreenLockActivity. A
			 // SettingNotFoundException or any other failure lands in the empty catch and leaves
			 // that field unchanged.
			 int curBrightness =  android.provider.Settings.System.getInt(applicationContext.getContentResolver(),  
					 android.provider.Settings.System.SCREEN_BRIGHTNESS);  
			 
			 ScreenLockActivity.brightnessLevel = curBrightness;
			 
			 Logger.log("system bright --- > "  + curBrightness );
		}catch(Exception e){
			
		}
		
		LayoutParams lockViewLayoutParams = new WindowManager.LayoutParams();

		// screenBrightness is a 0 to 1 override for this window only. When dark mode is off, the
		// default (no override) stays. When isMeizu() is true it is 0.4; on any other brand it is
		// 0.2.
		if (needDarkMode) {
			if (isMeizu()) {
				lockViewLayoutParams.screenBrightness = 0.4f;
			} else {
				lockViewLayoutParams.screenBrightness = 0.2f;
			}
			
			Logger.log("system bright --- > "  + lockViewLayoutParams.screenBrightness );
		}
		lockViewLayoutParams.x = 0;
		lockViewLayoutParams.y = 0;
		lockViewLayoutParams.width = LayoutParams.MATCH_PARENT;
		lockViewLayoutParams.height = LayoutParams.MATCH_PARENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			lockViewLayoutParams.gravity = Gravity.BOTTOM;
		}
		// The window type comes from the caller. addLockView passes TYPE_PHONE, which needs the
		// overlay permission that hasOverlayPermission reports.
		lockViewLayoutParams.type = windowflag;
        // Not focusable: key events go to whatever is beneath, while touches inside the view still
        // reach it.
        lockViewLayoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        lockViewLayoutParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        lockViewLayoutParams.flags |= LayoutParams.FLAG_FULLSCREEN;
        lockViewLayoutParams.flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        
        // These two flags let the overlay show above the system keyguard and dismiss a non-secure
        // one.
        lockViewLayoutParams.flags = lockViewLayoutParams.flags | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        lockViewLayoutParams.flags  = lockViewLayoutParams.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        
        // Translucent status and navigation bars exist only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            lockViewLayoutParams.flags  = lockViewLayoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            lockViewLayoutParams.flags  = lockViewLayoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION; 
        }     
        // The test is greater than 11, so API 11 itself does not get this flag; API 12 and later
        // do.
        if (Build.VERSION.SDK_INT > 11) {
            lockViewLayoutParams.flags = lockViewLayoutParams.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        lockViewLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        // A transparent pixel format lets pixels the view does not draw show the screen beneath.
        lockViewLayoutParams.format = PixelFormat.TRANSPARENT;
		lockViewLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		// Nothing catches errors here. A view that is already attached, or a window type the app
		// may not use, makes addView throw to the caller.
		windowManager.addView(lockView, lockViewLayoutParams);
	}

	public static void addLockView(Context applicationContext, View lockView) {
		addWindowView(applicationContext, lockView, LayoutParams.TYPE_PHONE);
	}

	public static final void removeLockView(Context applicationContext,
			View lockScreenView) {
		// Any failure, such as removing a view that is not attached, is ignored, so calling this
		// twice does not throw.
		WindowManager windowManager = (WindowManager) applicationContext
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		try {
			windowManager.removeView(lockScreenView);
		} catch (Exception e) {

		}
	}

	public static ArrayList<String> runCommandLines(String cmd) {

		ArrayList<String> result = new ArrayList<String>();

		try {

			// Runtime.exec splits cmd on whitespace and runs it without a shell. Only stdout is
			// read. On IOException the lines gathered so far are returned, possibly none.
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = "";

			while ((line = reader.readLine()) != null) {
				result.add(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Never returns null. A missing key or an empty value both give "". For example, a map without
	 * "ro.x" yields "" for key "ro.x".
	 */
	public static String getMapValueOrEmpty(HashMap<String, String> result,
			String key) {
		String value = result.get(key);
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		return value;
	}

	/**
	 * Public and non-final, so any class can replace or edit these package-name arrays at runtime.
	 */
	public static String[] periodAppPackages = {"com.yoloho.dayima", "com.lingan.seeyou", "pinkdiary.xiaoxiaotu.com",
			"com.yourdream.app.android"};

	public static String[] distractingAppPackages = 
		{ "com.kugou.android", 
		"com.qiyi.video",
		"com.snda.wifilocating", 
		"com.immomo.momo",
		"com.changba",
		"com.tencent.tmgp.sgame",//王者
		"com.happyelements.AndroidAnimal",
		"com.smile.gifmaker",
		"com.tencent.karaoke",
		"com.shoujiduoduo.ringtone",//多多铃声
		"com.baidu.homework",//作业帮
		"com.dewmobile.kuaiya",
		"com.hunantv.imgo.activity",//芒果
		"com.qzone",
		"cn.kuwo.player",
		"com.UCMobile",
		"com.ztgame.bob",//球球大作战
		"com.supercell.clashofclans.wdj",//部落冲突
		"cn.xlgame.minecraftpe",//我的世界
		"com.storm.smart",
		"tv.danmaku.bili",
 		"com.eg.android.AlipayGphone",//支付宝
 		"com.taobao.taobao",
 		"com.sankuai.meituan",//美团
 		"com.nuomi",
 		"com.dianping.v1",
 		"com.ss.android.article.news",//今日头条
 		"com.taobao.fleamarket",
 		"com.codoon.gps",
		};
	

	/**
	 * Set by getDeviceUniqueId to the underscore-joined raw parts before hashing; null until that
	 * method has run.
	 */
	public static String deviceInfo = null;

	public static String getDeviceId2(Context ctx) {
		// getDeviceId needs the phone-state permission and throws SecurityException without it;
		// nothing here catches that.
		String IMEI = ((TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();

		if ((IMEI == null) || ("".equals(IMEI)))
		{
			// A null or empty id falls back to a fixed string of zeros, so later concatenation
			// never inserts "null".
			IMEI = "0000000000000000";
		}
		return IMEI;
	}

	// Double MD5 of the IMEI, build field lengths, Android ID, Wi-Fi MAC and Bluetooth MAC
	public static String getDeviceUniqueId(Context context) {

		String IMEI = getDeviceId2(context);

		// The MAC may be null; StringBuffer.append and string concatenation then write the text
		// "null".
		String mac = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo()
				.getMacAddress();

		// "35" followed by the last decimal digit of each of 13 build-field lengths, so it is
		// always 15 characters. Example: a BRAND of length 6 contributes '6', and a MODEL of
		// length 12 contributes '2'.
		String devIdShort = "35"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		 String androidId =
		 Settings.Secure.getString(context.getContentResolver(),
		 Settings.Secure.ANDROID_ID);

		// getDefaultAdapter returns null on devices without Bluetooth, which leaves the Bluetooth
		// part as "".
		BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String m_szBTMAC = "";

		if (m_BluetoothAdapter != null) {
			m_szBTMAC = m_BluetoothAdapter.getAddress();
		}

		// The parts are joined with no separators here, unlike deviceInfo, which puts '_' between
		// them.
		StringBuffer sb = new StringBuffer();
		sb.append(IMEI);
		sb.append(devIdShort);
		sb.append(androidId);
		sb.append(mac);
		sb.append(m_szBTMAC);

		deviceInfo = IMEI + "_" + devIdShort + "_"  + androidId + "_" + mac + "_"
				+ m_szBTMAC;

		// The inner 32-character uppercase hex digest is hashed again, giving another 32 uppercase
		// hex characters.
		String macId = md5Hex(md5Hex(sb.toString()));
		return macId;
	}

	public static String md5Hex(String pwd) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(pwd.getBytes(), 0, pwd.length());
		byte[] tempPwd = digest.digest();
		String rpwd = new String();
		for (int i = 0; i < tempPwd.length; i++) {
			// Masking with 0xff maps a signed byte to 0..255. Values up to 15 get a leading '0' so
			// each byte is two digits. Example: byte 0x0A gives "0a", then "0A" after uppercasing.
			int value = tempPwd[i] & 0xff;
			if (value <= 0xf)
				rpwd += "0";

			rpwd += Integer.toHexString(value);
		}

		return rpwd.toUpperCase();
	}

	public static boolean checkLauncherEnabled(Context context) {
		boolean enabled = false;
		Logger.log("on lock setting changed --- > com.jalvaza.launcher2 " + context.getPackageName());
		// True only when this app is not the hard-coded launcher package and that launcher is
		// installed. Then its lock service must already be registered, or the launcher's version
		// code must be at least 97, in which case it also tries to start the service.
		if (!("com.jalvaza.launcher2").equals(context.getPackageName())) {
			boolean checkEnable = isAppInstalled(context, "com.jalvaza.launcher2");
			if (checkEnable) {
				boolean checkSrvEnable = isServiceRegistered(context, "com.jalvaza.launcher2"
						+ "/com.example.zzb.screenlock.LockService");

				int launcherVersion = getVersionCode(context, "com.jalvaza.launcher2");
				// Example: version code 96 gives false, while 97 gives true. A missing package
				// would give -1, but the installed check above already rules that out.
				boolean isLauncherHasService = (launcherVersion >= 97 ? true : false);

				Logger.log("check launcher --- > 3333" + context.getPackageName() + " " + checkSrvEnable + " "
						+ isLauncherHasService);
				if ((checkEnable == true && checkSrvEnable == false)) {
					if (isLauncherHasService) {
						Context ctx;
						try {
							// The service is started with a context for the launcher package. If
							// creating that context fails, nothing is started, yet enabled is
							// still set true below.
							ctx = context.createPackageContext("com.jalvaza.launcher2", Context.CONTEXT_IGNORE_SECURITY);
							startLockService(ctx);
						} catch (Exception e) {

						}

						enabled = true;
					}
				} else if ((checkEnable && checkSrvEnable)) {
					enabled = true;
				}
			}

		}

		return enabled;
	}

	public static void startLockService(Context ctx) {
		boolean isOpTokenFalse = false;
		if (!hasOverlayPermission(ctx)) {
			isOpTokenFalse = true;
		} else {
			isOpTokenFalse = false;
		}

		// When the ROM version check matches and the overlay op is not allowed, the permission
		// editor opens and a toast shows. The service start below is still attempted either way.
		if (isMiuiV6Plus() == true && isOpTokenFalse == true) {
			Logger.log("on lock setting changed --- > 2323 " + ctx.getPackageName());
			openSelfPermissionEditor(ctx);
			ToastHelper.show(ctx, R.string.toast_xiaomi_without_window_permission);
		}

		boolean successs = false;
		Intent lockService = null;

		try {
			lockService = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");

			// Uses an explicit component with the shared action. Any exception from startService
			// is swallowed, and successs is only logged.
			lockService.setComponent(ComponentName.unflattenFromString("com.jalvaza.launcher2"
					+ "/com.example.zzb.screenlock.LockService"));
			ctx.startService(lockService);
			successs = true;
		} catch (Exception e) {
		}

		Logger.log("check launcher --- > " + ctx.getPackageName() + " " + successs);
	}

	public static int getVersionCode(Context context, String pkg) {
		// Returns -1 when the package is not installed.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Check if the specified package is installed
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package Name
	 * @return true if installed, false if not
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		return isPackageInstalled(context.getPackageManager(), packageName);
	}

	/**
	 * Check if the specified package is installed
	 * 
	 * @param pm
	 *            the PackageManager
	 * @param packageName
	 *            the package Name
	 * @return true if installed, false if not
	 */
	public static boolean isPackageInstalled(PackageManager pm, String packageName) {
		boolean installed = false;
		// A null or empty name returns false without querying. GET_UNINSTALLED_PACKAGES also
		// matches packages uninstalled with their data kept.
		if (packageName != null && !"".equals(packageName)) {
			try {
				pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		}

		return installed;
	}

	public static boolean isServiceRegistered(Context ctx, String componentName) {
		Intent lockService = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");

		boolean registered = false;
		try {
			// Lists every service answering the lock action and matches package and class exactly
			// against the flattened "package/class" name. If the name has no '/',
			// unflattenFromString returns null. The loop then throws on its first entry, which the
			// catch turns into false.
			List<ResolveInfo> intServices = ctx.getPackageManager().queryIntentServices(lockService,
					0);

			ComponentName servieceName = ComponentName.unflattenFromString(componentName);
			for (ResolveInfo info : intServices) {
				Logger.log("check service --- > " + servieceName.getPackageName() + " "
						+ servieceName.getClassName() + " " + info.serviceInfo.name
						+ " " + info.serviceInfo.packageName);
				if (info.serviceInfo.packageName.equals(servieceName.getPackageName())
						&& info.serviceInfo.name.equals(servieceName.getClassName())) {

					registered = true;
					break;
				}
			}

		} catch (Exception e) {
		}

		return registered;
	}

	public static boolean isMeizu() {
		String manufacture = Build.BRAND;
		// An exact, case-insensitive match on Build.BRAND, whereas isSamsung accepts a substring.
		return manufacture.equalsIgnoreCase("meizu");
	}

	public static void openAppSettings(Context ctx) {
		Intent intent = null;
		String packageName = ctx.getPackageName();
		try {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);

			// NEW_TASK is always added, so a Service or application context can start the settings
			// screen. Failures are only logged.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);

		} catch (Exception e) {

			Logger.log("lock service packagename --- > " + e + " " + intent + " " + packageName);
		}
	}

	public static boolean isMiuiV6Plus() {
		// Each comparison calls getSystemProperty, which runs the command again, so up to three
		// process launches happen. Only v6, v7 and v8 match; for example, "v9" returns false.
		return "v6".equalsIgnoreCase(LockUtils.getSystemProperty("ro.miui.ui.version.name"))
				|| "v7".equalsIgnoreCase(LockUtils.getSystemProperty("ro.miui.ui.version.name"))
				|| "v8".equalsIgnoreCase(LockUtils.getSystemProperty("ro.miui.ui.version.name"));
	}

	public static void openPermissionEditor(Context ctx, String packageName) {
		Logger.log("on lock setting changed --- >  "  + packageName);
		try {
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.putExtra("extra_pkgname", packageName);

			// A non-Activity context needs NEW_TASK to start an activity, so the flag is added
			// only in that case.
			if(!(ctx instanceof Activity)){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);

		} catch (Exception e) {
			
			Logger.log("on lock setting changed --- >  "  + e );
			try {

				// The fallback uses the same action without the explicit class and lets the system
				// resolve it. Its own failure is ignored.
				Intent intent = new Intent();
				intent.setAction("miui.intent.action.APP_PERM_EDITOR");
				intent.putExtra("extra_pkgname", packageName);
				ctx.startActivity(intent);
			} catch (Exception e1) {

			}
		}
	}

	public static void openSelfPermissionEditor(Context ctx) {
		openPermissionEditor(ctx, ctx.getPackageName());
	}

	public static boolean hasPermission(String permission, String packageName, Context context) {

		boolean result = false;
		try {
			PackageManager mgr = context.getPackageManager();
			// The result covers the calling process or this app itself; true only when the check
			// returns PERMISSION_GRANTED.
			int retCode = context.checkCallingOrSelfPermission(permission);
			Logger.log("check permission --- >" + retCode);
			if (retCode == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	public static String getSystemProperty(String property) {

		// Falls back to reading the build.prop file only when the property-listing command
		// produced no lines at all.
		ArrayList<String> props = runCommandLines("getprop");
		if (props.size() == 0) {
			props = runCommandLines("cat /system/build.prop");
		}

		HashMap<String, String> result = new HashMap<String, String>();
		for (String prop : props) {
			if (prop.startsWith("[")) {
				// Property-listing lines look like "[key]: [value]". Splitting on "]: [" then
				// dropping the outer brackets turns "[ro.a]: [v6]" into key "ro.a" and value "v6".
				String[] keyValue = prop.split("\\]: \\[");
				if (keyValue.length == 2) {
					result.put(keyValue[0].substring(1),
							keyValue[1].substring(0, keyValue[1].length() - 1));
				}
			} else {
				// Lines with more than one '=' or an empty value are skipped, because split does
				// not give exactly two parts. For example, "a=b=c" yields 3 parts and "a=" yields
				// 1.
				String[] keyValue = prop.split("=");
				if (keyValue.length == 2) {
					result.put(keyValue[0], keyValue[1]);
				}
			}

		}

		// A property that was not found returns "".
		String propStr = getMapValueOrEmpty(result, property);

		Logger.log("prop --- >" + propStr + " "  + props.size());

		return propStr;
	}
	
	public static boolean checkAppOp(Context context, int op) {
		
			// The check runs only from API 19. Below that, and also when the reflective call
			// throws, the method falls through to return true.
			if (Build.VERSION.SDK_INT >= 19) {
			
			AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class<?>[] cs = new Class[3];
				cs[0] = Integer.TYPE;
				cs[1] = Integer.TYPE;
				cs[2] = String.class;
				// checkOp(int, int, String) is looked up by reflection on the runtime class of the
				// manager and called with the caller's uid and this package. A mode of 0 is
				// MODE_ALLOWED; any other mode gives false.
				Method m = appOpsMgr.getClass().getDeclaredMethod("checkOp", cs);
				
				Object obj = m.invoke(appOpsMgr, op, Binder.getCallingUid(), context.getPackageName());
				
				int mode = ((Integer) obj).intValue();
				Logger.log("check launcher --- > 222 " + mode + " " + op );
				return mode == 0;
			} catch (Exception ex) {
				Logger.log("check launcher --- > 222" + ex + " " + op );
				ex.printStackTrace();
			}
			}
			
			Logger.log("check launcher --- > 222" + context + " " + op );
			return true;
	}
	
	public static boolean hasOverlayPermission(Context context) {
		final Context appC = context.getApplicationContext();
		
		// app op 24 is the system alert window op
		Logger.log("on lock setting changed --- >  "  + appC + " " + context.getPackageName() + " " + checkAppOp(context, 24) );
		
		// The application context is preferred when present; otherwise the given context is used.
		return appC != null ? checkAppOp(context.getApplicationContext(), 24) :
			    checkAppOp(context, 24);
	}

	public static boolean saveScreenshot(Context ctx, Bitmap bmp) {
		File imageDir = null;
		// Uses a screenLock folder on external storage when it is mounted, otherwise the app cache
		// directory. The file name is fixed, so each call overwrites the previous image.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			imageDir = new File(Environment.getExternalStorageDirectory() + "/screenLock");
		} else {
			imageDir = ctx.getCacheDir();
		}
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		File tmpImgFile = new File(imageDir, "tmpFile.png");
		try {
			if (!tmpImgFile.exists()) {
				tmpImgFile.createNewFile();
			}
		} catch (Exception e1) {
		}

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(tmpImgFile);
			// Returns true only when compress succeeds. The finally block closes the stream on
			// every path. A null bmp throws, which is caught, and the method returns false. PNG is
			// lossless, so the quality value 90 has no effect.
			if (bmp.compress(Bitmap.CompressFormat.PNG, 90, output)) {
				return true;
			} else {
				output.flush();
				output.close();
			}
		} catch (Exception e) {
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	public static boolean isSamsung() {
		String phoneBrand = Build.BRAND;
		phoneBrand = phoneBrand.toLowerCase();
		// A substring match on the lowercased brand.
		if (phoneBrand.contains("samsung")) {
			return true;
		}
		return false;
	}

	public static String buildQueryString(Context ctx) {
		StringBuffer queryStr = new StringBuffer();
		try {
			String packageName = ctx.getPackageName();
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {
				// Each pair starts with '&', so the result can be appended to an existing query.
				// Values are not URL-encoded. An exception stops building at that point and the
				// pairs gathered so far are returned.
				queryStr.append("&version=").append(pi.versionName);
			}

			int channelId = ctx.getResources().getIdentifier("channel_id", "string",
					packageName);
			if (channelId != 0) {
				String channel_id = ctx.getResources().getString(channelId);
				queryStr.append("&channel_id=").append(channel_id);
			}

			queryStr.append("&sdkversion=").append(Build.VERSION.SDK_INT);
			queryStr.append("&from=").append(packageName);
			queryStr.append("&un=").append(AppPrefs.getLockCode(ctx));
		} catch (Exception e) {
		}
		return queryStr.toString();
	}

	public static void startActivityFromList(Context ctx, String[] activities) {
		// Passes no tip message, so a failure here shows nothing.
		startFirstAvailableActivity(ctx, activities, null);
	}
	
	public static void startFirstAvailableActivity(Context ctx, String[] activities,
			String tipMsg) {
		boolean success = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String pkg = "";

		// Entries are "package/class" strings tried in order with one reused MAIN intent. The
		// first that starts without throwing ends the loop.
		for (String act : activities) {
			try {
				ComponentName componentName = ComponentName.unflattenFromString(act);
				intent.setComponent(componentName);
				ctx.startActivity(intent);
				pkg = componentName.getPackageName();
				success = true;
				break;
			} catch (Exception e) {
			}
		}

		// A toast appears only when no entry started and a message was given.
		if (!success && tipMsg != null) {
			ToastHelper.show(ctx, tipMsg);
		}
	}

}
