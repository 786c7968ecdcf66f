package com.jalvaza.store.download;

/**
 * 可取消的后台任务(交给 TaskExecutor 执行)
 */
public interface Cancellable extends Runnable {
	void cancel();
}
