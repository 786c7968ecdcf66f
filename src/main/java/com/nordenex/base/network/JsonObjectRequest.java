package com.nordenex.base.network;

import com.quwen.volley.ParseError;
import com.quwen.volley.Request;
import com.quwen.volley.g;
import com.quwen.volley.i;
import com.quwen.volley.l;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
    private final i.b<JSONObject> listener;
    private final String body;

    public JsonObjectRequest(int method, String url, String requestBody, i.b<JSONObject> listener, i.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = requestBody;
        a(new com.quwen.volley.c(20000, 1, 1.0F));
    }

    @Override
    protected void a(JSONObject response) {
        listener.a(response);
    }

    @Override
    public byte[] a() {
        try {
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            l.d(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
            return null;
        }
    }

    @Override
    protected i<JSONObject> a(g response) {
        try {
            String jsonString = new String(response.b,
                    com.quwen.volley.a.e.a(response.c));
            return i.a(new JSONObject(jsonString),
                    com.quwen.volley.a.e.a(response));
        } catch (UnsupportedEncodingException e) {
            return i.a(new ParseError(e));
        } catch (JSONException je) {
            return i.a(new ParseError(je));
        }
    }
}
