/*
 * Plain public profile fields with no logic; sex is an int code and the icon and background fields
 * hold addresses.
 */
package com.jalvaza.store.model;

/**
 * 用户信息; type/errorMsg 由客户端填写(错误码/错误信息)
 */
public class UserInfoResource {
	public int id;
	public String name;
	public String phone_number;
	public String icon_url;
	public String background_url;
	public String signature;
	public int user_sex;
	public int new_comment_count;
	public int type;
	public String errorMsg;
}
