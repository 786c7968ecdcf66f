/*
 * Runs one HTTP GET as a Runnable and reports through an optional HttpCallback: onStart, then
 * either onSuccess with the response or onError with any exception thrown.
 */
package com.example.zzb.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * http get请求
 */
public class HttpGetTask implements Runnable {
	private HttpGet request;
	public HttpCallback listener;
	private String url;
	
	
	/**
	 * With this constructor the request stays null until setUrl is called, so setUrl must run
	 * before run().
	 */
	public HttpGetTask(){
		
	}
	public HttpGetTask(String url){
		this.url = url;
		request = new HttpGet(url);
	}
	
	/**
	 * Each call builds a new HttpGet, so the same task can be pointed at a new URL and submitted
	 * again.
	 */
	public void setUrl(String url){
		this.url = url;
		request = new HttpGet(url);
	}
	
	public String getUrl(){
		return url;
	}
	
	public HttpGetTask setListener(HttpCallback listener){
		this.listener = listener;
		return this;
	}
	

	@Override
	public void run() {
		try {
			if (listener != null){
				listener.onStart(taskId());
			}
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
	 * This is the object's hash code, so a listener holding this task can tell its callbacks apart
	 * from those of other tasks.
	 */
	public int taskId(){
		return hashCode();
	}

}
