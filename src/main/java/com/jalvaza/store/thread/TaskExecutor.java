/*
 * Lazily creates one shared pool of three threads over an unbounded queue; tasks beyond three wait
 * in arrival order.
 */
package com.jalvaza.store.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局后台线程池: 图片加载、下载等任务排队执行
 */
public class TaskExecutor {
	private static final int POOL_SIZE = 3;
	private static TaskExecutor instance;

	private final ThreadPoolExecutor executor;

	private TaskExecutor() {
		// Core and maximum size are equal and the queue never fills, so the pool never grows past
		// three.
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Idle threads, core ones included, exit after 30 seconds and are recreated on demand.
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Same as execute; removeTask likewise just calls remove.
	 */
	public void addTask(Runnable task) {
		execute(task);
	}

	// 从队列中移除尚未开始的任务
	public boolean remove(Runnable task) {
		return executor.remove(task);
	}

	public boolean removeTask(Runnable task) {
		return remove(task);
	}
}
