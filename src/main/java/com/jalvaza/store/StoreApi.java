/*
 * Builds query-string URLs for several backend hosts and wraps each server call. The String
 * methods put request fields into a JSONObject, pick a URL from one of the builders, and post it
 * through a new NetworkUtils; they return the response string, or null when an exception is
 * caught. Every URL builder reads the static StorageConfig fields and LocalResourceCache.userInfo
 * at call time, so these must be set before a call, or a null field appears as the text "null" in
 * the query. The generic fetch methods instead pass Volley Listener and ErrorListener adapters to
 * ApiRequests, and these forward to a UserInfoApi.ResultCallback.
 */
package com.jalvaza.store;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.crash.FileLogger;
import com.jalvaza.store.network.NetworkUtils;

import org.json.JSONObject;

/**
 * 服务器API接口
 */
public class StoreApi {

    /**
     * Builds the theme index URL for the action given in name; most String request methods below
     * post to it. The name and every StorageConfig value are concatenated without URL encoding, so
     * callers must pass values that are already safe inside a query string.
     */
    public static String themeIndexUrl(String name) {
        // Example: with name "detail", channelId "c1", deviceId "d1", versionName "2.0", userId
        // "u1", channelCode "k" and no logged-in user, the result is
        // ...themes/default/index?name=detail&channelId=c1&imei=d1&version=2.0&un=u1&is_user_int=k.
        String url = "http://api.themehub.example/themes/default/index?name=" + name + "&channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "&version=" + StorageConfig.versionName + "&un=" + StorageConfig.userId;
        // userId is added only while LocalResourceCache.userInfo is set, so the same call sends a
        // different query before and after login.
        if (LocalResourceCache.userInfo != null) {
            url += "&userId=" + LocalResourceCache.userInfo.id;
        }
        // is_user_int is appended unconditionally and always comes last, after the optional
        // userId.
        url += "&is_user_int=" + StorageConfig.channelCode;
        return url;
    }

    /**
     * Same query as themeIndexUrl, but the endpoint is path + name, and the query starts with "?".
     * So path must end with "/" and must not already hold a query:
     * pathUrl(".../wallpaper/default/", "search") gives
     * ".../wallpaper/default/search?channelId=...".
     */
    public static String pathUrl(String path, String name) {
        String url = path + name + "?channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "&version=" + StorageConfig.versionName + "&un=" + StorageConfig.userId;
        if (LocalResourceCache.userInfo != null) {
            url += "&userId=" + LocalResourceCache.userInfo.id;
        }
        url += "&is_user_int=" + StorageConfig.channelCode;
        return url;
    }

    /**
     * Same parameter layout as themeIndexUrl, aimed at the wallpaper index endpoint;
     * requestAdAppDownload, requestGuide, requestSpecialInfoList, submitFeedback, reportShare and
     * submitCreateApk post here.
     */
    public static String wallpaperIndexUrl(String name) {
        String url = "http://api.themehub.example/wallpaper/default/index?name=" + name + "&channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "&version=" + StorageConfig.versionName + "&un=" + StorageConfig.userId;
        if (LocalResourceCache.userInfo != null) {
            url += "&userId=" + LocalResourceCache.userInfo.id;
        }
        url += "&is_user_int=" + StorageConfig.channelCode;
        return url;
    }

    //Dh3g
    private static String dh3gIndexUrl(String name) {
        // Used by reportInstall, reportActive and reportUpdate. The fixed vt=2 is inserted before
        // the optional userId, so is_user_int still ends the query.
        String url = "http://api.navsite.example/dh3g/default/index?name=" + name + "&channelId=" + StorageConfig.channelId +
                "&imei=" + StorageConfig.userId +
                "&version=" + StorageConfig.versionName + "&un=" + StorageConfig.deviceId + "&vt=2";
        if (LocalResourceCache.userInfo != null) {
            url += "&userId=" + LocalResourceCache.userInfo.id;
        }
        url += "&is_user_int=" + StorageConfig.channelCode;
        return url;
    }

