/*
 * Tries to free memory by ending other apps' processes, services and tasks through
 * ActivityManager, then reports how many megabytes of available memory were gained. cleanMemory
 * samples free memory with getAvailableMemory and then works through running processes, running
 * services, running tasks and recent tasks. On API 21 and later it also goes through the app's own
 * task list. It skips anything that belongs to this app's package, then samples free memory again.
 */
package com.example.screenlock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.jalvaza.launcher3d.util.Logger;

import java.util.List;

/**
 * 内存清理者
 * 
 */
public class MemoryCleaner {

	/***
	 * 清理内存，返回清理前后可用内存的差值（MB）
	 */
	public static String cleanMemory(Context context) {
		int availableMemory_before = getAvailableMemory(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			boolean inPackageName = false;
			// A process is spared if any package it hosts is this app's package, even when it also
			// hosts other packages.
			for (String pkgName : info.pkgList) {
				if (context.getPackageName().equals(pkgName)) {
					inPackageName = true;
					break;
				}
			}
			if (!inPackageName) {
				android.os.Process.killProcess(info.pid);
				for (String pkg : info.pkgList) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}

		// At most 150 services are looked at here, and the running-task and recent-task queries
		// below use the same cap.
		List<ActivityManager.RunningServiceInfo> lisService = am.getRunningServices(150);
		for (ActivityManager.RunningServiceInfo info : lisService) {
			String pkgName = info.service.getPackageName();
			if (!pkgName.equals(context.getPackageName())) {
				android.os.Process.killProcess(info.pid);
				am.killBackgroundProcesses(pkgName);
			}
		}
		List<ActivityManager.RunningTaskInfo> recentTaskInfos = am
				.getRunningTasks(150);
		for (ActivityManager.RunningTaskInfo info : recentTaskInfos) {

			try {
				// A null topActivity throws inside the try, and that task is skipped without
				// stopping the loop.
				String pkgName = info.topActivity.getPackageName();
				if (!pkgName.equals(context.getPackageName())) {
					am.killBackgroundProcesses(pkgName);
				}
			} catch (Exception e) {
			}

		}

		List<ActivityManager.RecentTaskInfo> rInfos = am
				.getRecentTasks(150, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		for (ActivityManager.RecentTaskInfo info : rInfos) {

			try {
				// A recent task with no origActivity throws here and is skipped the same way.
				String pkgName = info.origActivity.getPackageName();
				if (!pkgName.equals(context.getPackageName())) {
					am.killBackgroundProcesses(pkgName);
				}
			} catch (Exception e) {
			}

		}
		// getAppTasks and finishAndRemoveTask exist only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {
			List<ActivityManager.AppTask> appTasks = am.getAppTasks();
			for (ActivityManager.AppTask appTask : appTasks) {
				ActivityManager.RecentTaskInfo info = appTask.getTaskInfo();
				try {
					Logger.log("clean memory --- >" + info.origActivity + " ");
					if (!info.origActivity.getPackageName().equals(
							context.getPackageName())) {
						appTask.finishAndRemoveTask();
					}
				} catch (Exception e) {
				}
			}
		}
		int availableMemory_after = getAvailableMemory(context);
		Logger.log("clean memory --- > " + availableMemory_before + " "
				+ availableMemory_after + " " + list.size() + " "
				+ lisService.size() + " ");
		// The result may be zero or negative. For example, 480 MB before and 470 MB after gives
		// "-10".
		return String.valueOf((availableMemory_after - availableMemory_before));
	}

	public static int getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);

		// Dividing bytes by 0x100000 (1,048,576) gives whole megabytes with the fraction dropped,
		// so 1,572,864,000 bytes yields 1500.
		return (int) (memoryInfo.availMem / 0x100000L);
	}
}
