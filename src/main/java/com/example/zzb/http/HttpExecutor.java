package com.example.zzb.http;

import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * The one HttpClient the http tasks share: plain http (the lock module's URLs), routed through the system proxy
 * settings. No https factory: the platform's legacy org.apache.http classes clash with httpclient 4.5's SSL one.
 */
public class HttpExecutor {

	private static HttpClient client;

	public static synchronized HttpResponse execute(HttpUriRequest request) throws Exception {
		if (client == null) {
			PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			client = HttpClients.custom().setConnectionManager(connections)
					.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault())).build();
		}
		HttpResponse response = client.execute(request);
		// read the body now: the callers don't always consume it, and an unread body keeps its pooled connection
		if (response.getEntity() != null) {
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		return response;
	}
}
