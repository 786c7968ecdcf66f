/*
 * Runs one HTTP POST with a JSON body as a Runnable and reports through an optional HttpCallback:
 * onStart, then either onSuccess with the response or onError with any exception thrown.
 */
package com.example.zzb.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * http post请求
 */
public class HttpPostTask implements Runnable {
	private HttpPost request;
	private HttpCallback listener;
	String url;
	JSONObject body;
	
	/**
	 * With this constructor the body stays null unless setBody is called. run() would then throw
	 * on body.toString(), and that exception reaches onError.
	 */
	public HttpPostTask(String url) {
		request = new HttpPost(url);
		this.url = url;
	}
	
	public HttpPostTask(String url , JSONObject body){
		request = new HttpPost(url);
		this.body = body;
		this.url = url;
	}
	public String getUrl(){
		return url;
	}

	public void setListener(HttpCallback listener) {
		this.listener = listener;
	}

	public void setBody(JSONObject body){
		this.body = body;
	}
	@Override
	public void run() {
		try {
			if (listener != null){
				listener.onStart(taskId());
			}
			// The entity is built here, not in the constructor, so a body set later with setBody
			// is still the one sent; it is the JSON text encoded as UTF-8.
			request.setEntity(new StringEntity(body.toString(), "UTF-8"));
			HttpResponse response = HttpExecutor.execute(request);
			if (listener != null){
				listener.onSuccess(taskId(), response);
			}
		} catch (Exception e) {
			if (listener != null){
				listener.onError(taskId(), e);
			}
		}
	}

	/**
	 * Uses the object's hash code so that callbacks can be matched to this task instance.
	 */
	public int taskId() {
		return hashCode();
	}

}
