/*
 * Volley request that sends an optional UTF-8 string body and turns the response into an object of
 * clazz with Gson; Volley calls parseNetworkResponse on a worker thread, then deliverResponse,
 * which hands the parsed object to the success listener.
 */
package com.jalvaza.store;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
	private final Response.Listener<T> listener;
	private final String requestBody;
	private Class<T> clazz;

	public GsonRequest(int requestMethod, String url, String requestBody, Class<T> clazz, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
		super(requestMethod, url, errorListener);
		this.listener = successListener;
		this.requestBody = requestBody;
		this.clazz = clazz;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> json;
		try {
			// create the new string, create from byte array, use the response encoding
			Gson gson = new Gson();
			// The text is decoded with the charset named in the Content-Type header, and Volley
			// falls back to ISO-8859-1 when none is given; the parsed object is cached according
			// to the response's cache headers.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			System.out.println("GsonRequest_log" + jsonString);
			json = Response.success(gson.fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			json = Response.error(new ParseError(e));
		}
		return json;
	}

	@Override
	protected void deliverResponse(T response) {
		// pass the response to the client thread
		listener.onResponse(response);
	}

	@Override
	public byte[] getBody() {
		// A null requestBody gives a null body, which Volley treats as a request with no body.
		byte[] body = null;
		try {
			if (requestBody != null) {
				body = requestBody.getBytes("utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
		}
		return body;
	}
}
