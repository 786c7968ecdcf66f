/*
 * Holds process-wide static settings: device and app identity strings, a score built from
 * installed packages, and the download and cache directory paths. init must run before the paths
 * are used: it reads Build, resources and package info, resolves IDs saved in LauncherPrefs, picks
 * a storage root from the storage volumes, and then calls refreshPaths so each path field is
 * rebuilt under that root. checkInstalledApps works separately, computing channelCode and saving
 * it in preferences.
 */
package com.jalvaza.store.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.crash.FileLogger;
import com.jalvaza.store.util.SystemUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 函数配置类
 */
public class StorageConfig {

	/**
	 * deviceBrand, osRelease and deviceModel are copied from Build in init, and versionName comes
	 * from a string resource; all stay null until init runs.
	 */
	public static String deviceBrand, osRelease, deviceModel,versionName;
	public static String deviceId;
	public static String channelId;
	public static int sdkVersion;
	/**
	 * Set in init from PackageInfo.versionCode as a string; stays null if the package lookup
	 * throws.
	 */
	public static String versionCode;
    public static String userId;
    public static String channel;
    public static String cacheDir;
    public static int screenWidth, screenHeight; // 屏幕尺寸(主界面启动时赋值)

    public static final String[] launcherPackages = new String[] {
            "com.jalvaza.launcher2",
            "com.exlauncher.tianyanmiyu",
            "com.jalvaza.launchergoogle",
    };
    public static String pathPrefix = "";
    /**
     * 配置信息
     */
    public static int channelCode = 0;
    /**
     * Score written by checkInstalledApps: 10086 when any preferredApps package is installed,
     * otherwise its current value plus one for each installed otherApps package.
     */
    public static int unusedIntP = 0;
    public static int unusedIntQ = 0;

    //优选，当已安装应用中包含有其中之一，判为优质用户
    public static String[] preferredApps = {
            "com.yoloho.dayima",
            "com.lingan.seeyou",
            "pinkdiary.xiaoxiaotu.com",
            "com.yourdream.app.android"
    };
    //其它分值，每一个+1分
    public static String[] otherApps = {
            "com.kugou.android",
            "com.qiyi.video",
            "com.snda.wifilocating",
            "com.immomo.momo",
            "com.changba",
            "com.tencent.tmgp.sgame",
            "com.happyelements.AndroidAnimal",
            "com.smile.gifmaker",
            "com.tencent.karaoke",
            "com.shoujiduoduo.ringtone",
            "com.baidu.homework",
            "com.dewmobile.kuaiya",
            "com.hunantv.imgo.activity",
            "com.qzone"
    };

	/**
	 * 程序存储路径
	 */
    public static String storageRoot = "";

	/**
	 * Built at class load while storageRoot is still "", so until refreshPaths runs this and the
	 * other prebuilt paths start at "/jalvaza_download/".
	 */
	public static String themesDir = StorageConfig.storageRoot
			+ "/jalvaza_download/shangcheng/themes/";// 主题根目录
    //封闭背阴壁纸目录
    public static String brWallpaperDir = StorageConfig.storageRoot
            + "/jalvaza_download/shangcheng/brwallpaper/";
    /**
     * Points to the same string as brWallpaperDir; refreshPaths reassigns brWallpaperDir first and
     * then copies it here again.
     */
    public static String wallpaperDir = brWallpaperDir; // 壁纸保存目录
    //封闭心情目录
    public static String moodsDir = StorageConfig.storageRoot
            + "/jalvaza_download/shangcheng/moods/";

	public static String liveWallpaperDir = StorageConfig.storageRoot
			+ "/jalvaza_download/shangcheng/liveWallpaper/";// 动态壁纸根目录

	public static String otherDir = StorageConfig.storageRoot
			+ "/jalvaza_download/shangcheng/other/";// 其他根目录

	public static String appsDir = StorageConfig.storageRoot
			+ "/jalvaza_download/shangcheng/apps/";// 应用根目录

	public static String guideWallpaperDir = StorageConfig.storageRoot
			+ "/jalvaza_download/shangcheng/guideWallpaper/";// 引导壁纸根目录

