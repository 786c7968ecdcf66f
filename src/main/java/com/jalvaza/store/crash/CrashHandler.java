/*
 * Catches uncaught exceptions process-wide, logs them to a file and closes the app through
 * ShowWallpaperFragmentActivty; install must run first so the earlier handler is kept for a repeat
 * crash.
 */
package com.jalvaza.store.crash;

import android.content.Context;

import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	/**
	 * 安装到该进程上
	 * 
	 * @param context
	 */
	public void install(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 保存日志文件
		ex.printStackTrace();
		FileLogger.logException(ex);
		if (context != null) {
			long lastTime = LauncherPrefs.getLogTime(context);
			long thisTime = System.currentTimeMillis();
			LauncherPrefs.setLogTime(context, thisTime);
			// Zero means no earlier crash time is stored; a crash 45000 ms after the previous one
			// falls within 60000 and goes to the earlier handler.
			if (lastTime != 0 && thisTime - lastTime <= 60 * 1000) {
				// 加一次强退避免无限循环
				defaultHandler.uncaughtException(thread, ex);
				return;
			}
		}
		ShowWallpaperFragmentActivty.getInstance().exitApp();
	}
}
