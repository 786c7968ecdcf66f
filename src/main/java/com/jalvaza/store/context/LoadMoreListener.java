package com.jalvaza.store.context;

public interface LoadMoreListener {
	public boolean onLoadMore(int resource, LoadCallback callback);// 0 -- 加载壁纸
																	
	interface LoadCallback {
		// success -- true 加载成功 false -- 未加载
		// state -- 0 任务被执行 1 -- 任务正在执行 2 -- 没有更多数据
		public void onLoadResult(boolean success, int state);
	}
}
