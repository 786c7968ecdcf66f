/*
 * Carries one login state code; the LOGGED_IN, NO_LOGIN and LOGGED_OUT aliases share the values 1,
 * 2 and 3 of the STATE_ constants.
 */
package com.jalvaza.imagediy.module.event;

/**
 * 登录状态事件(EventBus)。
 * 登录成功 LOGGED_IN = STATE_SUCCESS; 获取用户信息失败 NO_LOGIN = STATE_FAILED;
 * 取到信息但未登录 LOGGED_OUT = STATE_COMPLETE(转到登录页)
 */
public class LoginStateEvent {
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_COMPLETE = 3;

	public static final int LOGGED_IN = STATE_SUCCESS;
	public static final int NO_LOGIN = STATE_FAILED;
	public static final int LOGGED_OUT = STATE_COMPLETE;

	/**
	 * Public and mutable; receivers compare it with the constants above.
	 */
	public int state;

	public LoginStateEvent(int state) {
		this.state = state;
	}
}
