/*
 * Wraps a list of wallpaper subclasses.
 */
package com.jalvaza.store.model;

import java.util.List;

public class WallpaperSubClassCategoryList {
	public List<WallpaperSubClassCategory> list;
}
