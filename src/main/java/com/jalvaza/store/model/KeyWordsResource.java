/*
 * Holds one search keyword as a bare name.
 */
package com.jalvaza.store.model;

/**
 * 搜索热词
 */
public class KeyWordsResource {
	public String name;
}
