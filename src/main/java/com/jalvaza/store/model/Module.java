/*
 * Plain public fields for one entry: link, two icons, title and stat address.
 */
package com.jalvaza.store.model;

/**
 * 发现页入口(图标/标题/地址/统计地址)
 */
public class Module {
	public String url;
	public String icon;
	public String icon_current;
	public String title;
	public String stat_url;
}
