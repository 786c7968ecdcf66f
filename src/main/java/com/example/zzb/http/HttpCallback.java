package com.example.zzb.http;

import org.apache.http.HttpResponse;

/**
 * Listener of HttpGetTask / HttpPostTask; taskId is the task's taskId().
 */
public interface HttpCallback {

	void onStart(int taskId);

	void onSuccess(int taskId, HttpResponse response);

	void onError(int taskId, Exception exception);
}
