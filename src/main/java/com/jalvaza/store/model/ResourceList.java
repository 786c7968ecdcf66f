/*
 * Response holder: a resource list with total, a sub list, a has_context flag, one detail item and
 * an ad list.
 */
package com.jalvaza.store.model;

import java.util.List;

public class ResourceList {
	public List<Resource> list;
	public int total;
	public List<Resource> subList;
	public boolean has_context;
	public Resource resourceDetail;
	public List<Resource> postAdList;
}
