/*
 * Static helpers that build ThemeResources either from an installed package or from a theme file
 * on disk, and that check whether a package declares an activity for the launcher theme action or
 * the live wallpaper action. Both loaders hand the work to ThemePackage and turn its failures into
 * a null result, so callers must null-check what they get back.
 */
package com.jalvaza.store.theme.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.jalvaza.store.theme.api.ThemeResources;

import java.io.File;

/**
 * 用于加载主题包中相关信息的类。
 * 
 * @see com.jalvaza.store.theme.impl.ThemeManager
 * 
 */
public class ThemeLoader {

	/**
	 * 根据传入的主题包名从系统中获取相应的主题信息。
	 * 
	 * 失败时返回null
	 * 
	 * @param packageName
	 *            主题包名
	 * @param context
	 *            上下文
	 * @return result
	 */
	public static final ThemeResources loadTheme(Context context,
			String packageName) {
		// Stays null when ThemePackage throws, for example NameNotFoundException when the package
		// is not installed; the exception is only printed.
		ThemePackage result = null;
		try {
			result = new ThemePackage(context, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 根据传入的主题包名和主题文件获取相应的主题信息。
	 * 
	 * 文件不存在时返回null
	 * 
	 * @param packageName
	 *            主题包名
	 * @param context
	 *            上下文
	 * @param file
	 *            主题文件路径
	 * @return result
	 */
	public static final ThemeResources loadThemeFromFile(Context context,
			String packageName, String file) {
		
		File packageFile = new File(file);
		// A missing file returns null without any load attempt. An existing file that ThemePackage
		// cannot read as resources raises IllegalArgumentException, which also ends as null.
		if(packageFile.exists()){
			try {
				return new  ThemePackage(context, packageName, file);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}



	/**
	 * 判断传入的包名是否支持3D桌面主题包。
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            包名
	 * @return true代表是3D主题包
	 */
	public static final boolean isThemeSupported(Context context,
			String packageName) {
		try {
			PackageManager pkgMg = context.getPackageManager();
			Intent intent = new Intent("com.jalvaza.launcher3.ACTION_THEME");
			intent.setPackage(packageName);
			// MATCH_DEFAULT_ONLY only matches activities whose intent filter carries the default
			// category.
			ResolveInfo mainInfo = pkgMg.resolveActivity(intent,
					PackageManager.MATCH_DEFAULT_ONLY);

			// If no activity answers the launcher3 theme action, the older launcher theme action
			// is tried before the method reports false.
			if(mainInfo == null) {
				intent = new Intent("com.jalvaza.launcher.ACTION_THEME");
				intent.setPackage(packageName);
				mainInfo = pkgMg.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			}
			if (mainInfo != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断传入的包名是否支持动态壁纸。
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            包名
	 * @return true代表是壁纸包
	 */
	public static final boolean isLiveWallpaperSupported(Context context,
			String packageName) {
		try {
			PackageManager pkgMg = context.getPackageManager();
			Intent intent = new Intent(
					"com.jalvaza.livewallpaper.ACTION_LIVE_WALLPAPER");
			intent.setPackage(packageName);
			ResolveInfo mainInfo = pkgMg.resolveActivity(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// Only one action is checked, with no fallback, and any exception from the package
			// manager also yields false.
			if (mainInfo != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
