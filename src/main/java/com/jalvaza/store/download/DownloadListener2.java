package com.jalvaza.store.download;

import java.io.File;

/**
 * DownloadTask 的下载进度回调
 */
public interface DownloadListener2 {
	void onStart(int progress);

	void onProgress(int progress, File file);

	void onComplete(File file);

	// errorCode: 0 -- 地址错误 2 -- 空间不足 3 -- 网络错误 4 -- 没有SD卡 5 -- SD卡不可写
	void onError(int errorCode, int progress);

	void onCancel();
}
