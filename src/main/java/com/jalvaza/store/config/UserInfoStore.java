/*
 * Writes the cached user's name and phone number to "launcher.settings.prefs".
 */
package com.jalvaza.store.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存当前用户的用户名和手机号, 下次启动时 UserInfoApi.fetchUserInfo 用它们取回用户信息
 */
public class UserInfoStore {

	public static void save(Context context) {
		// With no cached user, nothing is written and the stored values stay as they were.
		if (LocalResourceCache.userInfo == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
		// commit writes synchronously on the calling thread.
		sp.edit().putString("user_name", LocalResourceCache.userInfo.name)
				.putString("user_phonenumber", LocalResourceCache.userInfo.phone_number).commit();
	}
}