    /**
     * Null until refreshPaths; it sits under DCIM rather than under jalvaza_download.
     */
    public static String diyPicDir;	 // 拍照等其他文件目录

    public static String userDir = StorageConfig.storageRoot
            + "/jalvaza_download/shangcheng/user/";

	/**
	 * 缓存
	 */
	public static String wallpaperCacheDir = StorageConfig.storageRoot
			+ "/jalvaza_download/zhuomian/wallpaperCache/";
	public static String themePicCacheDir = StorageConfig.storageRoot
			+ "/jalvaza_download/zhuomian/themePicCache/";
    /**
     * Null until refreshPaths, unlike the other cache paths, which get a class-load value.
     */
    public static String listPicCacheDir;	 // 列表缩略图缓存
	public static String liveWallpaperPicCacheDir = StorageConfig.storageRoot
			+ "/jalvaza_download/zhuomian/livewallpaperPicCache/";

    public static String otherCacheDir = StorageConfig.storageRoot
            + "/jalvaza_download/zhuomian/otherCache/";


    /**
     * 模式定义
     */

	public static boolean debugMode = false;
	public static boolean testMode = false;
	public static boolean enabled = true;
    /**
     * 函数说明
     *  根据已安装的app，生成用户价值
     * @param context
     */

    public static void checkInstalledApps(Context context){
        // The saved score decides whether scanning runs again or the saved value is reused.
        int isUserInt = LauncherPrefs.getIsUserInt(context);

        // 0 means no score is saved yet; because a preferred user is saved as 10086, that user is
        // rescanned on each call, while any other nonzero score is reused as it is.
        if (isUserInt == 10086 || isUserInt == 0) {
            boolean preferred = false;
            for (String packageName : preferredApps) {
                // The loop breaks at the first installed preferred package, so otherApps are never
                // counted for that user.
                if (SystemUtils.isAppInstalled(context, packageName)) {
                    channelCode = 10086;
                    preferred = true;
                    break;
                }
            }

            if(!preferred){
                // Each installed package adds one: with channelCode at 0 and three of these
                // installed, the score becomes 3.
                for (String packageName : otherApps) {
                    if (SystemUtils.isAppInstalled(context, packageName)) {
                        channelCode++;
                    }
                }
            }

            // A score of 0, when nothing matched, is saved too, so the next call scans again.
            LauncherPrefs.setIsUserInt(context, channelCode);
        } else {
            channelCode = isUserInt;
        }
    }

	/**
	 * Identity fields come first; storageRoot is chosen next, and refreshPaths must run last
	 * because every path it builds depends on storageRoot.
	 */
	public static void init(Context context) {
		deviceId = SystemUtils.generateDeviceId(context); // 设备标识
		channelId = context.getResources().getString(R.string.show_wallpaper_channel_id); // 运营渠道标识
		versionName = context.getResources().getString(R.string.version); // 版本名称
        userId = resolveUserId(context);
		channel = resolveChannel(context);
		deviceModel = Build.MODEL; // 设备型号 D2206
		osRelease = Build.VERSION.RELEASE; // android版本 4.2.2; 4.4.2
		deviceBrand = Build.BRAND; // 品牌
		sdkVersion = Build.VERSION.SDK_INT; // sdk 针对接口 17，19，23
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = (packageInfo.versionCode) + ""; // 版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Concatenating the File gives its path plus a trailing slash.
        cacheDir = context.getCacheDir() + "/";
		try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up and called by reflection; if it is missing or fails, the
            // catches below leave storageRoot unchanged and the finally block supplies a fallback.
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (String[]) getVolumePaths.invoke(storageManager);
            for (int i = 0; i < volumePaths.length; i++) {
                StatFs statFs = new StatFs(volumePaths[i]);
                // The first volume with free blocks becomes the root; a full volume is skipped,
                // and a StatFs failure throws IllegalArgumentException, which ends the search.
                if (statFs.getAvailableBlocks() == 0) continue;
                storageRoot = volumePaths[i];
                break;
            }

            //除开默认路径以外，需要检查权限
            if (!storageRoot.equals(Environment.getExternalStorageDirectory().getPath())) {
                try {
                    File dir = new File(storageRoot + "/jalvaza_extra_test.tmp");
                    dir.createNewFile();
                    dir.delete();
                } catch (Exception e) {
                    storageRoot = Environment.getExternalStorageDirectory().getPath();
                }
            }
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} finally {
            // This runs even after a caught exception. An empty root falls back to primary
            // external storage when it is mounted, and otherwise to a directory from
            // context.getDir.
            if ((storageRoot == null || storageRoot.length() == 0) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else if (storageRoot == null || storageRoot.length() == 0) {
                storageRoot = context.getDir("app", Context.MODE_WORLD_READABLE).getAbsolutePath();
            }
        }

        refreshPaths();
	}

