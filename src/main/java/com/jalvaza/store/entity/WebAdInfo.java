/*
 * A link's title, target address and icon address, set once in the constructor and read only
 * through getters.
 */
package com.jalvaza.store.entity;

/**
 * 发现页的链接: 标题、地址、图标
 */
public class WebAdInfo {
	private String name;
	private String url;
	private String imageUrl;

	public WebAdInfo(String name, String url, String imageUrl) {
		this.name = name;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
