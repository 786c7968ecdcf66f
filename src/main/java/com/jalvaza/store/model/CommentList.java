/*
 * A list of comments plus a total count.
 */
package com.jalvaza.store.model;

import java.util.List;

public class CommentList {
	public List<Comment> list;
	public int total;

	public int getTotal() {
		return total;
	}
}
