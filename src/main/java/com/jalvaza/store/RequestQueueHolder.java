/*
 * Keeps one process-wide Volley RequestQueue, created lazily from the application context of the
 * first getInstance caller; context arguments on later calls are ignored.
 */
package com.jalvaza.store;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * volley请求队列持有类
 * 
 *
 */
public class RequestQueueHolder {

	private static RequestQueueHolder instance;
	
	private Context appContext;
	
	private RequestQueue requestQueue;
	
	private RequestQueueHolder(Context context) {
		appContext = context.getApplicationContext();
		requestQueue = getRequestQueue();
	}
	
	public static synchronized RequestQueueHolder getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueHolder(context);
		}
		return instance;
	}
	
	/**
	 * The constructor already calls this, so the queue is normally non-null by the time callers
	 * use it.
	 */
	public RequestQueue getRequestQueue() {
		if(requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		return requestQueue;
	}
}
