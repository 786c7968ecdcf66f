/*
 * Adds the wallpaper's own id, name, image and download addresses, and two boolean flags.
 */
package com.jalvaza.store.model;

/**
 * 壁纸资源
 */
public class WallpaperResource extends Resource {
	public int id;
	public String name;
	public String info;
	public String img_url;
	public String ico_url;
	public String down_url;
	public boolean is_select;
	public boolean is_success;
	public String ver_url;
}
