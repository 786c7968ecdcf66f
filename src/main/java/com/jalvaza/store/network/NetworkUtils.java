/*
 * Classifies the device's connection and sends JSON bodies by HTTP POST. getNetworkType and
 * isNetworkConnected are static checks through ConnectivityManager. postRequest uses
 * HttpsURLConnection for https URLs and Apache DefaultHttpClient for everything else. In both
 * cases it routes through the system HTTP proxy when NetworkConstants.retryCount is 3 or 4, the
 * codes getNetworkType uses for wap connections. postJsonRequest serializes a JSONObject and
 * delegates to postRequest. postRequest is synchronized, so calls on the same instance run one at
 * a time. It returns the response text or null.
 */
package com.jalvaza.store.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.store.config2.NetworkConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class NetworkUtils {

    /**
     * 0 = no network; 1 = wifi; 2 = 2g/3g; 3 = wap; 4 = ctwap_2G
     */
    public static int getNetworkType(Context context) {  
        // 2 is the fallback for a mobile APN that matches none of the lists and has no proxy
        // configured.
        int netType = 2;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network, or one reported as unavailable, gives 0 before any type check.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        }

        if (networkInfo.getTypeName().equals("WIFI")) {
            netType = 1;
        } else {
            // The extra info is matched exactly, with case significant. For example, "cmwap" gives
            // 3, "#777" gives 4, "cmnet" gives 2, and an unknown name gives 3 only if a proxy host
            // is set.
            String networkType = networkInfo.getExtraInfo();
            if (networkType == null || networkType.trim().length() == 0) {
            	// With no APN name, the presence of a system proxy host alone decides between 2
            	// and 3.
            	if((Build.VERSION.SDK_INT >= 13 ? System.getProperties()
                        .getProperty("http.proxyHost") : Proxy.getHost(context)) == null)
            	{
            		netType = 2;
            	} else {
                    netType = 3;
                }
            } else if (networkType.equals("cmnet") || networkType.equals("3gnet") || networkType.equals("uninet")
                    || networkType.equals("ctnet") || networkType.equals("ctnet:CDMA") || networkType.equals("CTC")) {
                netType = 2;
            } else if (networkType.equals("cmwap") || networkType.equals("3gwap") || networkType.equals("uniwap")) {
                netType = 3;
            } else if ("ctwap:CDMA".equals(networkType) || networkType.equals("ctwap") || networkType.equals("#777")) {
                netType = 4;
            } else {
                if ((Build.VERSION.SDK_INT >= 13 ? System.getProperties().getProperty("http.proxyHost") : Proxy
                        .getHost(context)) != null) {
                    netType = 3;
                }
            }
        }

        return netType;
    }

    /**
     * Returns true as soon as any network, active or not, is in CONNECTED state. A null manager or
     * a null array gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Connection, certificate, proxy-port or I/O failures are caught and give null. A null json
	 * does the same on the https path, because write throws. The plain-HTTP path sends an empty
	 * body instead.
	 */
	public synchronized String postRequest(Context context, String url, String json) {
		InputStream is = null;
		DefaultHttpClient httpClient = null;
		String result = null;
		Log.d("LHS", "jObject = " + json);
		try {
			if (url.startsWith("https")) {// https
				SSLContext sc = SSLContext.getInstance("TLS");
				// default trust managers verify the server certificate
				sc.init(null, null, new SecureRandom());

				HttpsURLConnection conn;
				URL u = new URL(url);
				if (NetworkConstants.retryCount == 3 || NetworkConstants.retryCount == 4) {// 3：wap
					String proxyHost = "";
					// 80 is used only when http.proxyPort is unset on API 13+. A non-numeric value
					// makes parseInt throw, which yields null.
					int proxyPort = 80;
					if (Build.VERSION.SDK_INT >= 13) {
						proxyHost = System.getProperties().getProperty("http.proxyHost");
						String proxyPortStr = System.getProperties().getProperty("http.proxyPort");
						if (proxyPortStr != null) {
							proxyPort = Integer.parseInt(proxyPortStr);
						}
					} else {
						proxyHost = Proxy.getHost(context);
						proxyPort = Proxy.getPort(context);
					}

					if (proxyHost != null) {
						InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
						conn = (HttpsURLConnection) u.openConnection(proxy);
					} else {
						conn = (HttpsURLConnection) u.openConnection();
					}
				} else {
					conn = (HttpsURLConnection) u.openConnection();
				}
				conn.setSSLSocketFactory(sc.getSocketFactory());
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");

				conn.setConnectTimeout(NetworkConstants.connectTimeout);
				conn.setReadTimeout(NetworkConstants.readTimeout);
				// getOutputStream opens the connection itself, so the body is fully written before
				// the explicit connect() call.
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				osw.write(json);// 需要将流转化成远程服务器能理解的格式，而且也要求流要以相同的方法进行转化，否则远程服务器会解析不出来
				osw.flush();
				osw.close();

				conn.connect();

				System.out.println(conn.getResponseCode());
				is = conn.getInputStream();
				byte[] readers = new byte[1024 * 512];
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int len;
				while ((len = is.read(readers)) != -1) {
					bout.write(readers, 0, len);
				}
				// Decodes with the platform default charset, while the request body is sent as
				// UTF-8.
				result = new String(bout.toByteArray());
				if (is != null) {
					is.close();
				}
				if (bout != null) {
					bout.close();
				}
				if (conn != null) {
					conn.disconnect();
				}

			} else {
				HttpParams httpParams = new BasicHttpParams();
				if (NetworkConstants.retryCount == 3 || NetworkConstants.retryCount == 4) {// 3：wap
					String proxyHost = "";
					int proxyPort = 80;
					if (Build.VERSION.SDK_INT >= 13) {
						proxyHost = System.getProperties().getProperty("http.proxyHost");
						String proxyPortStr = System.getProperties().getProperty("http.proxyPort");
						if (proxyPortStr != null) {
							proxyPort = Integer.parseInt(proxyPortStr);
						}
					} else {
						proxyHost = Proxy.getHost(context);
						proxyPort = Proxy.getPort(context);
					}

					if (proxyHost != null) {
						Log.d("HttpCommunicator: ", "proxyHost == " + proxyHost);
						Log.d("HttpCommunicator: ", "proxyPort == " + proxyPort);
						httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));					}
				}
				// Only the connect timeout and socket buffer size are configured, so reads on this
				// path have no explicit timeout.
				HttpConnectionParams.setConnectionTimeout(httpParams, NetworkConstants.connectTimeout); // 设置连接超时
				HttpConnectionParams.setSocketBufferSize(httpParams, NetworkConstants.bufferSize);
				httpClient = new DefaultHttpClient(httpParams);
				HttpPost method = new HttpPost(url);
				if(json != null)
					method.setEntity(new StringEntity(json, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(method);
				int responseCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 leaves result null without reading the entity.
				if(responseCode == 200) {
					result = readEntityToString(response.getEntity());
				}
			}
		} catch (Exception e) {
			Logger.log("http error --- > " + e + " " + url);
			e.printStackTrace();
			return result;
		}
		try {
			// Only the plain-HTTP path creates httpClient, and shutting down its connection
			// manager releases its connections.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			Log.d("Loisirs", "Loisirs-->req_result = " + result);
			Logger.log("http error --- > " + url);
		} catch (Exception e) {
			Logger.log("http error --- > " + e + " " + url);
			e.printStackTrace();
		}

		return result;

	}
	/**
	 * A null jObject becomes a null body, which the https path turns into a null result.
	 */
	public String postJsonRequest(Context context, String url, JSONObject jObject) {
		String jsonStr = null;
		if(jObject != null) jsonStr = jObject.toString();

		return postRequest(context, url, jsonStr);
	}

	
	/**
	 * readLine drops line terminators, so a body of "a\nb" comes back as "ab". It decodes with the
	 * platform default charset and returns null on any exception.
	 */
	public String readEntityToString(HttpEntity httpEntity){
		StringBuffer buffer = new StringBuffer();
		InputStream inputStream;
		String string=null;
		try {
			inputStream = httpEntity.getContent();
			   BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			   String line = null;
			while ((line = reader.readLine()) != null){
				buffer.append(line);
			}
			string = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
}
