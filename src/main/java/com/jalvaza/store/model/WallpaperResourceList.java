/*
 * A wallpaper list with a total and a has_context flag.
 */
package com.jalvaza.store.model;

import java.util.List;

public class WallpaperResourceList {
	public List<WallpaperResource> list;
	public int total;
	public boolean has_context;
}
