/*
 * Wraps a list of wallpaper classes.
 */
package com.jalvaza.store.model;

import java.util.List;

public class WallpaperSubclassResourceList {
	public List<WallpaperSubclassResource> list;
}
