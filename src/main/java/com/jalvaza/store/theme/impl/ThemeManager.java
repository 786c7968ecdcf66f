/*
 * A process-wide singleton plus static helpers that install and uninstall packages, delete files
 * and hand a theme to a 3D launcher. launchTheme and applyTheme both look up the first installed
 * launcher from StorageConfig.launcherPackages, start its Launcher activity and then record the
 * theme in LauncherPrefs. Without a suitable launcher, launchTheme starts the theme package
 * itself, and applyTheme opens ThemeDialog to offer the launcher download. The instance methods
 * use the Context most recently passed to getInstance.
 */
package com.jalvaza.store.theme.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.ThemeDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * ThemeManager类主要实现了对主题包的解析操作。 通过传入的Context上下文对象、路径、主题包名称来完成对主题包相应操作。
 * 
 */
public class ThemeManager {

	private ArrayList<ThemeResources> cachedThemes = new ArrayList<ThemeResources>();
	private Context context;

	// 单例ThemeManager对象
	private static ThemeManager instance = null;

	/**
	 * 获得ThemeManager对象的单例实例。
	 * 
	 * @param context
	 * @return result
	 */
	public static synchronized ThemeManager getInstance(Context context) {
		// Each call after the first swaps in the new Context, so instance methods run against
		// whichever caller asked last. The singleton holds that Context until it is replaced.
		if (instance == null) {
			instance = new ThemeManager(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * 使用传入的Context创建ThemeManager实例。
	 * 
	 * @param context
	 */
	private ThemeManager(Context context) {
		this.context = context;
	}

	/**
	 * 安装APK到Android设备的方法。
	 * 
	 * @param filePath
	 *            apk安装文件的路径
	 * @see android.content.Intent#ACTION_VIEW
	 */
	public void installApk(String filePath) {
		File apkFile = new File(filePath);
		if (!apkFile.exists()) {
			System.out.println("文件不存在");
		} else {
			// 修改权限
			String command = "chmod 644 " + apkFile.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * 从Android设备卸载APK的方法。
	 * 
	 * @param packageName
	 *            包名
	 */
	public void uninstallPackage(String packageName) {
		Uri packageUri = Uri.parse("package:" + packageName);
		// The Context held by the singleton must be an Activity here, because the result is
		// requested through startActivityForResult with request code 110.
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		((Activity) context).startActivityForResult(intent, 110);
	}

	/**
	 * 删除文件操作。
	 * 
	 * @param filePath
	 *            所需删除文件的路径。
	 * @return true代表删除成功
	 */
	public final static boolean deleteFile(String filePath) {
		// Returns false both when the file does not exist and when the deletion fails.
		return new File(filePath).delete();
	}

	/**
	 * 启动主题包。 如果安装有3D桌面组件，则用它启用指定包名的主题包，否则直接启动该包。
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            包名
	 */
	public static void launchTheme(Context context, String packageName) {
		String launcherPackage = SystemUtils.findFirstInstalledPackage(context, StorageConfig.launcherPackages);
		if (launcherPackage != null) {
			// Passes the theme by package name in the theme extra, whereas applyTheme passes a
			// file path and checks the launcher version first.
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setComponent(new ComponentName(launcherPackage,
					"com.jalvaza.launcher3d.Launcher"));
			
			intent.putExtra("theme", packageName);
			context.startActivity(intent);
			LauncherPrefs.setCurrentTheme(context, packageName);
		} else {
			SystemUtils.launchApp(context, packageName);
		}
	}

	/**
	 * 切换到指定的主题。
	 */
	public static void applyTheme(final Context context,
			final String packageName, final String filePath) {
		String launcherPackage = SystemUtils.findFirstInstalledPackage(context, StorageConfig.launcherPackages);
		if (launcherPackage != null) {
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						launcherPackage, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// versionCode stays 0 when the launcher package cannot be looked up, so that case also
			// falls through to the dialog. Only builds above 72 receive the themeFile extra.
			if (versionCode > 72) {
				Intent intent = new Intent("android.intent.action.MAIN");
				// NEW_TASK lets the activity start from a Context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				intent.setComponent(new ComponentName(launcherPackage,
						"com.jalvaza.launcher3d.Launcher"));
				intent.putExtra("themeFile", filePath);
				context.startActivity(intent);
				// The current theme is recorded right after the start request, not after the
				// launcher confirms that it applied the theme.
				LauncherPrefs.setCurrentTheme(context, packageName);
			} else {
				showInstallDialog(context, "请先启用最新版本3D桌面，可直接下载使用主题，无需再安装！", packageName, filePath);
			}
		} else {
			showInstallDialog(context, "使用主题需要3D桌面组件的支持，是否立即启用3D桌面？", packageName, filePath);
		}
	}

	/**
	 * 安装对话框
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private static void showInstallDialog(final Context context,
			final String msg, final String packageName, final String filePath) {
		// Describes the 3D launcher as a downloadable resource. ThemeDialog also receives the
		// message, the theme's package name and its file path.
		final Resource resource = new Resource();
		resource.resourceId = 1;
		resource.resourceName = "launcher3D";
		resource.packageName = "com.jalvaza.launcher2";
		resource.downloadUrl = "http://apitest.example/themes/download/index/c/M0_gui_002?channelId="
				+ StorageConfig.channelId;
		resource.classOne = 50097;
		new ThemeDialog(context, R.style.SwitcheDialog, msg, resource, packageName, filePath).show();
	}

}
