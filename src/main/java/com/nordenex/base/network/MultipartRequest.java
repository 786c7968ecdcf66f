/*
 * Volley POST request that uploads a multipart form, with text parts from the keys of a JSON
 * string and file parts from a name-to-file map. The constructor builds the whole MultipartEntity
 * once through buildEntity, and getBodyContentType and getBody then read that same entity, so the
 * boundary in the header matches the bytes sent. The reply is handed back as a raw string for the
 * caller to parse.
 */
package com.nordenex.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<String> {
    private final Response.Listener<String> listener;

    /**
     * Built once per request; its boundary ties the Content-Type header to the body bytes.
     */
    private org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity();
    private Map<String, File> files;
    private String paramsJson;

    /**
     * @param files         the files to upload.
     * @param paramJson    a JSON object that contains params to upload.
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, Map<String, File> files, String paramJson) {
        // 1: POST
        super(1, url, errorListener);
        // Shorter than JsonObjectRequest: a 5 s initial timeout and at most one retry.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 1, 1.0F));

        this.listener = listener;
        this.files = files;
        this.paramsJson = paramJson;

        // Runs in the constructor, so changes made to the files map after construction are not
        // reflected in the body.
        buildEntity();
    }

    private void buildEntity() {
        try {
            // If the JSON is invalid, the exception is printed and no text parts are added, but
            // file parts still are.
            JSONObject paramsJson = new JSONObject(this.paramsJson);
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = paramsJson.opt(key);
                // Every value is sent as its toString text in UTF-8, so nested objects or arrays
                // go out as their JSON text.
                multipartEntity.addPart(key, new org.apache.http.entity.mime.content.StringBody(value.toString(),
                        Charset.forName("UTF-8")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }

        if (files != null && files.size() > 0) {

            List<Map.Entry<String, File>> temp = new ArrayList<Map.Entry<String, File>>(files.entrySet());
            if (temp != null) {
                // Resort according to Keys via Comparator
                Collections.sort(temp, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareEntries((Map.Entry<String, File>) o1, (Map.Entry<String, File>) o2);
                    }

                    public int compareEntries(Map.Entry<String, File> e1, Map.Entry<String, File> e2) {
                        return e1.getKey().compareTo(e2.getKey());
                    }
                });

                for (Map.Entry<String, File> entry : temp) {
                    multipartEntity.addPart(entry.getKey(), new org.apache.http.entity.mime.content.FileBody(entry.getValue()));
                }
            }
        }

        // Logs the computed total length at error level.
        VolleyLog.e("Error", multipartEntity.getContentLength() + "");
    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary that the entity writes into the body.
        return multipartEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole entity, files included, is buffered in memory; on an IOException the bytes
        // written so far are returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The header dump runs only when Volley debug logging is on.
        if (VolleyLog.DEBUG && response.headers != null) {
            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                VolleyLog.d(entry.getKey() + "=" + entry.getValue());
            }
        }

        String json = "";
        try {
            // The charset comes from the Content-Type header; if it is unsupported, the platform
            // default charset decodes the bytes instead.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e1) {
            json = new String(response.data);
        }
        // The result is always a success, because no JSON check happens here.
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        VolleyLog.d("getHeaders");
        Map<String, String> headerMap = super.getHeaders();
        // A null or empty header map from the base class is replaced with a new mutable HashMap,
        // and a non-empty one is returned as it is.
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<String, String>();
        }

        return headerMap;
    }


}
