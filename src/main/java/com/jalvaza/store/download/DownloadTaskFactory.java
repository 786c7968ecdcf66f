/*
 * Builds DownloadTask objects for themes, live wallpapers, app packages and update packages. Each
 * factory method pairs a DownloadNotifier with a task. The notifier gets the resource and four
 * action strings for start, running, success and cancel. The task saves the resource's download
 * URL into a directory taken from StorageConfig. Only the theme path first makes sure its
 * directory exists, through ensureDirectory.
 */
package com.jalvaza.store.download;

import android.content.Context;
import android.os.Environment;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.UpdateResource;

import java.io.File;

public class DownloadTaskFactory {

	public static DownloadTask createThemeTask(Context context, Resource resource) {
		DownloadNotifier notifier = new DownloadNotifier(context, resource,
				"com.jalvaza.launcher.action.DOWNLOAD_START_THEME",
				"com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_THEME",
				"con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME",
				"com.jalvaza.launcher.action.DOWNLOAD_CANCEL_THEME");
		// Auto-install is switched off for themes, while the app path sets the notifier's
		// open-file flag from its caller instead.
		notifier.setAutoInstall(false);
		ensureDirectory(StorageConfig.themesDir);
		// The saved name joins the resource id and name, and setFileExtension then gives it the
		// brt extension.
		DownloadTask task = new DownloadTask(context, notifier,
				resource.downloadUrl, StorageConfig.themesDir, resource.resourceId + resource.resourceName);
		task.setFileExtension("brt");
		return task;
	}
	
	/**
	 * Recursively makes sure each ancestor exists before this directory, stopping at null, an
	 * empty string or the external storage root. Example: with root /storage/emulated/0 and target
	 * /storage/emulated/0/a/themes, the calls walk up to the root, return, then create a and then
	 * themes on the way back. Any exception is logged and swallowed, so the caller gets no failure
	 * signal.
	 */
	private static void ensureDirectory(String directory) {
		try {
			if (directory == null || directory.isEmpty() || (directory !=null && directory.equals(Environment.getExternalStorageDirectory().getPath()))) {
				return;
			} 
			File folder = new File(directory);
			String parent = folder.getParent();
			Logger.log("folder path --- >"+directory+" "+parent+" "+folder.isDirectory());
			ensureDirectory(parent);
			if (!folder.exists()) {
				folder.mkdir();
			}else if (!folder.isDirectory()) {
				boolean circ = folder.delete();
				Logger.log("folder file --- >"+directory+" "+parent+" "+circ);
				if (circ) {
					folder.mkdirs();					
				}
			}else {
				// An existing directory is probed by creating and removing a temporary file. A
				// failure whose message contains the checked text deletes and recreates the
				// folder.
				try {
					File test = new File(folder,"test.tmp");
					Logger.log("folder path --- >"+test);
					test.createNewFile();
					test.delete();
				} catch (Exception e) {
					Logger.log("folder path --- >"+e);
					if(e.toString().contains("Not a dirctory")){
						folder.delete();
						folder.mkdirs();
					}
				}
			}
			
		} catch (Exception e) {
			Logger.log("folder path 1 --- >"+e);
		}
	}
	
	public static DownloadTask createTask(
			Context context, Resource resource) {
		DownloadNotifier notifier = new DownloadNotifier(context, resource,
				"com.jalvaza.launcher.action.DOWNLOAD_START_LIVEWALLPAPER",
				"com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_LIVEWALLPAPER",
				"con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_LIVEWALLPAPER",
				"com.jalvaza.launcher.action.DOWNLOAD_CANCEL_LIVEWALLPAPER");
		DownloadTask task = new DownloadTask(context, notifier,
				resource.downloadUrl, StorageConfig.liveWallpaperDir,resource.resourceName);
		return task;
	}
	
	public static DownloadTask createUpdateTask(
			Context context, UpdateResource resource) {
		DownloadNotifier notifier = new DownloadNotifier(context, resource,
				null,null,null,null);
		DownloadTask task = new DownloadTask(context, notifier,
				resource.downloadUrl, StorageConfig.otherDir,resource.resourceName);
		return task;
	}

	public static DownloadTask createAppTask(Context context, Resource resource, boolean autoInstall) {
		DownloadNotifier notifier = new DownloadNotifier(context, resource,
				"com.jalvaza.launcher.action.DOWNLOAD_START_APP",
				"com.jalvaza.launcher.action.DOWNLOAD_RUNNNING_APP",
				"con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_APP",
				"com.jalvaza.launcher.action.DOWNLOAD_CANCEL_APP");
		// The caller's autoInstall choice is passed on as the notifier's open-file flag.
		notifier.setOpenFile(autoInstall);
		DownloadTask task = new DownloadTask(context, notifier,
				resource.downloadUrl, StorageConfig.appsDir, resource.resourceName);
		return task;
	}

}
