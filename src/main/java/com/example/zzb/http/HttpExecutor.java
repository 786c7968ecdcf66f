package com.example.zzb.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClients;

/**
 * The one HttpClient the http tasks share (system proxy settings honoured).
 */
public class HttpExecutor {

	private static HttpClient client;

	public static synchronized HttpResponse execute(HttpUriRequest request) throws Exception {
		if (client == null) {
			client = HttpClients.createSystem();
		}
		return client.execute(request);
	}
}
