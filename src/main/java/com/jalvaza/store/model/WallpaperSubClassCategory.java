/*
 * One wallpaper subclass as an id and a name.
 */
package com.jalvaza.store.model;

/**
 * 壁纸子分类
 */
public class WallpaperSubClassCategory {
	public int id;
	public String class_name;
}
