package com.jalvaza.store.download;

import java.io.File;

/**
 * DownloadTask 的下载进度回调
 */
public interface DownloadListener2 {
	void onStart(int progress);

	void onProgress(int progress, File file);

	void onComplete(File file);

	// errorCode: 2 -- 文件/网络错误 3 -- 重试失败 5 -- 空间不足 等
	void onError(int errorCode, int progress);

	void onCancel();
}
