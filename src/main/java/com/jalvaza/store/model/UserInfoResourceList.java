/*
 * Bundles an error code and text with optional user info, a push message, a module and two string
 * settings.
 */
package com.jalvaza.store.model;

/**
 * islogin 等用户接口的应答
 */
public class UserInfoResourceList {
	public int error;
	public String err_sg;
	public UserInfoResource userInfoResource;
	public Msg msg;
	public Module module;
	public String ggmode;
	public String showwallpaperShareUrl;
}
