/*
 * Lists live wallpapers in a grid: installed packages that answer a live wallpaper intent, plus
 * wallpaper APK files in the storage folder that are not installed. A background ThemeLoader fills
 * the shared items list by posting each addition to the fragment's handler, and refreshAdapter
 * posts notifyDataSetChanged through the same handler, so the list changes and redraws happen in
 * the order they were posted. An entry whose getPath is null is an installed package, and one with
 * a path is an APK file. A PackageReceiver keeps the list in step with installs, removals and two
 * custom broadcast actions. The view is built once, the receiver is registered in
 * onActivityCreated, and onDestroy cancels the loader and unregisters the receiver.
 */
package com.jalvaza.store.context.localmanager.livewallpaper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.LiveWallpaperActivity;
import com.jalvaza.store.context.ThemeInsPreviewer;
import com.jalvaza.store.context.ThemeNotinsPreviewer;
import com.jalvaza.store.context.fragment.LocalManagerFragment;
import com.jalvaza.store.context.localmanager.NewLocalManager;
import com.jalvaza.store.context.localmanager.adapter.ThemeAdapter;
import com.jalvaza.store.theme.api.ThemeResources;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class LocalWallpaperFragment extends Fragment {
	/**
	 * Set in onCreate to the most recently created fragment, so other classes can reach it through
	 * getInstance.
	 */
	public static LocalWallpaperFragment instance;
	public static LocalWallpaperFragment getInstance(){
		return instance;
	}
      private View marketButton;
	private ThemeAdapter adapter;
	private View emptyView;
	public GridView gridView;
	private RelativeLayout rootLayout;
	/**
	 * Kept so onDestroy can flag the loader as cancelled; the loader clears this field itself when
	 * it finishes.
	 */
	private ThemeLoader loadTask;
	/**
	 * Shared by the adapter, the loader's posted runnables and the receiver. onDestroy sets it to
	 * null, which is why the posted runnables test it before use.
	 */
	private ArrayList<ThemeResources> items = new ArrayList<ThemeResources>();
	private PackageReceiver packageReceiver;
	/**
	 * Makes the loader start once per fragment instance, even when createView runs again.
	 */
	private boolean loadStarted = false;
	/**
	 * Created with the fragment on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	public Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The flag is volatile and the loader checks it between items, so the loader stops at its
		// next check rather than at once.
		ThemeLoader task = loadTask;
		if (task != null)
			task.cancelled = true;
		// One unregister call is enough because the same receiver object was registered for both
		// filters.
		getActivity().unregisterReceiver(packageReceiver);
		items.clear();
		items=null;
		super.onDestroy();
	}
	
	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the existing layout is reused, with its adapter and listeners intact, and
		// loading is not started again.
		if (rootLayout == null) {
			rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_theme_list, container, false);
			emptyView = rootLayout.findViewById(R.id.new_empty);
			marketButton = rootLayout.findViewById(R.id.goto_market);
			marketButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent go_live=new Intent(getActivity(),LiveWallpaperActivity.class);
					getActivity().startActivity(go_live);
				}
			});
			gridView = (GridView) rootLayout.findViewById(R.id.theme_list_grid);
			// A transparent drawable, so the grid shows no selection highlight.
			gridView.setSelector(new ColorDrawable(0));
			gridView.setOnItemClickListener(new ItemClickListener());
			adapter = new ThemeAdapter(getActivity(), items,this);
			gridView.setAdapter(adapter);
			TextView tip = (TextView) emptyView.findViewById(R.id.new_empty_tv);
			tip.setText(R.string.local_not_livewallpaper);
			// The empty view also shows while the loader is still running and nothing has been
			// added yet.
			gridView.setEmptyView(emptyView);
			startLoading();
		} else {
			// A view can have only one parent, so it must be detached from the old container
			// before it is returned for reattachment.
			if (rootLayout.getParent() != null) {
				((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
			}
		}
		return rootLayout;
	}
	
	public void scrollToTop(){
		if(gridView!=null){
			gridView.setSelection(0);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerReceivers();
	}

	private void registerReceivers() {
		// 当安装和卸载程序时刷新程序列表
		this.packageReceiver = new PackageReceiver();
		// Package broadcasts carry "package:" data, so this filter matches them only because the
		// data scheme is added.
		IntentFilter appFilter = new IntentFilter();
		appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		appFilter.addDataScheme("package");
		getActivity().registerReceiver(packageReceiver, appFilter);

		// The custom actions carry no data, and a filter with a data scheme would not match them,
		// so they need their own filter.
		IntentFilter launcherFilter = new IntentFilter();
		launcherFilter.addAction("con.jalvaza.launcher.action.DELETE_LIVEWALLPAPER");
		launcherFilter.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_LIVEWALLPAPER");
		getActivity().registerReceiver(packageReceiver, launcherFilter);
	}

	private void startLoading() {
		if (!loadStarted) {
			// Uses the NewLocalManager instance as the loader's context when there is one,
			// otherwise the LocalManagerFragment's activity.
			if (NewLocalManager.getInstance()!=null) {
				loadTask = new ThemeLoader(NewLocalManager.getInstance());
				new Thread(loadTask).start();
				loadStarted = true;
			} else {
				loadTask = new ThemeLoader(LocalManagerFragment.getInstance().getActivity());
				new Thread(loadTask).start();
				loadStarted = true;
			}
		}
	}

	private void addInstalledTheme(String packageName) {
		// Returns early if any entry, installed or APK, already has this package name.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPackageName().equals(packageName)) {
				return;
			}
		}

		if (packageName == null)
			return;
		
		if (NewLocalManager.getInstance() != null) {
			ThemeResources theme = com.jalvaza.store.theme.impl.ThemeLoader.loadTheme(
					NewLocalManager.getInstance(), packageName);
			// Inserted at index 0, so a newly installed wallpaper appears first in the grid.
			items.add(0, theme);
			refreshAdapter();
		} else {
			ThemeResources theme = com.jalvaza.store.theme.impl.ThemeLoader.loadTheme(
					LocalManagerFragment.getInstance().getActivity(), packageName);
			items.add(0, theme);
			refreshAdapter();
		}
	}

	private void removeInstalledTheme(String packageName) {
		if (packageName == null) {
			return;
		}

		ArrayList<ThemeResources> themes = items;
		// Removes only the first installed entry (null path) for the package. An APK entry of the
		// same package stays listed.
		for (int i = 0; i < themes.size(); i++) {
			if (themes.get(i).getPackageName()
					.equals(packageName)) {
				ThemeResources rs = themes.get(i);
				if (rs.getPath() == null) {
					themes.remove(i);
					refreshAdapter();
					return;
				}
			}
		}
	}

	public void refreshAdapter() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void addOnUiThread(final ThemeResources theme) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (items != null)
					items.add(theme);
			}
		});
	}

	private void addTheme(String packageName, String fileName) {

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPackageName().equals(packageName)) {
				return;
			}
		}

		// The folder and file name are joined directly, so the folder setting must end with a
		// separator, as findApkPath also assumes.
		String path = StorageConfig.liveWallpaperDir + fileName;
		ThemeResources theme = com.jalvaza.store.theme.impl.ThemeLoader
				.loadThemeFromFile(getActivity(), packageName, path);
		if (theme != null) {
			// Only packages whose name contains this prefix are listed.
			if (theme.getPackageName().contains("com.jalvaza.livewallpaper")) {
				items.add(theme);
				refreshAdapter();
			}
		}
	}

	private void removeApkTheme(String packageName) {
		if (packageName == null) {
			return;
		}

		ArrayList<ThemeResources> themes = items;
		for (int i = 0; i < themes.size(); i++) {
			if (themes.get(i).getPackageName()
					.equals(packageName)) {
				ThemeResources rs = themes.get(i);
				if (rs.getPath() != null) {
					themes.remove(i);
					refreshAdapter();
					return;
				}
			}
		}
	}

	/**
	 * The list entry is removed only if the file existed and was actually deleted.
	 */
	public void deleteApk(String patn) {
		File apkDel = new File(patn);
		if (apkDel.exists()) {
			if (apkDel.delete()) {
				deleteThemeByPath(patn);
			}
		}
	}

	/**
	 * Removes the first entry whose path equals the given one, then broadcasts the delete action
	 * with its package name. This fragment's own receiver also gets that broadcast and runs
	 * removeApkTheme for the package.
	 */
	private void deleteThemeByPath(String path) {
		if (path == null) {
			return;
		}
		ArrayList<ThemeResources> themes = items;
		ThemeResources item = null;
		Iterator<ThemeResources> iterator = themes.iterator();
		while (iterator.hasNext()) {
			ThemeResources i = iterator.next();
			if (i.getPath() != null && i.getPath().equals(path)) {
				item = i;
				break;
			}
		}
		if (item != null) {
			themes.remove(item);
			refreshAdapter();

			// tell the launcher item deleted
			Intent intent = new Intent("con.jalvaza.launcher.action.DELETE_LIVEWALLPAPER");
			intent.putExtra("package_name", item.getPackageName());
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Returns the bare file name, not the full path, of the first APK in the folder whose archive
	 * declares the package. It returns null if the folder is missing or empty, or if no archive
	 * matches. For example, if b.apk declares the package and a.apk does not, the result is
	 * "b.apk".
	 */
	public static String findApkPath(PackageManager pm, String packageName) {
		String fileName = null;
		String downloadFolder = StorageConfig.liveWallpaperDir;

		File download = new File(downloadFolder);
		File[] allFiles = download.listFiles();

		if (allFiles != null && allFiles.length != 0) {
			List<String> fileNames = new ArrayList<String>();
			for (int i = 0; i < allFiles.length; i++) {
				File file = allFiles[i];
				if (file.isFile() && file.getName().endsWith(".apk")) {
					fileNames.add(file.getName());
				}
			}

			for (String name : fileNames) {
				PackageInfo info = pm.getPackageArchiveInfo(downloadFolder + name, PackageManager.GET_ACTIVITIES);
				// getPackageArchiveInfo returns null for a file it cannot parse, and that file is
				// skipped.
				if (info != null && info.packageName.equals(packageName)) {
					fileName = name;
					return fileName;
				}
			}
		}

		return fileName;
	}

	private class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName = null;

			// For "package:com.example.app", cutting off the eight-character prefix leaves
			// "com.example.app". The custom actions have no data, so packageName stays null for
			// them.
			if (intent.getDataString() != null) {
				packageName = intent.getDataString().substring(
						"package:".length());
			}

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// Records the package in the shared installed-package cache without adding a
				// duplicate.
				if (!LocalResourceCache.installedPackages
						.contains(packageName)) {
					LocalResourceCache.installedPackages
							.add(packageName);
				}

				if (com.jalvaza.store.theme.impl.ThemeLoader
						.isLiveWallpaperSupported(context, packageName)) {
					// The APK entry is dropped first, so the package is not shown twice once its
					// installed entry is added.
					removeApkTheme(packageName);
					addInstalledTheme(packageName);
				}

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				removeInstalledTheme(packageName);
				LocalResourceCache.installedPackages
						.remove(packageName);

				// the apk file is still in the folder: list it as not installed
				String fileName = findApkPath(context.getPackageManager(),
						packageName);
				if (fileName != null) {
					addTheme(packageName, fileName);
				}
			} else if ("con.jalvaza.launcher.action.DELETE_LIVEWALLPAPER"
					.equals(action)) {
				// For this action the extra holds a package name, despite the variable's name.
				String packagePath = intent.getStringExtra("package_name");
				removeApkTheme(packagePath);
				if (LocalResourceCache.apkFileNames.containsKey(packagePath)) {
					LocalResourceCache.apkFileNames.remove(packagePath);
				}
			} else if ("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_LIVEWALLPAPER"
					.equals(action)) {
				String packagePath = intent.getStringExtra("package_name");
				String fileName = findApkPath(context.getPackageManager(),
						packagePath);
				if (fileName != null) {
					addTheme(packagePath, fileName);
				}
			}
		}
	}

	/**
	 * Runs on a plain background thread and only posts list changes to the handler. It lists
	 * installed wallpapers first, then uninstalled APK files.
	 */
	private class ThemeLoader implements Runnable {

		final WeakReference<Context> contextRef;
		volatile boolean cancelled;

		public ThemeLoader(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void run() {
			// Holds the context weakly, so if the context has already been collected the load is
			// skipped.
			Context context = contextRef.get();
			if (context == null)
				return;

			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent("com.jalvaza.livewallpaper.ACTION_LIVE_WALLPAPER");
			List<ResolveInfo> infos = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);

			// Clearing is posted rather than done here so that it runs before the additions posted
			// later, since the handler runs posts in order.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (items != null)
						items.clear();
				}
			});

			if (cancelled)
				return;

			// installed theme
			int counter = 0;
			final int batchSize = 6;
			for (ResolveInfo info : infos) {
				if (cancelled) {
					break;
				}

				ThemeResources theme = com.jalvaza.store.theme.impl.ThemeLoader.loadTheme(
						context, info.activityInfo.packageName);
				if (theme == null) {
					continue;
				}

				addOnUiThread(theme);

				counter++;
				// Redraws after every six installed themes. The refresh after the loop covers any
				// remainder.
				if (counter >= batchSize) {
					counter = 0;
					refreshAdapter();
				}
			}
			refreshAdapter();
			
			List<String> apkList = listApkFiles(StorageConfig.liveWallpaperDir, ".apk");
			if (apkList != null) {
				try {
					counter = 0;
					// not installed theme
					for (String apk : apkList) {
						if (cancelled) {
							break;
						}
						// The path is a full path, because listApkFiles collects getPath values.
						PackageInfo packageInfo = pm.getPackageArchiveInfo(apk,
								PackageManager.GET_ACTIVITIES);
						if (packageInfo == null)
							continue;

						boolean installed = false;
						// An archive whose package is already installed is skipped, so the
						// installed entry wins.
						for (ResolveInfo resolveInfo : infos) {
							if (resolveInfo.activityInfo.packageName
									.equals(packageInfo
											.packageName)) {
								installed = true;
								break;
							}
						}

						if (!installed) {

							if (packageInfo.packageName
									.contains("com.jalvaza.livewallpaper")) {
								ThemeResources theme = com.jalvaza.store.theme.impl.ThemeLoader.loadThemeFromFile(context, packageInfo.packageName,
												apk);
								if (theme != null) {

									addOnUiThread(theme);
									// compares the count before this item was added
									if (counter++ > batchSize) {
										counter = 0;
										refreshAdapter();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			refreshAdapter();
			// Cleared so that a later onDestroy has no finished loader to cancel.
			loadTask = null;
		}

		/**
		 * Returns full file paths. The result is null when the folder is missing or empty, and an
		 * empty list when no file has the extension.
		 */
		private List<String> listApkFiles(String path, String extend) {
			List<String> result = null;
			
			File folder = new File(path);
			File[] files = folder.listFiles();
			if (files != null && files.length != 0) {
				result = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isFile() && file.getName().endsWith(extend)) {
						result.add(file.getPath());
					}
				}
			}
			return result;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A null path means the package is installed, so the installed previewer opens with
			// the "packname" and "Type" extras. An APK entry opens the other previewer with
			// "package_name", "apkPath" and "type". Both branches pick the context the same way
			// the loader does.
			if  (((ThemeResources) parent.getItemAtPosition(position)).getPath() ==null) {
				if (NewLocalManager.getInstance() != null) {
					Intent intent = new Intent(NewLocalManager.getInstance(),
							ThemeInsPreviewer.class);
					intent.putExtra("packname",
							((ThemeResources) parent.getItemAtPosition(position))
									.getPackageName());
					intent.putExtra("Type", ThemeNotinsPreviewer.TYPE_LIVE_WALLPAPER);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LocalManagerFragment.getInstance().getActivity(),
							ThemeInsPreviewer.class);
					intent.putExtra("packname",
							((ThemeResources) parent
									.getItemAtPosition(position))
									.getPackageName());
					intent.putExtra("Type", ThemeNotinsPreviewer.TYPE_LIVE_WALLPAPER);
					startActivity(intent);
				}
			} else {
				if (NewLocalManager.getInstance() != null) {
					Intent intent = new Intent(NewLocalManager.getInstance(),
							ThemeNotinsPreviewer.class);
					intent.putExtra("package_name",
							((ThemeResources) parent.getItemAtPosition(position))
									.getPackageName());
					intent.putExtra("apkPath", ((ThemeResources) parent
							.getItemAtPosition(position)).getPath());
					intent.putExtra("type", ThemeNotinsPreviewer.TYPE_LIVE_WALLPAPER);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LocalManagerFragment.getInstance().getActivity(),
							ThemeNotinsPreviewer.class);
					intent.putExtra("package_name",
							((ThemeResources) parent.getItemAtPosition(position))
									.getPackageName());
					intent.putExtra("apkPath", ((ThemeResources) parent
							.getItemAtPosition(position)).getPath());
					intent.putExtra("type", ThemeNotinsPreviewer.TYPE_LIVE_WALLPAPER);
					startActivity(intent);
				}
			}

		}
	}
}
