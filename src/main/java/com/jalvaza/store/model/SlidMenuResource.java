/*
 * Both fields are public and assigned once in the constructor.
 */
package com.jalvaza.store.model;

/**
 * 侧滑菜单项: 标题 + 图标资源 id
 */
public class SlidMenuResource {
	public String title;
	public int bitmap;

	public SlidMenuResource(String title, int bitmap) {
		this.title = title;
		this.bitmap = bitmap;
	}
}
