/*
 * Classifies the active connection as none, Wi-Fi, or 2G/3G/4G mobile and caches the class in a
 * static field. refreshNetworkInfo and isConnected write it. isWifi and getNetworkType2 only read
 * the last cached value.
 */
package com.example.media.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state; refreshNetworkInfo() caches it for isWifi() and getNetworkType2().
 */
public class NetworkUtil {

	public enum NetworkType {
		NET_WORK_NONE, NET_WORK_WIFI, NET_WORK_2G, NET_WORK_3G, NET_WORK_4G
	}

	/**
	 * Starts as NET_WORK_NONE, so isWifi is false until something refreshes it.
	 */
	private static NetworkType networkType = NetworkType.NET_WORK_NONE;

	public static void refreshNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			networkType = NetworkType.NET_WORK_NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = NetworkType.NET_WORK_WIFI;
		} else {
			// Any active connection that is not TYPE_WIFI is classed by its mobile subtype.
			networkType = mobileType(info.getSubtype());
		}
	}

	private static NetworkType mobileType(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.NET_WORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.NET_WORK_4G;
		default:
			// Every subtype not listed above, unknown ones included, counts as 3G.
			return NetworkType.NET_WORK_3G;
		}
	}

	public static boolean isWifi() {
		return networkType == NetworkType.NET_WORK_WIFI;
	}

	public static boolean isConnected(Context context) {
		// Refreshes first, so this call also updates what isWifi and getNetworkType2 return.
		refreshNetworkInfo(context);
		return networkType != NetworkType.NET_WORK_NONE;
	}

	public static NetworkType getNetworkType2() {
		return networkType;
	}
}
