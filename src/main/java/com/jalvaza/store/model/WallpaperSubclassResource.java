/*
 * Adds a class id, picture address and subclass array. getClassName returns the className
 * inherited from Resource, and getImageUrl returns picUrl.
 */
package com.jalvaza.store.model;

import java.util.List;

/**
 * 壁纸分类(含子分类)
 */
public class WallpaperSubclassResource extends Resource {
	public String classId;
	public String picUrl;
	public WallpaperSubClassCategory[] subClass;

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getImageUrl() {
		return picUrl;
	}
}