    /**
     * 生成以及获取用户的UN
     * @param context
     * @return
     */
    private static String resolveUserId(Context context) {
        // The saved ID is reused, so it stays the same across launches; only the first call
        // generates, saves and logs a new one.
        String id;
        //本地之前生成过，就获取之前生成的
        if (LauncherPrefs.getXiubizhiUn(context) != null) {
            id = LauncherPrefs.getXiubizhiUn(context);
        } else {
            //生成ID，并且保存到SharePre
            id = SystemUtils.generateAltDeviceId(context);
            LauncherPrefs.setXiubizhiUn(context, id);
            FileLogger.log("un:" + id);
        }
        return id;
    }

    /**
     * 渠道号
     * @param context
     * @return
     */
    private static String resolveChannel(Context context) {
        // Same read-or-generate-then-save pattern as resolveUserId, using a device hash and
        // without logging.
        String id;
        //本地之前生成过，就获取之前生成的
        if (LauncherPrefs.getLauncherUn(context) != null) {
            id = LauncherPrefs.getLauncherUn(context);
        } else {
            //生成ID，并且保存到SharePre
            id = SystemUtils.generateDeviceHash(context);
            LauncherPrefs.setLauncherUn(context, id);
        }
        return id;
    }
    /**
     * Rebuilds every download and cache path from the current storageRoot; it must be called again
     * whenever storageRoot changes.
     */
    private static void refreshPaths() {
		themesDir = storageRoot + "/jalvaza_download/shangcheng/themes/";
        brWallpaperDir = StorageConfig.storageRoot
                + "/jalvaza_download/shangcheng/brwallpaper/";
        wallpaperDir = brWallpaperDir;
        moodsDir = StorageConfig.storageRoot
                + "/jalvaza_download/shangcheng/moods/";
		liveWallpaperDir = storageRoot
				+ "/jalvaza_download/shangcheng/liveWallpaper/";
		otherDir = storageRoot + "/jalvaza_download/shangcheng/other/";
		appsDir = storageRoot + "/jalvaza_download/shangcheng/apps/";
		guideWallpaperDir = storageRoot + "/jalvaza_download/shangcheng/guideWallpaper/";
        userDir = storageRoot + "/jalvaza_download/shangcheng/user/";

        diyPicDir = storageRoot + "/DCIM/DIY_PIC/";
		// Without mounted external storage, these four paths shrink to storageRoot plus "/", while
		// the rest keep their subfolders; for a root "/x", themesDir becomes "/x/".
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			themesDir = storageRoot + "/";
			liveWallpaperDir = storageRoot + "/";
			appsDir = storageRoot + "/";
			otherDir = storageRoot + "/";
		}

		// Cache paths live under the zhuomian folder, separate from the shangcheng download
		// folders above.
		wallpaperCacheDir = storageRoot
				+ "/jalvaza_download/zhuomian/wallpaperCache/";
		themePicCacheDir = storageRoot
				+ "/jalvaza_download/zhuomian/themePicCache/";
		liveWallpaperPicCacheDir = storageRoot
				+ "/jalvaza_download/zhuomian/livewallpaperPicCache/";
		otherCacheDir = storageRoot
				+ "/jalvaza_download/zhuomian/otherCache/";

        listPicCacheDir = storageRoot + "/jalvaza_download/zhuomian/listpicCache/";
	}

    /**
     * Returns the resource value set in init; it is null before init runs.
     */
    public static String getChannelId() {
        return channelId;
    }
}
