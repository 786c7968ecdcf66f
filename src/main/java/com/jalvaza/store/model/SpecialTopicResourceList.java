/*
 * Holds one page of special-topic resources with the total count.
 */
package com.jalvaza.store.model;

import java.util.List;

public class SpecialTopicResourceList {
	public List<SpecialTopicResource> list;
	public int total;
}
