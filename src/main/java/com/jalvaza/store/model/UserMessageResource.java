/*
 * Plain fields: sender, text, time, the related resource id and preview, and a type code.
 */
package com.jalvaza.store.model;

/**
 * 用户消息(评论/回复)
 */
public class UserMessageResource {
	public int user_id;
	public String user_name;
	public String user_icon;
	public String message;
	public String time;
	public int resourceId;
	public int type;
	public String resource_preview;
	public int diy_recourse;
}
