package com.jalvaza.store.config2;

/**
 * HTTP相关参数
 */
public class NetworkConstants {
	/** HTTP请求重试次数 */
	public static int retryCount = 0;
	/** HTTP连接超时 */
	public static int connectTimeout = 10 * 1000;
	/** HTTP读取超时 */
	public static int readTimeout = 120 * 1000;
	/** 文件下载缓冲区大小 */
	public static int bufferSize = 8192;
}
