/*
 * Adds a topic name to the shared Resource fields.
 */
package com.jalvaza.store.model;

/**
 * 专题
 */
public class SpecialTopicResource extends Resource {
	public String name;
}
