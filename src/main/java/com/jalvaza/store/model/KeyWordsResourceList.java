/*
 * Wraps the list of search keywords.
 */
package com.jalvaza.store.model;

import java.util.List;

public class KeyWordsResourceList {
	public List<KeyWordsResource> list;
}
