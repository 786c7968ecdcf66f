/*
 * Volley request that sends a caller-supplied string as its UTF-8 body and parses the reply into a
 * JSONObject. ApiClient builds it with the form-encoded parameter string for both POST and GET.
 * Decoding or JSON failures become a ParseError, which Volley routes to the error listener instead
 * of deliverResponse.
 */
package com.nordenex.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    /**
     * May be null or empty; ApiClient passes the form-encoded parameter string here.
     */
    private final String body;

    public JsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = requestBody;
        // Uses a 20 s initial timeout and allows at most one retry.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 1, 1.0F));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body yields null bytes, so nothing is written; the inherited content type is
            // left in place.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is read from the Content-Type header, and Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata is derived from the response headers so Volley's cache can store the
            // reply.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
