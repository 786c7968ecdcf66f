/*
 * Keeps one notifier that turns a push message into an app download task, runs it on TaskExecutor
 * and registers it in LocalResourceCache.itemCache under a key from the download URL. Messages
 * that arrive offline wait in pendingMsgs until runCallbacks is called with the network back.
 * getInstance returns null until startDownload first runs.
 */
package com.jalvaza.store.notify;

import android.app.Activity;
import android.content.Context;

import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Msg;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息: 下载消息里推荐的应用(通知栏显示进度, 完成后安装);
 * 没有网络时先记下, 网络恢复后(NetworkChangeReceiver)再下载
 */
public class PushNotifier {
	private static PushNotifier instance;

	private Context context; // 主界面(下载失败时在其 UI 线程提示)
	private final List<Msg> pendingMsgs = new ArrayList<Msg>();

	private PushNotifier(Context context) {
		this.context = context;
	}

	public static PushNotifier getInstance() {
		return instance;
	}

	public static void startDownload(Msg msg, Activity activity) {
		if (instance == null) {
			instance = new PushNotifier(activity);
		} else {
			instance.context = activity;
		}
		instance.download(msg);
	}

	public void runCallbacks() {
		if (!NetworkUtils.isNetworkConnected(context)) {
			return;
		}
		// Works on a copy because download adds a message back to pendingMsgs if the network drops
		// again, which would otherwise change the list being iterated.
		List<Msg> msgs = new ArrayList<Msg>(pendingMsgs);
		pendingMsgs.clear();
		for (Msg msg : msgs) {
			download(msg);
		}
	}

	private void download(Msg msg) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			pendingMsgs.add(msg);
			return;
		}
		Resource resource = new Resource();
		// The URL's hash is the cache key, so the same URL pushed again is skipped while its first
		// task is in the cache.
		resource.resourceId = msg.down_url.hashCode();
		resource.resourceName = msg.icon_title;
		resource.downloadUrl = msg.down_url;
		if (LocalResourceCache.itemCache.containsKey(resource.resourceId)) {
			return;
		}
		DownloadTask task = DownloadTaskFactory.createAppTask(context, resource, true);
		LocalResourceCache.itemCache.put(resource.resourceId, task);
		TaskExecutor.getInstance().execute(task);
	}
}
