/*
 * Plain public data for one comment: author, reply target, type, text and creation time as
 * strings. It has getters for name, message and time.
 */
package com.jalvaza.store.model;

/**
 * 评论
 */
public class Comment {
	public String icon_url;
	public String userName;
	public String usersex;
	public int diy_usid;
	public String reply_user_id;
	public String reply_user_name;
	public String reply_user_sex;
	public int comment_type;
	public String message;
	public String createTime;

	public String getUserName() {
		return userName;
	}

	public String getMessage() {
		return message;
	}

	public String getCreateTime() {
		return createTime;
	}
}