    //dh3g测试接口
    public static String dh3gTestIndexUrl(String name) {
        // Builds the query with a StringBuffer instead of concatenation. It has no un parameter,
        // and it ends with vt=2, the optional userId and is_user_int, in the same order as
        // dh3gIndexUrl.
        StringBuffer url = new StringBuffer("http://apitest.storeco.example/dh3g/default/index");
        url.append("?name=").append(name).append("&channelId=").append(StorageConfig.channelId)
                .append("&imei=").append(StorageConfig.userId)
                .append("&version=").append(StorageConfig.versionName)
                .append("&vt=2");
        if (LocalResourceCache.userInfo != null) {
            // The "+" inside append still builds a temporary String first; the result is the same
            // as chaining two appends.
            url.append("&userId=" + LocalResourceCache.userInfo.id);
        }
        url.append("&is_user_int=" + StorageConfig.channelCode);
        return url.toString();
    }

    /**
     * Builds a feedback page URL and returns it without sending anything. Unlike the index
     * builders it carries no channelId, adds the device brand as model, and uses a fixed from
     * value.
     */
    public static String feedbackUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("http://storeco.example/store/feedback/index?");
        sb.append("imei=" + StorageConfig.deviceId);
        sb.append("&un=" + StorageConfig.userId);
        // The model parameter takes StorageConfig.deviceBrand, not deviceModel.
        sb.append("&model=" + StorageConfig.deviceBrand);
        sb.append("&from=" + "com.example.picturestore");
        sb.append("&version=" + StorageConfig.versionName);
        if (LocalResourceCache.userInfo != null) {
            sb.append("&userId=" + LocalResourceCache.userInfo.id);
        }
        sb.append("&is_user_int=" + StorageConfig.channelCode);
        return sb.toString();
    }

    // 列表（reserved 参数未使用）
    public static String requestWallpaperList(Context context, String reserved, String name, String sessionid, String type, String machine, int curPage, int offsetCount, int classId, String classTwo, String order, int version, String movingShow) {
        // Page, page size and class id are sent as decimal strings, not JSON numbers; for example
        // curPage 2 becomes "2". Other methods, such as requestWallpaperListByClass, send the same
        // kind of fields as numbers.
        String curPageStr = "" + curPage;
        String offsetCountStr = "" + offsetCount;
        String classIdStr = "" + classId;
        // A classTwo of exactly "50096" is replaced with an empty string before it is sent; any
        // other value, null included, passes through unchanged.
        if ("50096".equals(classTwo)) {
            classTwo = "";
        }
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The version parameter goes out as a string under payType, and movingShow goes out
            // under orderType. The parameter names do not match the JSON keys, so check the
            // mapping before changing callers.
            jsonObject.put("payType", "" + version);
            jsonObject.put("orderType", movingShow);
            jsonObject.put("sessionid", sessionid);
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("curPage", curPageStr);
            jsonObject.put("offsetCount", offsetCountStr);
            jsonObject.put("classOne", classIdStr);
            // On Android's org.json, putting a null value removes the key, so a null classTwo,
            // order or sessionid leaves that field out of the body.
            jsonObject.put("classTwo", classTwo);
            jsonObject.put("downloadUrl", "1");
            jsonObject.put("order", order);
            NetworkUtils networkUtils = new NetworkUtils();
            // Posts to the theme index endpoint with the caller's name as the action. result stays
            // null if building the JSON or the post throws, because the exception is only printed.
            result = networkUtils.postJsonRequest(context, themeIndexUrl(name), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 列表，classTwo 为空时 movingShow 为 1（reserved 参数未使用）
    public static String requestWallpaperListMoving(Context context, String reserved, String name, String sessionid, String type, String machine, int curPage, int offsetCount, int classId, String classTwo, String order, int version, String movingShow) {
        // Takes the same inputs as requestWallpaperList, but adds a numeric movingShow field and
        // does not rewrite classTwo.
        String curPageStr = "" + curPage;
        String offsetCountStr = "" + offsetCount;
        String classIdStr = "" + classId;

        // movingShow2 becomes 1 for an empty classTwo and 0 for any other value. A null classTwo
        // throws NullPointerException here, outside the try, so it reaches the caller instead of
        // yielding null.
        int movingShow2 = 1;
        if (classTwo.equals("")) {
            movingShow2 = 1;
        } else {
            movingShow2 = 0;
        }
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", "" + version);
            // The caller's movingShow string goes under orderType, while the computed flag goes
            // under movingShow; the two are independent.
            jsonObject.put("orderType", movingShow);

            jsonObject.put("sessionid", sessionid);
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("curPage", curPageStr);
            jsonObject.put("offsetCount", offsetCountStr);
            jsonObject.put("classOne", classIdStr);
            jsonObject.put("classTwo", classTwo);
            jsonObject.put("downloadUrl", "1");
            jsonObject.put("order", order);
            // Sent as a JSON number (0 or 1), not as a string like the paging fields above.
            jsonObject.put("movingShow", movingShow2);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl(name), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 专题列表
    public static String requestSpecialList(Context context, int curPage, int offsetCount, int classPaper) {

        // Paging values are sent as strings; classPaper is sent as a number under the key "class".
        String curPageStr = "" + curPage;
        String offsetCountStr = "" + offsetCount;

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The sessionid field carries the literal text "sessionid", not a real session value;
            // several methods below do the same.
            jsonObject.put("sessionid", "sessionid");
            jsonObject.put("curPage", curPageStr);
            jsonObject.put("offsetCount", offsetCountStr);
            jsonObject.put("class", classPaper);
            NetworkUtils networkUtils = new NetworkUtils();
            // The action name is "specia", spelled as the server expects it here;
            // requestSpecialInfo uses "speciainfo".
            result = networkUtils.postJsonRequest(context, themeIndexUrl("specia"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 详情
    public static String requestDetail(Context context, int paper_id, int type) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            // type and machine come from StorageConfig (the device model and brand) rather than
            // from parameters, so they must be set before this call.
            jsonObject.put("type", StorageConfig.deviceModel);
            jsonObject.put("machine", StorageConfig.deviceBrand);
            // resourceId is a JSON number here, whereas requestSpecialInfo and postComment send it
            // as a string.
            jsonObject.put("resourceId", paper_id);
            jsonObject.put("diy_recourse", type);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("detail"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 专题info
    public static String requestSpecialInfo(Context context, int paper_id, int type) {
        // The id is converted to a string before it is put under resourceId.
        String id = "" + paper_id;

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            jsonObject.put("resourceId", id);
            // The type parameter is sent under top_type.
            jsonObject.put("top_type", type);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("speciainfo"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //搜索
    public static String requestSearch(Context context, String sessionid, String type, String machine, int curPage, int offsetCount, int classId, int theme_class, String key) {
        String curPageStr = "" + curPage;
        String offsetCountStr = "" + offsetCount;

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", sessionid);
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("curPage", curPageStr);
            jsonObject.put("offsetCount", offsetCountStr);

            // classId is sent as a string, while theme_class stays a number. The search text goes
            // under key, which is omitted when it is null.
            jsonObject.put("classId", "" + classId);
            jsonObject.put("key", key);
            // versionSDK is fixed to the string "7" for every search.
            jsonObject.put("versionSDK", "7");
            jsonObject.put("theme_class", theme_class);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("search"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //子分类
    public static String requestSubclass(Context context, int classId) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            // classId is sent as a JSON number under the subclass action.
            jsonObject.put("classId", classId);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("subclass"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 按分类获取壁纸列表
     */
    public static String requestWallpaperListByClass(Context context, String type, String machine, int curPage, int offsetCount, int classIdOne) {
        // Every field here is a JSON number or the given strings. Exceptions are swallowed without
        // a trace, so a null result gives no hint of the cause.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("curPage", curPage);
            jsonObject.put("offsetCount", offsetCount);
            jsonObject.put("classId", classIdOne);
            NetworkUtils networkUtils = new NetworkUtils();
            // Uses pathUrl with the trailing slash, so the endpoint becomes
            // .../wallpaper/default/getlistbyclass followed by the common query.
            result = networkUtils.postJsonRequest(context, pathUrl("http://api.themehub.example/wallpaper/default/", "getlistbyclass"), jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 搜索关键字查找相关作品
     */
    public static String requestWallpaperSearch(Context context, String keyword, int curPage, int offsetCount) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The keyword goes under the single-letter key "s"; a null keyword drops the field.
            jsonObject.put("s", keyword);
            jsonObject.put("curPage", curPage);
            jsonObject.put("offsetCount", offsetCount);
            NetworkUtils networkUtils = new NetworkUtils();
            // Posts to .../wallpaper/default/search through pathUrl; this is a different endpoint
            // from requestSearch, which uses the theme index.
            result = networkUtils.postJsonRequest(context, pathUrl("http://api.themehub.example/wallpaper/default/", "search"), jsonObject);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 发布评论
     */
    public static String postComment(Context context, int diy_usid, int resourceId, int diy_type, String uid, int star, String content, int reply_user_id, int type) {
        // Posts a comment or a reply: reply_user_id and comment_type are passed through as
        // numbers, and the server decides what they mean.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            jsonObject.put("resourceId", "" + resourceId);
            // Concatenating with "" turns a null uid or content into the text "null" instead of
            // dropping the field.
            jsonObject.put("uid", "" + uid);
            jsonObject.put("star", "" + star);
            // The comment text is sent under the key "context".
            jsonObject.put("context", "" + content);
            jsonObject.put("diy_usid", diy_usid);
            jsonObject.put("diy_type", diy_type);
            jsonObject.put("reply_user_id", reply_user_id);
            jsonObject.put("comment_type", type);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("comment"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取评论
     */
    public static String requestComments(Context context, int resourceId, int type, int curPage, int offsetCount) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            // resourceId, curPage and offsetCount are sent as strings, while type stays a number.
            jsonObject.put("resourceId", "" + resourceId);
            jsonObject.put("curPage", "" + curPage);
            jsonObject.put("offsetCount", "" + offsetCount);
            jsonObject.put("type", type);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, themeIndexUrl("getcomment"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /***
     * 下载上报
     */
    public static String reportDownload(Context context, String machine, String screen, int paper_id) {
        String result = null;
        try {
            // This URL is built inline rather than through wallpaperIndexUrl, so it has no un,
            // userId or is_user_int parameters.
            String url = "http://api.themehub.example/wallpaper/default/statin?name=paperdown&channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "+&version=" + StorageConfig.versionName;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("machine", machine);
            jsonObject.put("screen", screen);
            jsonObject.put("id", paper_id);
            // type is fixed at 1 for this report; reportDownloadStat lets the caller choose it.
            jsonObject.put("type", 1);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 下载次数统计
     */
    public static String reportDownloadStat(Context context, int paper_id, int type) {
        String result = null;
        try {
            // Posts to the same statin URL as reportDownload, but with a caller-chosen type and a
            // "sessionid" placeholder instead of machine and screen.
            String url = "http://api.themehub.example/wallpaper/default/statin?name=paperdown&channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "+&version=" + StorageConfig.versionName;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionid", "sessionid");
            jsonObject.put("type", type);
            jsonObject.put("id", paper_id);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取广告资源
     *
     * @param ad_id 要获取广告的id
     */
    public static String requestAdAppDownload(Context context, int ad_id) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The ad id is sent under download_id; exceptions are swallowed, so null means either
            // no response or a failure.
            jsonObject.put("download_id", ad_id);
            String url = StoreApi.wallpaperIndexUrl("adappdown");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //获取搜索词
    public static String requestSearchWords(Context context, int count) {
        String result = null;
        try {
            // pathUrl gives .../wallpaper/default/getword; count is the only body field.
            String url = StoreApi.pathUrl("http://api.themehub.example/wallpaper/default/", "getword");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("count", count);
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //统计安装
    public static String reportInstall(Context context, String machine, String type, String screen) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("machine", machine);
            jsonObject.put("type", type);
            jsonObject.put("screen", screen);
            // Posts through dh3gIndexUrl, so the query gains vt=2. reportActive and reportUpdate
            // use the same builder with other action names.
            String url = dh3gIndexUrl("install");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //统计活跃
    public static String reportActive(Context context, String machine, String type, String screen) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("machine", machine);
            jsonObject.put("type", type);
            jsonObject.put("screen", screen);
            // Same body as reportInstall; only the action name in the URL differs.
            String url = dh3gIndexUrl("active");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //版本更新
    public static String reportUpdate(Context context, String type, String machine, String screen, String v) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("screen", screen);
            // The version text v is sent under the key code. Unlike reportInstall and
            // reportActive, failures here are swallowed without printing.
            jsonObject.put("code", v);
            String url = dh3gIndexUrl("update");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 上报喜欢
     *
     * @param wallpaper_id 喜欢的壁纸id
     */
    public static String reportLove(Context context, int wallpaper_id) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The id is sent under the key wallpaper, as a number.
            jsonObject.put("wallpaper", wallpaper_id);
            // Built inline with action statlove; it has no userId or is_user_int, so it does not
            // depend on the login state.
            String url = "http://api.themehub.example/wallpaper/default/index?name=statlove&channelId=" + StorageConfig.channelId + "&imei=" + StorageConfig.deviceId + "&version=" + StorageConfig.versionName + "&un=" + StorageConfig.userId;
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //获取引导页信息
    public static String requestGuide(Context context) {
        String result = null;
        try {
            // An empty JSONObject is still posted, so the request has a body even though the guide
            // call needs no fields.
            JSONObject jsonObject = new JSONObject();
            String url = StoreApi.wallpaperIndexUrl("guide");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //获取专题信息
    public static String requestSpecialInfoList(Context context, int id, int offsetCount, int curPage, String topType) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("offsetCount", offsetCount);
            // sessionid is an empty string here, not the "sessionid" placeholder used elsewhere,
            // so the key is present with no value.
            jsonObject.put("sessionid", "");
            jsonObject.put("curPage", curPage);
            // topType is a String here, while requestSpecialInfo sends an int under the same
            // top_type key.
            jsonObject.put("top_type", topType);
            String url = StoreApi.wallpaperIndexUrl("specialinfo");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //提交留言反馈
    public static String submitFeedback(Context context, String content, String qq, int age, int sex, String type, String machine, String screen) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("machine", machine);
            jsonObject.put("screen", screen);
            // The feedback text goes under context, as in postComment. Age and sex are sent as
            // numbers.
            jsonObject.put("context", content);
            jsonObject.put("qq", qq);
            jsonObject.put("age", age);
            jsonObject.put("sex", sex);
            String url = StoreApi.wallpaperIndexUrl("feedback");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    //分享统计
    public static String reportShare(Context context, int download_id, int type) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses download_id for the shared item, the same key requestAdAppDownload uses.
            jsonObject.put("download_id", download_id);
            jsonObject.put("type", type);
            String url = StoreApi.wallpaperIndexUrl("sharestat");
            NetworkUtils networkUtils = new NetworkUtils();
            result = networkUtils.postJsonRequest(context, url, jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Adapts ApiRequests.requestDiyListByType to a ResultCallback. The listener passes the typed
     * response to onSuccess, and the error listener passes the VolleyError to onError. T is
     * decided by the caller's context and is not checked against clazz. Nothing is returned, so
     * the caller keeps no handle on the request.
     */
    public static <T> void fetchByName(RequestQueue requestQueue, String url, int num, int page, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestDiyListByType(requestQueue, url, num, page, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Forwards ApiRequests.requestActiveList results to the callback in the same way, without
     * paging or id parameters.
     */
    public static <T> void fetchAll(RequestQueue requestQueue, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestActiveList(requestQueue, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }


    /**
     * Passes the id to ApiRequests.requestPersonal and sends success or error to the callback.
     */
    public static <T> void fetchById(RequestQueue requestQueue, int id, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestPersonal(requestQueue, id, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Passes page, pageSize and position to ApiRequests.requestListByUsid; the callback receives
     * whatever typed result that request produces.
     */
    public static <T> void fetchPagedByClass(RequestQueue requestQueue, int page, int pageSize, int position, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestListByUsid(requestQueue, page, pageSize, position, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Delegates to ApiRequests.requestAddPraise with page and pageSize and forwards both outcomes
     * to the callback.
     */
    public static <T> void fetchPaged(RequestQueue requestQueue, int page, int pageSize, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestAddPraise(requestQueue, page, pageSize, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }


    /**
     * Delegates to ApiRequests.requestDailySummary with the same page and pageSize shape as
     * fetchPaged.
     */
    public static <T> void fetchPagedAlt(RequestQueue requestQueue, int page, int pageSize, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestDailySummary(requestQueue, page, pageSize, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Delegates to ApiRequests.requestZmInstall, which takes only the queue and result class.
     */
    public static <T> void fetchAllAlt(RequestQueue requestQueue, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestZmInstall(requestQueue, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Delegates to ApiRequests.requestXbzGuide; the callback sees its result or its VolleyError.
     */
    public static <T> void fetchAllCached(RequestQueue requestQueue, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestXbzGuide(requestQueue, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Passes orderType through to ApiRequests.requestUnread along with the paging values.
     */
    public static <T> void fetchPagedByClassAlt(RequestQueue requestQueue, int page, int pageSize, int orderType, Class clazz, final UserInfoApi.ResultCallback callback) {
        ApiRequests.requestUnread(requestQueue, page, pageSize, orderType, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Unlike the void wrappers, this hands back the Request that
     * ApiRequests.requestWallpaperByType returns, so the caller can hold on to it. The callback
     * parameter is not declared final, so it must stay unassigned for the inner classes to capture
     * it.
     */
    public static <T> Request fetchByNameRequest(RequestQueue requestQueue, String type, int themeClass, int classId, String key, Class clazz, UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestWallpaperByType(requestQueue, type, themeClass, classId, key, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the Request built by ApiRequests.requestWallpaperList. This is a different method
     * from the JSON-posting requestWallpaperList in this class.
     */
    public static <T> Request fetchPagedRequest(RequestQueue requestQueue, int page, int pageSize, Class clazz, UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestWallpaperList(requestQueue, page, pageSize, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the Request from ApiRequests.requestIsCreate and forwards its outcome to the
     * callback.
     */
    public static <T> Request fetchPagedRequestAlt(RequestQueue requestQueue, int page, int pageSize, Class clazz, UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestIsCreate(requestQueue, page, pageSize, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The page number is the only argument passed to ApiRequests.requestDiyRanking; the Request it
     * returns is handed back.
     */
    public static <T> Request fetchByIdRequest(RequestQueue requestQueue, int page, Class clazz, UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestDiyRanking(requestQueue, page, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The only wrapper typed as Request<T>; it returns what ApiRequests.requestHomeAd builds, with
     * the callback adapters attached.
     */
    public static <T> Request<T> fetchAllRequest(RequestQueue requestQueue, Class clazz, final UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestHomeAd(requestQueue, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the Request from ApiRequests.requestDecorateClass.
     */
    public static <T> Request fetchAllRequestAlt(RequestQueue requestQueue, Class clazz, final UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestDecorateClass(requestQueue, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Passes paging, sort and classFirstId to ApiRequests.requestDecorateList and returns its
     * Request.
     */
    public static <T> Request fetchPagedRequestByClass(RequestQueue requestQueue, int page, int pageSize, int sort, int classFirstId, Class clazz, final UserInfoApi.ResultCallback callback) {
        return ApiRequests.requestDecorateList(requestQueue, page, pageSize, sort, classFirstId, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 提交创建主题
     */
    public static String submitCreateApk(Context context,
                                         int wallpaper_id,//壁纸Id
                                         int ico_id,//icoId
                                         int yp_id,//音频Id
                                         String wallpaper_url,//图片Url
                                         int diy_usid,
                                         String title,//主题名称
                                         String description,//描述
                                         int selfie,
                                         int isshare) {
        // Each id and flag goes into the body as given; wallpaper_url, title and description are
        // omitted if null.
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wallpaper_id", wallpaper_id);
            jsonObject.put("ico_id", ico_id);
            jsonObject.put("yp_id", yp_id);
            jsonObject.put("wallpaper_url", wallpaper_url);
            jsonObject.put("diy_usid", diy_usid);
            jsonObject.put("title", title);
            jsonObject.put("selfie", selfie);
            jsonObject.put("description", description);
            jsonObject.put("isshare", isshare);
            NetworkUtils networkUtils = new NetworkUtils();
            // The title is logged before the post, so a log entry appears even when the post then
            // fails and null is returned.
            FileLogger.log("createTheme:" + title);
            // Posts to the wallpaper index with action createapk; any exception is swallowed and
            // the method returns null.
            result = networkUtils.postJsonRequest(context, wallpaperIndexUrl("createapk"), jsonObject);
        } catch (Exception e) {
        }
        return result;
    }
}
