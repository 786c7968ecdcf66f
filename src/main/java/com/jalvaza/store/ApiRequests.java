/*
 * Builds JSON bodies for the store server's endpoints and sends each one as an uncached POST
 * through a Volley queue supplied by the caller. Every request method fills a fresh JSONObject
 * with its own key names. It gets the endpoint URL by passing an action name to
 * StoreApi.wallpaperIndexUrl, then hands both to postRequest, which wraps them in a GsonRequest
 * together with the caller's result class and listeners. Results reach the caller only through
 * those listeners; some methods also return the queued request and others discard it. A
 * JSONException while filling the body is printed, and the request is still sent with the keys set
 * so far.
 */
package com.jalvaza.store;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apiRequest
 * 
 *  
 */
public class ApiRequests{
	
	/**
	 * Returns the queued request, or null when queue is null. In that case no request is built and
	 * errorListener is called at once on the calling thread with an empty VolleyError, so the
	 * caller sees the failure before this method returns. param must not be null, because its text
	 * becomes the body.
	 */
	public static Request postRequest(RequestQueue queue,String url,JSONObject param,Class calzz,
			Response.Listener jsonSuccessListener, Response.ErrorListener errorListener){
		GsonRequest request = null ;
		if (queue == null) {
			errorListener.onErrorResponse(new VolleyError());
		} else {
			// The body is param serialized as JSON text; calzz and both listeners are passed
			// through to GsonRequest unchanged.
			request = new GsonRequest<Object>(Request.Method.POST, url, param.toString(), calzz, jsonSuccessListener, errorListener);
			// Caching is turned off, so a repeated call with the same body is not answered from
			// Volley's response cache.
			request.setShouldCache(false);
			queue.add(request);
		}
		return request;
	}
	//注册
	public static void requestRegister(RequestQueue queue, 
			String phoneNumber,String name,String un,String channel,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Posts to action "register" with phone_number, user_name, un and zm_un, where channel is
		// the value stored as zm_un. Android's org.json removes a key when put is given a null
		// String, so a null argument leaves that key out of the body instead of sending JSON null.
		JSONObject param = new JSONObject();
		try {
			param.put("phone_number", phoneNumber);
			param.put("user_name", name);
			param.put("un", un);
			param.put("zm_un", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("register");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//是否登录
	public static void requestIsLogin(RequestQueue queue, 
			String phoneNumber,String name,String un,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Same keys as register except zm_un, posted to action "islogin".
		JSONObject param = new JSONObject();
		try {
			param.put("phone_number", phoneNumber);
			param.put("user_name", name);
			param.put("un", un);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("islogin");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//查询是否登录
	public static void requestCheck(RequestQueue queue, 
			String phoneNumber,String un,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Only phone_number and un are sent, to action "check".
		JSONObject param = new JSONObject();
		try {
			param.put("phone_number", phoneNumber);
			param.put("un", un);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("check");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//校验验证码
	public static void requestCheckCode(RequestQueue queue, 
			String phoneNumbe,String un,String num,String code,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Argument order differs from key order: code goes to sms_code and num goes to zm_un,
		// while un keeps its own key.
		JSONObject param = new JSONObject();
		try {
			param.put("phone_number", phoneNumbe);
			param.put("sms_code", code);
			param.put("un", un);
			param.put("zm_un", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("checkcode");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//修改个人信息
	public static void requestReviseInfo(RequestQueue queue, 
			int userId,String userName,String signature,int userSex,
			String userHeadPortrait,String userBackground,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// All six profile fields are written on every call; user_id and user_sex go as JSON
		// numbers, and the strings go as text or are omitted when null.
		JSONObject param = new JSONObject();
		try {
			param.put("user_id", userId);
			param.put("user_name", userName);
			param.put("user_head_portrait", userHeadPortrait);
			param.put("user_sex", userSex);
			param.put("signature", signature);
			param.put("user_background", userBackground);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("reviseinfo");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}

	//自定义列表接口
	public static void requestDiyList(RequestQueue queue, 
			int userId,int count,int page,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// The signature takes count before page, but each is written under its own key; userId is
		// sent as userid with no underscore, unlike reviseinfo's user_id.
		JSONObject param = new JSONObject();
		try {
			param.put("userid", userId);
			param.put("count", count);
			param.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("diylist");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//改变修改状态接口
	public static void requestChangeStatus(RequestQueue queue, 
			int userId,int resourceId,int status,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends userid, resourceId and status to action "changestatus".
		JSONObject param = new JSONObject();
		try {
			param.put("userid", userId);
			param.put("resourceId", resourceId);
			param.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("changestatus");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	
	//获取该用户不需要审核的应用
	public static void requestDontExamine(RequestQueue queue, 
			int userId,int resourceId,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Same userid and resourceId pair as changestatus, but without a status.
		JSONObject param = new JSONObject();
		try {
			param.put("userid", userId);
			param.put("resourceId", resourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("dontexamine");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	
	//删除某种应用
	public static void requestDeleteTheme(RequestQueue queue, 
			int userId,int resourceId,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Uses user_id with an underscore here alongside camel-case resourceId; the action name
		// "deleteTheme" is passed exactly as written, including the capital T.
		JSONObject param = new JSONObject();
		try {
			param.put("user_id", userId);
			param.put("resourceId", resourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("deleteTheme");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	//按类型获取自定义列表
	public static void requestDiyListByType(RequestQueue queue, 
			String type,int curPage,int offsetCount,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// curPage is written as page and offsetCount as count, matching diylist's key names,
		// whereas the wallpaper requests below use curPage and offsetCount as the keys themselves.
		JSONObject param = new JSONObject();
		try {
			param.put("type", type);
			param.put("page", curPage);
			param.put("count", offsetCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("getdiylist");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 活动列表
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	
	public static void requestActiveList(RequestQueue queue, 
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// No fields are added, so the server receives the empty JSON object {} rather than an
		// empty body.
		JSONObject param = new JSONObject();
		String url = StoreApi.wallpaperIndexUrl("activelist");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 获取个性模板
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestPersonal(RequestQueue queue, 
			int usid,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends a single usid field to action "personal".
		JSONObject param = new JSONObject();
		try {
			param.put("usid", usid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("personal");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 通过usid获取模板
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	
	public static void requestListByUsid(RequestQueue queue, 
			int usid,int count,int page,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// count precedes page in the signature, so swapping the arguments at a call site would
		// silently swap the two values in the body.
		JSONObject param = new JSONObject();
		try {
			param.put("usid", usid);
			param.put("page", page);
			param.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("getlistbyusid");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 点赞
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestAddPraise(RequestQueue queue, 
			int id,int type,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends the item id and an int type to action "addpraise".
		JSONObject param = new JSONObject();
		try {
			param.put("id", id);
			param.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("addpraise");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
		
	}
	/**
	 * 每日一图
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestDailySummary(RequestQueue queue, 
			int page,int count,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Here page comes before count in the signature, the reverse of requestListByUsid; the
		// keys are still page and count.
		JSONObject param = new JSONObject();
		try {
			param.put("page", page);
			param.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("dailysummary");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 中秒应用
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestZmInstall(RequestQueue queue, 
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Empty-body request, like activelist.
		JSONObject param = new JSONObject();
		String url = StoreApi.wallpaperIndexUrl("zminstall");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 引导页
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestXbzGuide(RequestQueue queue, 
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Empty-body request, like activelist.
		JSONObject param = new JSONObject();
		String url = StoreApi.wallpaperIndexUrl("xbzguide");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 未阅读
	 * @param queue
	 * @param usid
	 * @param page
	 * @param count
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 */
	public static void requestUnread(RequestQueue queue, 
			int usid,int page,int count,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends usid, page and count, in that argument order, to action "unread".
		JSONObject param = new JSONObject();
		try {
			param.put("usid", usid);
			param.put("page", page);
			param.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("unread");
		postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
    }
	/**
	 * The endpoint comes from the caller's method argument rather than a fixed action, so one body
	 * shape (offsetCount, curPage, type) can target several actions; returns the queued request,
	 * or null when there was no queue.
	 */
	public static Request requestWallpaperByType(RequestQueue queue, String method, int offsetCount, int curPage,
			String type, Class clazz, Response.Listener successListener,
			Response.ErrorListener errorListener) {
		JSONObject param = new JSONObject();
		try {
			param.put("offsetCount", offsetCount);
			param.put("curPage", curPage);
			param.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl(method);
		return postRequest(queue, url, param, clazz, successListener, errorListener);
	}
	/**
	 * Same paging keys as requestWallpaperByType without a type, posted to the fixed action
	 * "wallpaperlist"; the returned request lets callers cancel it.
	 */
	public static Request requestWallpaperList(RequestQueue queue, int offsetCount, int curPage,
			Class clazz, Response.Listener successListener,
			Response.ErrorListener errorListener) {
		JSONObject param = new JSONObject();
		try {
			param.put("offsetCount", offsetCount);
			param.put("curPage", curPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("wallpaperlist");
		return postRequest(queue, url, param, clazz, successListener, errorListener);
	}
	/**
	 * 判断主题是否在使用
	 * @param queue 
	 * @param packageId
	 * @param userId
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 * @return
	 */
	public static Request requestIsCreate(RequestQueue queue, 
			int packageId,int userId,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends package_id and user_id; returns the queued request, or null when there was no
		// queue.
		JSONObject param = new JSONObject();
		try {
			param.put("package_id", packageId);
			param.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("iscreate");
		return postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 模板排行列表
	 * @param queue
	 * @param diyUser
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 * @return
	 */
	public static Request requestDiyRanking(RequestQueue queue, 
			int diyUser,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Sends only diy_user; the URL is also printed to standard output before the request is
		// queued.
		JSONObject param = new JSONObject();
		try {
			param.put("diy_user", diyUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("diyranking");
		System.out.println("sdfdf"+url);
		return postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 主页广告条
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 * @return
	 */
	public static Request requestHomeAd(RequestQueue queue, 
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Empty-body request; returns the queued request or null.
		JSONObject param = new JSONObject();
		String url = StoreApi.wallpaperIndexUrl("homead");
		return postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 装饰控件分类
	 * @param queue
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 * @return
	 */
	public static Request requestDecorateClass(RequestQueue queue, 
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Empty-body request; returns the queued request or null.
		JSONObject param = new JSONObject();
		String url = StoreApi.wallpaperIndexUrl("decorateclass");
		return postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	/**
	 * 装饰控件列表
	 * @param queue
	 * @param classId
	 * @param isRecommend
	 * @param curPage
	 * @param offsetCount
	 * @param calzz
	 * @param jsonSuccessListener
	 * @param errorListener
	 * @return
	 */
	public static Request requestDecorateList(RequestQueue queue, 
			int classId,int isRecommend,int curPage,int offsetCount,
			Class calzz, Response.Listener jsonSuccessListener, Response.ErrorListener errorListener) {
		// Four ints go out as class_id, is_recommend, page (from curPage) and count (from
		// offsetCount); for example, classId 3, isRecommend 1, curPage 0 and offsetCount 20 give
		// {"class_id":3,"is_recommend":1,"page":0,"count":20}.
		JSONObject param = new JSONObject();
		try {
			param.put("class_id", classId);
			param.put("is_recommend", isRecommend);
			param.put("page", curPage);
			param.put("count", offsetCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = StoreApi.wallpaperIndexUrl("decoratelist");
		return postRequest(queue, url, param, calzz, jsonSuccessListener, errorListener);
	}
	
}
