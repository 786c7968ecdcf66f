/*
 * Groups the home page's top list with one special entry and one subclass entry.
 */
package com.jalvaza.store.model;

import java.util.List;

/**
 * 首页顶部: 每日热门 + 专题 + 分类
 */
public class HomeTopResourceList {
	public List<WallpaperResource> homeTop;
	public WallpaperResource special;
	public WallpaperSubclassResource hometopsubclass;
}
