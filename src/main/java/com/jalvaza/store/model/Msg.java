/*
 * Serializable so it can travel as an Intent extra to and from PushMsgService.
 */
package com.jalvaza.store.model;

import java.io.Serializable;

/**
 * 推送消息: 要下载的应用
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;
	public String down_url;
	public String icon_title;
}
