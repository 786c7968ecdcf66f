/*
 * Adds a version code and a version name, both kept as strings.
 */
package com.jalvaza.store.model;

/**
 * 版本更新信息(resourceId/resourceName/packageName 由客户端填写)
 */
public class UpdateResource extends Resource {
	public String code;
	public String version;
}
