package com.jalvaza.store.theme.api;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * ThemeResources接口中定义了管理主题包相应资源的常用方法集合，
 * 
 * 可以获取到APK包中的Bitmap、Drawable等Android资源。
 * 
 */
public interface ThemeResources {
	/**
	 * 得到APK的名称。
	 * 
	 * @return APK名称
	 */
	public String getAppName();

	/**
	 * 得到APK的包名。
	 * 
	 * @return APK的Package名称
	 */
	public String getPackageName();

	/**
	 * 得到主题的路径。
	 * 
	 * @return 主题路径
	 */
	public String getPath();

	/**
	 * 获取主题包中按名称编号的全部预览图（preview_1、preview_2……）。
	 */
	public ArrayList<Drawable> getPreviews();

	/**
	 * 获取主题包中的第一张预览图（preview_1）。
	 * 
	 * @param scale
	 *            目标宽度，用于计算采样率
	 */
	public Bitmap getPreviewBitmap(int scale);
}
