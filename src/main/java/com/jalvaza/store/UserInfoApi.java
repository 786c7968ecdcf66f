/*
 * Wraps the account calls of ApiRequests behind a simpler ResultCallback and keeps the login
 * state. Each fetch builds a Volley success listener that forwards the parsed response to
 * onSuccess and an error listener that forwards to onError, then posts through
 * ShowWallpaperFragmentActivty.requestQueue; with no queue, the error reaches the callback before
 * the call returns. Login state lives in LocalResourceCache.pageSize, set to 2 by setLoggedIn and
 * 0 by setLoggedOut, and each change posts a LoginStateEvent on the default EventBus.
 */
package com.jalvaza.store;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvaza.imagediy.module.event.LoginStateEvent;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.UserInfoResource;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import de.greenrobot.event.EventBus;

/**
 * 用户信息api，处理登陆登出逻辑
 * 
 * 
 *
 */
public class UserInfoApi {
	
	public interface ResultCallback {
		void onSuccess(Object object);
		void onError(VolleyError error);
	}
	
	/**
	 * Shared by fetchUserInfo and loginUser only; true from just before their request is queued
	 * until its response or error arrives.
	 */
	public static boolean loading = false;
	
	/**
	 * Needs both a cached user and pageSize 2, so setLoggedIn alone does not make this true while
	 * userInfo is null.
	 */
	public static boolean isLoggedIn() {
		return LocalResourceCache.userInfo != null && LocalResourceCache.pageSize==2;
	}
	
	/**
	 * 根据本地保存的用户名和手机号获取用户信息
	 * @param context
	 */
	public static void fetchUserInfo(Context context,final ResultCallback callback) {
		// Reads the saved name and phone before sending, so the success listener can fill them in
		// later.
		final String name = LauncherPrefs.getUserName(context);
		final String phone = LauncherPrefs.getUserPhonenumber(context);
		Response.Listener<UserInfoResourceList> successListener = new Response.Listener<UserInfoResourceList>() {

			@Override
			public void onResponse(UserInfoResourceList response) {
				loading = false;
				// Ensures userInfoResource is non-null before fields are written to it and before
				// the callback sees it.
				if(response.userInfoResource==null){
					response.userInfoResource = new UserInfoResource();
				}
				// On a non-zero error code, the user's name and phone are set to the locally saved
				// values, so callers still have them.
				if(response.error!=0){
					response.userInfoResource.name = name;
					response.userInfoResource.phone_number = phone;
				}
				// Every server reply goes to onSuccess; callers tell outcomes apart by type, which
				// holds the error code (saveUserInfo treats 0 as success), and by errorMsg.
				response.userInfoResource.type = response.error;
				response.userInfoResource.errorMsg = response.err_sg;
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				callback.onError(error);
			}
		};
		// Set before the request call because, with a null queue, the error listener runs
		// synchronously and must be able to clear it.
		loading = true;
		ApiRequests.requestIsLogin(ShowWallpaperFragmentActivty.requestQueue, phone, name, StorageConfig.userId, 
				UserInfoResourceList.class, successListener, errorListener);
	}
	
	/**
	 * 注册用户并保存用户信息
	 * @param context
	 * @param smsCode
	 * @param callback
	 */
	public static void loginUser(final Context context, String smsCode, String phone,final ResultCallback callback) {
		Response.Listener<UserInfoResourceList> successListener = new Response.Listener<UserInfoResourceList>() {

			@Override
			public void onResponse(UserInfoResourceList response) {
				loading = false;
				callback.onSuccess(response);
				// saveUserInfo runs after the callback and reads LocalResourceCache.userInfo
				// rather than the response, so that field must be set by then when the error code
				// is 0.
				saveUserInfo(context,response);
				
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				callback.onError(error);
			}
		};
		loading = true;
		
		// Arguments go to requestRegister by position: smsCode becomes phone_number, phone becomes
		// user_name, StorageConfig.userId becomes un and StorageConfig.channel becomes zm_un.
		ApiRequests.requestRegister(ShowWallpaperFragmentActivty.requestQueue, smsCode, phone, StorageConfig.userId, StorageConfig.channel,
				UserInfoResourceList.class, successListener, errorListener);
	}
	
