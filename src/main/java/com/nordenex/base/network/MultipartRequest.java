package com.nordenex.base.network;

import com.quwen.volley.Request;
import com.quwen.volley.g;
import com.quwen.volley.i;
import com.quwen.volley.l;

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
    private final i.b<String> listener;

    private org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity();
    private Map<String, File> files;
    private String paramsJson;

    /**
     * @param files         the files to upload.
     * @param paramJson    a JSON object that contains params to upload.
     */
    public MultipartRequest(String url, i.a_2 errorListener, i.b<String> listener, Map<String, File> files, String paramJson) {
        // 1: POST
        super(1, url, errorListener);
        a(new com.quwen.volley.c(5 * 1000, 1, 1.0F));

        this.listener = listener;
        this.files = files;
        this.paramsJson = paramJson;

        buildEntity();
    }

    private void buildEntity() {
        try {
            JSONObject paramsJson = new JSONObject(this.paramsJson);
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = paramsJson.opt(key);
                multipartEntity.addPart(key, new org.apache.http.entity.mime.content.StringBody(value.toString(),
                        Charset.forName("UTF-8")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            l.c("UnsupportedEncodingException");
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

        l.c("Error", multipartEntity.getContentLength() + "");
    }

    @Override
    public String b() {
        return multipartEntity.getContentType().getValue();
    }

    @Override
    public byte[] a() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            l.c("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected void a(String response) {
        listener.a(response);
    }

    @Override
    protected i<String> a(g response) {
        if (l.b && response.c != null) {
            for (Map.Entry<String, String> entry : response.c.entrySet()) {
                l.b(entry.getKey() + "=" + entry.getValue());
            }
        }

        String json = "";
        try {
            json = new String(response.b, com.quwen.volley.a.e.a(response.c));
        } catch (UnsupportedEncodingException e1) {
            json = new String(response.b);
        }
        return i.a(json, com.quwen.volley.a.e.a(response));
    }

    @Override
    public Map<String, String> c() {
        l.b("getHeaders");
        Map<String, String> headerMap = super.c();
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<String, String>();
        }

        return headerMap;
    }


}
