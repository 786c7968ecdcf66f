/*
 * Sends Volley requests to the server, appending a query string of common parameters to every URL
 * and reporting each outcome to a ResponseCallback as a status code plus an optional JSONObject.
 * post and get convert their JSON argument into a form-encoded string with toQueryString and queue
 * a JsonObjectRequest on one shared, lazily created RequestQueue, while upload queues a
 * MultipartRequest. Status 1001 carries the response, 1000 means a Volley error and -10000 means
 * no network, in which case nothing is queued. A ParamsProvider set through setParamsProvider is
 * consulted on every request; without one, default parameters are built once and cached.
 */
package com.nordenex.base.network;

import static com.jalvaza.android.utils.Helper.isNotNull;
import static com.jalvaza.android.utils.Helper.isNull;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.DeviceHelper;
import com.jalvaza.android.utils.NetworkHelper;
import com.jalvaza.android.utils.app.BRApplication;
import com.nordenex.base.model.CommonParams;
import com.nordenex.base.util.DebugLog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends AbstractApiClient<JSONObject> {

    private static RequestQueue requestQueue = null;
    /**
     * Holds the last common parameters used: replaced from the provider on each call when one is
     * set, otherwise built once and reused.
     */
    private static CommonParams commonParams = null;
    private static ParamsProvider paramsProvider = null;

    public interface ParamsProvider {
        CommonParams getCommonParams();
    }

    /**
     * Created from the application instance on first use and shared by every request afterwards.
     */
    private static RequestQueue getRequestQueue() {
        if (isNull(requestQueue)) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(BRApplication.getInstance());
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Writes each key as key=value joined by '&', URL-encoding the value but not the key, in the
     * order the key iterator yields them; e.g. {"a":1,"b":"x y"} gives a=1&b=x+y. Null input
     * yields an empty string.
     */
    private static String toQueryString(JSONObject paramJson) {
        String paramsStr = "";
        if (isNotNull(paramJson)) {
            StringBuffer data = new StringBuffer();
            Iterator<String> keys = paramJson.keys();
            while (keys.hasNext()) {
                // The separator goes before every pair except the first.
                if (data.length() != 0) data.append('&');
                String key = keys.next();
                Object value = paramJson.opt(key);
                // Arrays are serialized through JsonHelper2's Gson instead of their own toString
                // before encoding.
                if (value instanceof JSONArray) {
                    data.append(key).append('=');
                    data.append(URLEncoder.encode(JsonHelper2.toJson(value)));
                } else {
                    data.append(key).append('=');
                    data.append(URLEncoder.encode(value.toString()));
                }
            }
            paramsStr = data.toString();
        }
        return paramsStr;
    }

    /**
     * If the string is not valid JSON, the error is printed and a null object is passed on, so the
     * request goes out with an empty body.
     */
    public static void post(String url, String paramsJson,
                            final ResponseCallback callback) {
        JSONObject paramsJsonObj = null;
        try {
            paramsJsonObj = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, paramsJsonObj, callback);
    }

    public static void post(String url, JSONObject paramsJson,
                            final ResponseCallback callback) {
        // Without a connection the callback gets -10000 at once and nothing is queued.
        if (NetworkHelper.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            // The caller's parameters travel as the form-encoded body, and only the common
            // parameters are appended to the URL.
            final String params = toQueryString(paramsJson);
            url += "?" + buildCommonParams();

            // 1: POST
            JsonObjectRequest req = new JsonObjectRequest(1, url,
                    params, new Response.Listener<JSONObject>() {

                // Called with the parsed JSON reply; the callback receives 1001 and the object.
                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        callback.handleResponse(1001, response);
                    }
                }
            }, new Response.ErrorListener() {

                // Any Volley failure, including a reply that JsonObjectRequest could not parse as
                // JSON, maps to 1000 with no data.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.handleResponse(1000, null);
                    }
                }
            });

            getRequestQueue().add(req);
        } else {
            if (isNotNull(callback)) {
                callback.handleResponse(-10000, null);
            }
        }
    }

    /**
     * Same fallback as the string post: invalid JSON is printed and a null object is passed on.
     */
    public static void get(String url, String paramsJson,
                           final ResponseCallback callback) {
        JSONObject paramsJsonObj = null;
        try {
            paramsJsonObj = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        get(url, paramsJsonObj, callback);
    }

    public static void get(String url, JSONObject paramsJson,
                           final ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            // The caller's parameters follow the common ones in the URL and are also handed to the
            // request as its body; with null or empty parameters the URL ends in a bare '&'.
            url += "?" + buildCommonParams() + "&" + toQueryString(paramsJson);
            // 0: GET
            JsonObjectRequest req = new JsonObjectRequest(0,
                    url, toQueryString(paramsJson), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        callback.handleResponse(1001, response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.handleResponse(1000, null);
                    }
                }
            });

            getRequestQueue().add(req);
        } else {
            if (isNotNull(callback)) {
                callback.handleResponse(-10000, null);
            }
        }
    }

    /**
     * fieldsJson goes to MultipartRequest unparsed and becomes text parts, and each filesMap entry
     * becomes a file part.
     */
    public static void upload(String url,
                              String fieldsJson,
                              final Map<String, File> filesMap,
                              final ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            url += "?" + buildCommonParams();
            MultipartRequest req = new MultipartRequest(url, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.handleResponse(1000, null);
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    JSONObject json = null;

                    try {
                        json = new JSONObject(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A reply that is not valid JSON is still reported as 1001, with an empty
                    // object in place of the data.
                    if (isNull(json)) {
                        json = new JSONObject();
                    }

                    if (callback != null) {
                        callback.handleResponse(1001, json);
                    }

                }
            }, filesMap, fieldsJson);

            getRequestQueue().add(req);
        } else if (isNotNull(callback)) {
            callback.handleResponse(-10000, null);
        }
    }

    /**
     * Stored statically and read on every buildCommonParams call, so it applies to all later
     * requests.
     */
    public static void setParamsProvider(ParamsProvider paramsProvider) {
        ApiClient.paramsProvider = paramsProvider;
    }

    /**
     * Serializes the common parameters with Gson into JSON, then into a query string with
     * toQueryString, so fields Gson omits because they are null do not appear.
     */
    public static String buildCommonParams() {
        if (isNotNull(paramsProvider)) {
            commonParams = paramsProvider.getCommonParams();
        }

        // Defaults apply when no provider is set or it returned null: empty channel, the device
        // IMEI, the current version name, api "12" and os "Android"; the query then contains ch=
        // with an empty value.
        if (isNull(commonParams)) {
            commonParams = new CommonParams("", DeviceHelper.getImei(ActivityHelper.getGlobalApplicationContext()), ActivityHelper.getCurrentVersionName(), "12");
            commonParams.setOs("Android");
        }

        String params = "";
        try {
            JSONObject jsonObject = new JSONObject(JsonHelper2.toJson(commonParams, CommonParams.class));
            params = toQueryString(jsonObject);
            DebugLog.log("json result --- > " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a JSON error the trace is printed and an empty string is returned, leaving the URL
        // with a bare '?'.
        return params;
    }
}