	public static void registerUser(String smsCode,String phone,String userName,String channel,final ResultCallback callback){
		Response.Listener<UserInfoResourceList> successListener = new Response.Listener<UserInfoResourceList>() {

			@Override
			public void onResponse(UserInfoResourceList response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		// By position, requestCheckCode receives smsCode as phone_number, phone as un, userName as
		// zm_un and channel as sms_code; unlike loginUser, this call neither touches loading nor
		// saves anything.
		ApiRequests.requestCheckCode(ShowWallpaperFragmentActivty.requestQueue, smsCode, phone, userName, channel,
				UserInfoResourceList.class, successListener, errorListener);
	}
	/**
	 * 根据手机号和用户名查询用户信息
	 * @param phone
	 * @param name
	 * @param callback
	 */
	public static void fetchUserInfoByPhone(String phone,String name,final ResultCallback callback){
		Response.Listener<UserInfoResourceList> successListener = new Response.Listener<UserInfoResourceList>() {

			@Override
			public void onResponse(UserInfoResourceList response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		// name is sent under the key un.
		ApiRequests.requestCheck(ShowWallpaperFragmentActivty.requestQueue, phone, name,
				UserInfoResourceList.class, successListener, errorListener);
	}
	
	/**
	 * 修改用户信息（头像，签名，背景，昵称等）
	 * @param callback
	 */
	public static void reviseUserInfo(int userId,String user_name,String signature,int user_sex,String user_head_portrait,String user_background,final ResultCallback callback){
		Response.Listener<UserInfoResourceList> successListener = new Response.Listener<UserInfoResourceList>() {

			@Override
			public void onResponse(UserInfoResourceList response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		ApiRequests.requestReviseInfo(ShowWallpaperFragmentActivty.requestQueue, userId, user_name, signature, user_sex,
				user_head_portrait, user_background,
				UserInfoResourceList.class, successListener, errorListener);
	}
	
	/**
	 * 获取该用户不需要审核的应用
	 * @param userId
	 * @param usId
	 * @param callback
	 */
	public static   <T> void fetchListByUser(int userId,int usId,Class clazz,final ResultCallback callback){
		// T is unchecked, so clazz alone decides what the response is parsed into; usId is sent as
		// resourceId.
		Response.Listener<T> successListener = new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		ApiRequests.requestDontExamine(ShowWallpaperFragmentActivty.requestQueue, userId, usId, 
				clazz, successListener, errorListener);
		
	}
	/**
	 * 获取自定义列表
	 * 
	 */
	public static <T> void fetchPagedList(int type,int page,int count,Class clazz,final ResultCallback callback){
		Response.Listener<T> successListener = new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		// By position, type is sent as userid, page as count and count as page.
		ApiRequests.requestDiyList(ShowWallpaperFragmentActivty.requestQueue, type, page, count, clazz, 
				successListener, errorListener);
	}
	
	
	/**
	 * 改变用户某种应用的状态
	 * 
	 */
	public static <T> void fetchPagedListByStatus(int userId,int status,int id,Class clazz,final ResultCallback callback){
		Response.Listener<T> successListener = new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		// By position, status is sent as resourceId and id as status.
		ApiRequests.requestChangeStatus(ShowWallpaperFragmentActivty.requestQueue, userId, status, id, 
				clazz, successListener, errorListener);
	}
	
	/**
	 * 删除自定义应用
	 * 
	 */
	public static <T> void fetchListByUserStatus(int userId,int status,Class clazz,final ResultCallback callback){
		Response.Listener<T> successListener = new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				callback.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(error);
			}
		};
		
		// status is sent as resourceId to the deleteTheme action.
		ApiRequests.requestDeleteTheme(ShowWallpaperFragmentActivty.requestQueue, userId, status, clazz, 
				successListener, errorListener);
	}
	
	/**
	 * 保存用户信息（包括用户名和手机号）
	 * @param context
	 * @param userInfoResourceList
	 */
	public static void saveUserInfo(Context context,UserInfoResourceList userInfoResourceList){
		// Saves only on error code 0; the phone is taken from LocalResourceCache.userInfo, so a
		// null userInfo at this point throws NullPointerException.
		if(userInfoResourceList.error==0){
			LauncherPrefs.setUserPhonenumber(context,LocalResourceCache.userInfo.phone_number);
			com.jalvaza.store.config.UserInfoStore.save(context);
		}
	}
	
	/**
	 * Sets the value isLoggedIn checks, then notifies subscribers.
	 */
	public static void setLoggedIn() {
		LocalResourceCache.pageSize = 2;
		EventBus.getDefault().post(new LoginStateEvent(LoginStateEvent.LOGGED_IN));
	}
	
	public static void setLoggedOut() {
		LocalResourceCache.pageSize = 0;
		EventBus.getDefault().post(new LoginStateEvent(LoginStateEvent.LOGGED_OUT));
	}
	
	/**
	 * Only posts the event; pageSize is left unchanged.
	 */
	public static void postNoLoginEvent(){
		EventBus.getDefault().post(new LoginStateEvent(LoginStateEvent.NO_LOGIN));
	}
}
