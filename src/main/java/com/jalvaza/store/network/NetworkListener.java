package com.jalvaza.store.network;

/**
 * 网络状态变化监听(NetworkChangeReceiver 通知)
 */
public interface NetworkListener {
	// networkType: NetworkUtils.getNetworkType 的结果, 0 -- 无网络
	default void onNetworkChanged(int networkType) {
	}
}
