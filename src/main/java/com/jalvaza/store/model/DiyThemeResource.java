/*
 * Adds the DIY theme's ids, status, preview, creation time, download count and package address to
 * the shared Resource fields.
 */
package com.jalvaza.store.model;

/**
 * 用户 DIY 的主题
 */
public class DiyThemeResource extends Resource {
	public int id;
	public int usid;
	public int status;
	public int examine;
	public String preview_0;
	public String create_at;
	public int downNum;
	public String packageUrl;
	public int diy_recourse;
}
