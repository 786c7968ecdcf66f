/*
 * Shows two swipeable pages of themes: installed theme packages and theme APK files that sit
 * uninstalled in StorageConfig.themesDir. Each page fills from its own background scan. A scan
 * starts at most once, the first time its page is selected; the installed scan starts from
 * initPages. Scans add items to the shared lists through runOnUiThread, and the adapters are
 * notified in batches. Thumbnails are loaded on TaskExecutor, kept in a soft-reference cache and
 * matched to grid cells by view tag. Applying a theme starts the launcher with a "theme" extra and
 * shows a dialog, which onThemeApplied closes on a THEME_APPLIED broadcast or after a 2-second
 * timer. Two receivers keep both lists in step with package installs and removals and with theme
 * file deletions and downloads.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.theme.impl.ThemeLoader;
import com.jalvaza.store.theme.impl.ThemeManager;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.cWmb.wvHandler;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * The activity is the click listener for both tab titles and for the apply and delete buttons of
 * installed items, and the item listener of the installed grid. The uninstalled grid uses
 * ItemClickListener and ButtonClickListener instead.
 */
public class LocalThemeManager extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	private RelativeLayout installedPage;
	private RelativeLayout otherPage;
	private TextView installTitle;
	private TextView uninstallTitle;

	private GridView installedGrid;
	private GridView otherGrid;
	private InstalledThemeAdapter installedAdapter;
	private OtherThemeAdapter otherAdapter;

	private LayoutInflater inflater;

	/**
	 * Kept so onDestroy can stop a running scan; each task sets its field back to null when it
	 * finishes.
	 */
	private InstalledScanTask installedScanTask;
	private ApkScanTask apkScanTask;

	/**
	 * Each guard is set once a scan thread starts and is never reset, so each page is scanned at
	 * most once per activity instance.
	 */
	private boolean installedScanStarted = false;
	private boolean otherScanStarted = false;

	/**
	 * Set by ThemeEventReceiver when the applied theme's package is removed for good. The next
	 * onResume then applies the launcher package itself, and onThemeApplied keeps the activity
	 * open for that case.
	 */
	private boolean defaultRequested;

	private PackageEventReceiver packageReceiver;
	private ThemeEventReceiver themeReceiver;

	private ImageView cursor;// 动画图片
	/**
	 * Left margin that centres the cursor image under the first tab; computed in initCursor.
	 */
	private int cursorOffset = 0;// 间隔
	private int currentPage = 0;// 当前页码
	/**
	 * Tab currently highlighted, 0 for installed and 1 for uninstalled; updateTabColors compares
	 * against it to decide whether the cursor must move.
	 */
	private int tabIndex = 0;
	private int cursorWidth;
	private View emptyView;
	/** 页卡总数 */
	private int pageCount = 2;

	private ViewPager viewPager;

	/**
	 * Package name of the applied theme; InstalledThemeAdapter compares each item against it to
	 * mark the one in use.
	 */
	private String currentTheme;

	/**
	 * Non-null only while an apply is pending; onThemeApplied uses this to act once, even though
	 * both the timer and the broadcast call it.
	 */
	private ProgressDialog progressDialog;

	private final int thumbnailSize = 240;

	/**
	 * Soft references let the bitmaps be reclaimed under memory pressure; getView then sees a null
	 * bitmap and starts a new load. Read and written only on the UI thread.
	 */
	private HashMap<ThemeResources, SoftReference<Bitmap>> thumbnailCache = new HashMap<ThemeResources, SoftReference<Bitmap>>();

	/**
	 * Maps a theme to its queued loader so InstalledThemeAdapter can pull the loader out of
	 * TaskExecutor when the cell is rebound to another theme.
	 */
	private HashMap<ThemeResources, ThumbnailLoader> pendingLoads = new HashMap<ThemeResources, ThumbnailLoader>();

	private List<View> pageViews;

	/**
	 * Both lists back the adapters directly; background scans change them only through
	 * addOnUiThread and clearOnUiThread.
	 */
	private ArrayList<ThemeResources> installedThemes = new ArrayList<ThemeResources>(); // 安装的所有主题

	private ArrayList<ThemeResources> otherThemes = new ArrayList<ThemeResources>(); // 其他主题

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.local_theme_manager);

		// initPages calls updateTabColors(0) before initCursor runs. That is harmless because
		// tabIndex is already 0, so no animation is built and the cursor is not touched yet.
		initTitles();
		initPages();
		initCursor();

		registerReceivers();
	}

	@Override
	protected void onDestroy()
	{
		// The installed scan checks this volatile flag between packages and stops early.
		if (installedScanTask != null)
			installedScanTask.cancelled = true;

		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Lists, adapter and cache are nulled after clearing. Runnables still queued from worker
		// threads then return early on their null checks (setThumbnail, notifyInstalledChanged).
		unregisterReceiver(themeReceiver);

		installedThemes.clear();
		installedAdapter.clear();

		thumbnailCache.clear();
		pendingLoads.clear();

		installedThemes = null;
		installedAdapter = null;
		thumbnailCache = null;
		pendingLoads = null;

		// Drops the delayed onThemeApplied and dialog runnables that apply flows post on this
		// grid's handler.
		Handler handler = installedGrid.getHandler();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		installedGrid = null;

		otherThemes.clear();
		otherAdapter.clear();
		otherGrid.getHandler();
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);

		}
		if (apkScanTask != null)
		{
			apkScanTask.cancel();
		}
		unregisterReceiver(packageReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		String ph = SystemUtils.findFirstInstalledPackage(this, StorageConfig.launcherPackages);
		// Set when the applied theme was uninstalled. The launcher's own package name is applied
		// as the theme; because defaultRequested is still true, the dialog shows
		// change_default_theme and onThemeApplied will not finish the activity.
		if (defaultRequested && ph != null)
		{
			showApplyDialog();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(new ComponentName(ph, "com.jalvaza.launcher3d.Launcher"));
			i.putExtra("theme", ph);
			startActivity(i);
			currentTheme = ph;
			// Fallback in case no THEME_APPLIED broadcast arrives; whichever comes first closes
			// the dialog.
			installedGrid.getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onThemeApplied();
				}
			}, 2000);
		}
		// Runs on every resume, so the in-use marker follows a theme changed elsewhere while this
		// activity was paused.
		loadCurrentTheme();
		notifyInstalledChanged();
		super.onResume();
	}

	/**
	 * 
	 * 方法：initTitles<br>
	 * 描述：初始化头部
	 * 
	 * 
	 */
	private void initTitles()
	{
		installTitle = (TextView) findViewById(R.id.tv_install_title);
		uninstallTitle = (TextView) findViewById(R.id.tv_uninstall_title);
		// Both titles go to onClick, which moves the pager one page when the other tab is tapped.
		installTitle.setOnClickListener(this);
		uninstallTitle.setOnClickListener(this);
	}

	// 从桌面的配置文件中读取当前使用的主题
	private void loadCurrentTheme()
	{
		try
		{
			// Reads the launcher's own preferences file straight from its data directory, then
			// mirrors the value into LauncherPrefs.
			String ph = SystemUtils.findFirstInstalledPackage(this, StorageConfig.launcherPackages);
			if (ph != null)
			{
				String packageName = ph;

				File file = new File("/data/data/" + packageName + "/shared_prefs/launcher.settings.prefs.xml");
				String result = "";
				if (file.exists())
				{
					try
					{
						FileInputStream fin = new FileInputStream(file);
						// available() is taken as the whole file length, and a single read fills
						// the buffer.
						int length = fin.available();
						byte[] buffer = new byte[length];
						fin.read(buffer);
						String content = EncodingUtils.getString(buffer, "BIG5");
						fin.close();
						String tempStr = "";

						// Takes the text between the first ">" after "current_theme" and the next
						// "</string>". For example, current_theme">x.y.theme</string> yields
						// x.y.theme.
						int start = content.indexOf("current_theme");
						if (start != -1)
						{
							tempStr = content.substring(start);
							start = tempStr.indexOf(">");
							int end = tempStr.indexOf("</string>");
							tempStr = tempStr.substring(start + 1, end);
							result = tempStr;
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Any read or parse failure leaves result empty, so the value last stored in
				// LauncherPrefs is used instead.
				if (!result.equals(""))
				{
					currentTheme = result;
					LauncherPrefs.setCurrentTheme(this, currentTheme);
				}
				else
				{
					currentTheme = LauncherPrefs.getCurrentTheme(this);
				}
			}
			else
			{
				// With no launcher package installed, the current theme is cleared.
				currentTheme = "";
			}
		}
		catch (Exception e)
		{

		}
	}

	private void initPages()
	{
		loadCurrentTheme();

		inflater = getLayoutInflater();

		// 安装主题的页面：installedPage
		installedPage = (RelativeLayout) inflater.inflate(R.layout.layout_theme_list, null);
		installedGrid = (GridView) installedPage.findViewById(R.id.theme_list_grid);
		installedGrid.setOnItemClickListener(this);

		installedAdapter = new InstalledThemeAdapter(this, installedThemes);
		// With automatic notification off, list changes become visible only through
		// notifyInstalledChanged and notifyOtherChanged. This lets the scans refresh in batches
		// instead of after every add.
		installedAdapter.setNotifyOnChange(false);
		installedGrid.setAdapter(installedAdapter);

		// 未安装主题的页面：otherPage
		otherPage = (RelativeLayout) inflater.inflate(R.layout.layout_theme_list, null);
		otherGrid = (GridView) otherPage.findViewById(R.id.theme_list_grid);
		// Uninstalled items open ThemeNotinsPreviewer with the APK path, unlike installed items,
		// which go to onItemClick.
		otherGrid.setOnItemClickListener(new ItemClickListener());
		// Attached to the grid only once the uninstalled list turns out empty in
		// notifyOtherChanged.
		emptyView = otherPage.findViewById(R.id.new_empty);
		otherAdapter = new OtherThemeAdapter(this, otherThemes);
		otherAdapter.setNotifyOnChange(false);
		otherGrid.setAdapter(otherAdapter);
		// 初始化viewPager
		viewPager = (ViewPager) findViewById(R.id.local_theme_manager_view_pager);
		pageViews = new ArrayList<View>();
		pageViews.add(installedPage);
		pageViews.add(otherPage);
		PageAdapter adapter = new PageAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(currentPage);
		// Only the installed scan starts here; the APK scan waits until page 1 is first selected.
		startInstalledScan();
		updateTabColors(tabIndex);
	}

	// 初始化图片
	private void initCursor()
	{
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.store_page_line);// 取得图片的宽度
		cursorWidth = b.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres the cursor in the first tab. For example, a 720 px screen, 2 pages and a 120 px
		// image give (360 - 120) / 2 = 120.
		cursorOffset = (dm.widthPixels / pageCount - cursorWidth) / 2 + 0;// 计算图片偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursor.setImageMatrix(matrix);// 设置图片初始位置
	}

	private void registerReceivers()
	{
		{
			packageReceiver = new PackageEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(packageReceiver, filter);

			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("con.jalvaza.launcher.action.DELETE_THEME");
			filter2.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME");
			registerReceiver(packageReceiver, filter2);
		}

		// Add and remove events reach both receivers. PackageEventReceiver updates the uninstalled
		// list and this one the installed list, so an install moves a theme from one page to the
		// other.
		themeReceiver = new ThemeEventReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Because this filter has a package data scheme, a THEME_APPLIED broadcast matches only if
		// it carries package: data; onReceive reads that data for every action.
		filter.addAction("com.jalvaza.launcher.action.THEME_APPLIED");
		filter.addDataScheme("package");
		registerReceiver(themeReceiver, filter);

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.item_theme_apply)
		{
			// The tag holds the theme's package name, set in InstalledThemeAdapter.
			String packageName = (String) v.getTag();
			String ph = SystemUtils.findFirstInstalledPackage(this, StorageConfig.launcherPackages);
			if (ph != null)
			{
				showApplyDialog();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setComponent(new ComponentName(ph, "com.jalvaza.launcher3d.Launcher"));
				i.putExtra("theme", packageName);
				startActivity(i);
				// Saved at once rather than on confirmation, so the grid marks this theme as in
				// use on the next refresh.
				LauncherPrefs.setCurrentTheme(this, packageName);
				installedGrid.getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onThemeApplied();
					}
				}, 2000);
			}
			else
			{
				// Without any launcher package, the theme package itself is opened instead.
				SystemUtils.launchApp(this, packageName);
			}
		}
		else if (id == R.id.item_theme_delete)
		{
			// Despite the variable name, this tag also holds a package name
			// (InstalledThemeAdapter), which is handed to uninstallPackage.
			String path = (String) v.getTag();
			ThemeManager.getInstance(this).uninstallPackage(path);
		}

		/** 安装 **/
		else if (id == R.id.tv_install_title)
		{
			// Taps on the tab that is already selected do nothing; only the other tab moves the
			// pager by one page.
			switch (tabIndex)
			{
			case 1:
				viewPager.setCurrentItem(currentPage - 1);
				break;
			}
		}
		/** 本地 **/
		else if (id == R.id.tv_uninstall_title)
		{
			switch (tabIndex)
			{
			case 0:
				viewPager.setCurrentItem(currentPage + 1);
				break;
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		// Only the current_theme key matters; the value is re-read and the installed grid redrawn
		// so the in-use marker moves.
		if (key.equals("current_theme"))
		{
			currentTheme = LauncherPrefs.getCurrentTheme(this);
			notifyInstalledChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String packName = ((ThemeResources) parent.getItemAtPosition(position)).getPackageName();

		// The current theme goes along so the previewer can tell whether this package is the one
		// in use.
		Intent intent = new Intent(LocalThemeManager.this, ThemeInsPreviewer.class);
		intent.putExtra("packname", packName);
		intent.putExtra("ThemeUsing", currentTheme);
		startActivity(intent);
	}

	private void onThemeApplied()
	{
		// The first caller (2-second timer or THEME_APPLIED broadcast) finds the dialog, shows the
		// toast and finishes. A later caller finds null and only clears defaultRequested.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;

			Toast.makeText(this, R.string.theme_use_finish, Toast.LENGTH_SHORT).show();

			// Clears the other pending timer and the 3-second cancelable runnable so they do not
			// fire after this.
			installedGrid.getHandler().removeCallbacksAndMessages(null);
			if (!defaultRequested)
				finish();
		}
		defaultRequested = false;
	}

	private void showApplyDialog()
	{
		// Built on getParent(), the activity that embeds this one; the delete confirmation in
		// ButtonClickListener does the same.
		ProgressDialog pd = new ProgressDialog(getParent());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle(R.string.theme_prompt);
		if (defaultRequested)
			pd.setMessage(getString(R.string.change_default_theme));
		else
			pd.setMessage(getString(R.string.using_theme));
		// Back cannot close the dialog at first; a runnable makes it cancelable after 3 seconds if
		// it is still showing.
		pd.setCancelable(false);
		pd.show();
		progressDialog = pd;
		Handler handler = installedGrid.getHandler();
		if (handler != null)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (progressDialog != null)
						progressDialog.setCancelable(true);
				}
			}, 3000);
		}
	}

	private void removeOtherTheme(String packageName)
	{
		// A null name, or a name not in the list, leaves the list and the grid untouched.
		if (packageName == null)
			return;

		ArrayList<ThemeResources> themes = otherThemes;

		ThemeResources packs = null;
		for (ThemeResources theme : themes)
		{
			if (theme.getPackageName().equals(packageName))
			{
				packs = theme;
				break;
			}
		}

		if (packs != null)
		{

			themes.remove(packs);
			notifyOtherChanged();
		}

	}

	private void addInstalledTheme(String packageName)
	{
		if (packageName != null)
		{
			ThemeResources resources = ThemeLoader.loadTheme(this, packageName);

			// Inserts at index 1 so the entry at index 0 stays first; the scan puts the launcher's
			// own theme there when it is installed. For example, [launcher, A] plus B becomes
			// [launcher, B, A]; an empty list takes B at 0.
			if (installedThemes.size() > 0)
				installedThemes.add(1, resources);

			else
				installedThemes.add(0, resources);

			notifyInstalledChanged();
		}
	}

	private void removeInstalledTheme(String packageName)
	{
		// Removes only the first entry with a matching package name, then redraws.
		if (packageName != null)
		{
			ArrayList<ThemeResources> themes = installedThemes;

			ThemeResources packs = null;
			for (ThemeResources theme : themes)
			{
				if (theme.getPackageName().equals(packageName))
				{
					packs = theme;
					break;
				}
			}

			if (packs != null)
			{
				themes.remove(packs);
				notifyInstalledChanged();

			}
		}
	}

	public void notifyInstalledChanged()
	{
		// Safe to call from scan threads because the refresh is posted to the UI thread. The null
		// check covers calls that arrive after onDestroy has nulled the adapter.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (installedAdapter != null)
					installedAdapter.notifyDataSetChanged();
			}
		});
	}

	// 更新Tab颜色并移动游标
	private void updateTabColors(int index)
	{
		TranslateAnimation animation = null;
		// Distance from the first tab's resting spot to the second's: 2 * offset + width, which is
		// one tab width. With the 720 px example, 2 * 120 + 120 = 360.
		int currentPosition = cursorOffset * 2 + cursorWidth;
		if (index == 0)
		{
			installTitle.setTextColor(Color.parseColor("#ffffff"));
			uninstallTitle.setTextColor(Color.parseColor("#50c4d3"));
			// The cursor moves only when the tab really changes; setFillAfter keeps it at the end
			// point between moves.
			if (tabIndex == 1)
			{
				animation = new TranslateAnimation(currentPosition, 0, 0, 0);
			}
		}
		else if (index == 1)
		{
			installTitle.setTextColor(Color.parseColor("#50c4d3"));
			uninstallTitle.setTextColor(Color.parseColor("#ffffff"));
			if (tabIndex == 0)
			{
				animation = new TranslateAnimation(0, currentPosition, 0, 0);
			}
		}
		tabIndex = index;
		// 执行动画
		if (animation != null)
		{
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	public void notifyOtherChanged()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				otherAdapter.notifyDataSetChanged();
				// Once set, the empty view is shown or hidden by the AdapterView itself as the
				// adapter fills or empties.
				if (otherAdapter.isEmpty())
					otherGrid.setEmptyView(emptyView);
			}
		});
	}

	// 在UI线程中修改列表，保证与适配器的访问一致
	private void clearOnUiThread(final List<ThemeResources> list)
	{
		// Posting from the scan thread keeps list changes in order with the adapter's reads on the
		// UI thread; the grid still shows them only after a notify call.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (list != null)
					list.clear();
			}
		});
	}

	private void addOnUiThread(final List<ThemeResources> list, final ThemeResources theme)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (list != null)
					list.add(theme);
			}
		});
	}

	private void startInstalledScan()
	{
		// Runs the scan on a plain new thread, not on TaskExecutor, and only the first time.
		if (!installedScanStarted)
		{
			installedScanTask = new InstalledScanTask(this);
			new Thread(installedScanTask).start();
			installedScanStarted = true;
		}
	}

	private void startOtherScan()
	{
		if (!otherScanStarted)
		{
			apkScanTask = new ApkScanTask(this);
			new Thread(apkScanTask).start();
			otherScanStarted = true;
		}
	}

	private class ApkScanTask implements Runnable
	{
		// 为 false 时停止扫描
		private boolean cancelled;

		final WeakReference<Context> contextRef;

		public ApkScanTask(Context context)
		{
			contextRef = new WeakReference<Context>(context);
		}

		public void cancel()
		{
			cancelled = false;
		}

		@Override
		public void run()
		{
			// The flag is set true at start, and the per-APK check stops the loop once it turns
			// false.
			cancelled = true;

			Context context = contextRef.get();

			if (context == null)
				return;

			// Clears the list before scanning. The clear is posted ahead of every add from this
			// thread, so it runs first on the UI thread.
			clearOnUiThread(otherThemes);

			PackageManager pm = context.getPackageManager();

			Intent jalvaza = new Intent("com.jalvaza.launcher.ACTION_THEME");
			Intent jalvaza3 = new Intent("com.jalvaza.launcher3.ACTION_THEME");
			// Both theme actions are merged into one list of installed theme activities, used
			// below to skip APKs whose package is already installed.
			List jalvazaList = pm.queryIntentActivities(jalvaza, PackageManager.MATCH_DEFAULT_ONLY);
			List<ResolveInfo> jalvaza3List = pm.queryIntentActivities(jalvaza3, PackageManager.MATCH_DEFAULT_ONLY);
			if (jalvaza3List != null && jalvaza3List.size() > 0)
			{
				jalvazaList.addAll(jalvaza3List);
			}

			List<String> apks = listApks(StorageConfig.themesDir, "apk");
			if (apks != null)
			{
				try
				{
					int count = 0;
					for (String apk : apks)
					{
						if (!cancelled)
							break;
						// Files that cannot be parsed as a package archive are skipped.
						PackageInfo packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
						if (packageInfo == null)
							continue;
						boolean flag = true;
						for (Iterator iterator = jalvazaList.iterator(); iterator.hasNext();)
						{
							ResolveInfo info = (ResolveInfo) iterator.next();
							if (info.activityInfo.packageName.equals(packageInfo.packageName))
							{
								flag = false;
								break;
							}
						}
						if (flag)
						{

							ThemeResources resources = ThemeLoader.loadThemeFromFile(LocalThemeManager.this, packageInfo.packageName, apk);

							if (resources != null)
							{
								addOnUiThread(otherThemes, resources);
								// Refreshes on every 8th theme added: count goes 0 to 7 over the
								// first seven adds, the 8th sees 7 > 6, notifies and resets to 0.
								if (count > 6)
								{
									notifyOtherChanged();
									count = 0;
								}
								else
								{
									count++;
								}
							}
						}

					}
				}
				catch (Exception localException)
				{
					localException.printStackTrace();
				}
			}
			notifyOtherChanged();
			// otherScanStarted stays true, so the page is not rescanned; later changes come from
			// PackageEventReceiver.
			apkScanTask = null;
		}

		private List<String> listApks(String directory, String suffix)
		{
			// listFiles gives null when the directory is missing or unreadable; that case and an
			// empty directory both give null, which run treats as no APKs.
			File[] files = new File(directory).listFiles();
			if (files == null || files.length == 0)
			{
				return null;
			}

			List<String> apks = new ArrayList<String>();
			for (int i = 0; i < files.length; i++)
			{
				// The suffix passed in is "apk" without a dot, so any file name ending in those
				// letters is listed; full paths are returned.
				if (files[i].isFile() && files[i].getName().endsWith(suffix))
				{
					apks.add(files[i].getPath());
				}
			}
			return apks;
		}
	}

	/**
	 * Returns the file name, not the full path, of the first APK in StorageConfig.themesDir whose
	 * archive package matches, or null if none. Paths are built as themesDir + name, so themesDir
	 * must end with a separator.
	 */
	public static String findThemeApk(PackageManager pm, String packageName)
	{
		String name = null;
		File file = new File(StorageConfig.themesDir);
		File[] apkList = file.listFiles();
		if (apkList != null && apkList.length != 0)
		{
			List<String> apks = new ArrayList<String>();
			for (File fileItem : apkList)
			{
				if (fileItem.isFile() && fileItem.getName().endsWith(".apk"))
					apks.add(fileItem.getName());
			}
			for (String apk : apks)
			{
				PackageInfo info = pm.getPackageArchiveInfo(StorageConfig.themesDir + apk, PackageManager.GET_ACTIVITIES);
				if (info != null && info.packageName.equals(packageName))
				{
					name = apk;
					break;
				}
			}
		}
		return name;
	}

	private void addDownloadedTheme(String packageName, String apkName)
	{
		ThemeResources resources = ThemeLoader.loadThemeFromFile(this, packageName, StorageConfig.themesDir + apkName);

		if (resources != null)
		{
			// Called from the receivers on the main thread, so it changes the list directly and
			// puts the newest theme first.
			otherThemes.add(0, resources);
			notifyOtherChanged();
		}
	}

	private void setThumbnail(final GridView grid, final ThemeResources theme, final Bitmap bitmap)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Returns early after onDestroy has nulled the cache.
				if (grid == null || thumbnailCache == null)
					return;
				// getView tags each cell with its ThemeResources. If the cell has since been
				// rebound to another theme, nothing is found and the bitmap is neither shown nor
				// cached.
				View view = grid.findViewWithTag(theme);
				if (view == null)
					return;
				ImageView cover = (ImageView) view.findViewById(R.id.item_theme_cover);
				cover.setImageBitmap(bitmap);
				thumbnailCache.remove(theme);
				thumbnailCache.put(theme, new SoftReference<Bitmap>(bitmap));
			}
		});
	}

	/**
	 * Stored under the TAG_VIEWHOLDER key so the plain view tag stays free for the ThemeResources
	 * the cell shows.
	 */
	private static class ViewHolder
	{
		ImageView cover;
		TextView nameText;
		Button applyButton;
		Button deleteButton;
		/**
		 * Only InstalledThemeAdapter fills this field.
		 */
		View usingBadge;
	}

	private class ThumbnailLoader implements Runnable
	{
		private GridView view;
		private ThemeResources theme;

		public ThumbnailLoader(GridView view, ThemeResources theme)
		{
			this.view = view;
			this.theme = theme;
		}

		@Override
		public void run()
		{
			// Runs on a TaskExecutor thread; the bitmap is handed to setThumbnail, which places it
			// on the UI thread.
			Bitmap bitmap = theme.getPreviewBitmap(thumbnailSize);
			setThumbnail(view, theme, bitmap);
			// Drops the theme reference once done, so a loader kept in pendingLoads no longer
			// holds the theme.
			theme = null;
		}
	}

	private class OtherThemeAdapter extends ArrayAdapter<ThemeResources>
	{
		private LayoutInflater inflater;

		public OtherThemeAdapter(Context context, List<ThemeResources> objects)
		{
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder holder;
			if (view == null)
			{
				view = inflater.inflate(R.layout.item_theme, null);

				holder = new ViewHolder();
				holder.cover = (ImageView) view.findViewById(R.id.item_theme_cover);

				holder.nameText = (TextView) view.findViewById(R.id.item_theme_name);
				holder.applyButton = (Button) view.findViewById(R.id.item_theme_apply);
				holder.deleteButton = (Button) view.findViewById(R.id.item_theme_delete);

				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
			}

			// Themes are compared by identity. A cell rebound to the same theme keeps its current
			// image and starts no new load.
			ThemeResources oldTheme = (ThemeResources) view.getTag();
			ThemeResources theme = getItem(position);
			view.setTag(theme);

			if (oldTheme != theme)
			{
				if (oldTheme != null)
				{
					ThumbnailLoader task = pendingLoads.get(oldTheme);
					if (task != null)
					{
						pendingLoads.remove(oldTheme);
					}
				}

				Bitmap bitmap = null;
				SoftReference<Bitmap> cache = thumbnailCache.get(theme);
				if (cache != null)
				{
					bitmap = cache.get();
				}
				// With no cached bitmap, or one already reclaimed, a placeholder shows until
				// ThumbnailLoader replaces it through setThumbnail.
				if (bitmap == null)
				{
					ThumbnailLoader task = new ThumbnailLoader(otherGrid, theme);

					TaskExecutor.getInstance().execute(task);

					holder.cover.setImageResource(R.drawable.theme_loading);
					holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else
				{
					holder.cover.setImageBitmap(bitmap);
				}
			}

			holder.nameText.setText(theme.getAppName());
			// For uninstalled items, both buttons carry the APK path, and ButtonClickListener uses
			// it to install or delete the file.
			holder.applyButton.setText(R.string.install);
			holder.applyButton.setTag(theme.getPath());
			holder.applyButton.setOnClickListener(new ButtonClickListener());

			holder.deleteButton.setText(R.string.delete);
			holder.deleteButton.setTag(theme.getPath());
			holder.deleteButton.setOnClickListener(new ButtonClickListener());

			return view;
		}
	}

	private class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			final int id = v.getId();
			if (id == R.id.item_theme_apply)
			{
				// Hands the APK path to ThemeManager for installation; no list change happens
				// here, the install broadcast moves the item later.
				String path = (String) v.getTag();
				ThemeManager.getInstance(LocalThemeManager.this).installApk(path);
			}
			else if (id == R.id.item_theme_delete)
			{
				new AlertDialog.Builder(getParent()).setTitle("提示").setMessage(R.string.ensure_delete_theme).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The path is read from the button when the user confirms. The file is
						// deleted and the item removed only after that confirmation.
						String path = (String) v.getTag();
						if (path != null)
						{
							deleteThemeFile(path);
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();

			}
		}
	}

	private class InstalledThemeAdapter extends ArrayAdapter<ThemeResources>
	{
		private LayoutInflater inflater;

		public InstalledThemeAdapter(Context context, java.util.List<ThemeResources> themes)
		{
			super(context, 0, themes);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_theme, null);

				holder = new ViewHolder();

				holder.cover = (ImageView) convertView.findViewById(R.id.item_theme_cover);

				holder.nameText = (TextView) convertView.findViewById(R.id.item_theme_name);
				holder.applyButton = (Button) convertView.findViewById(R.id.item_theme_apply);
				holder.deleteButton = (Button) convertView.findViewById(R.id.item_theme_delete);
				holder.usingBadge = convertView.findViewById(R.id.item_theme_using);

				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			}

			ThemeResources oldTheme = (ThemeResources) convertView.getTag();
			ThemeResources theme = getItem(position);
			convertView.setTag(theme);

			if (oldTheme != theme)
			{
				// When a recycled cell switches themes, the old theme's queued loader is taken out
				// of TaskExecutor, so it does not load a bitmap for a cell that no longer shows
				// it.
				if (oldTheme != null)
				{
					ThumbnailLoader loader = pendingLoads.get(oldTheme);
					if (loader != null)
					{
						pendingLoads.remove(oldTheme);
						TaskExecutor.getInstance().remove(loader);
					}
				}
				Bitmap bitmap = null;
				SoftReference<Bitmap> cache = thumbnailCache.get(theme);
				if (cache != null)
				{
					bitmap = cache.get();
				}

				if (bitmap == null)
				{
					ThumbnailLoader loader = new ThumbnailLoader(installedGrid, theme);
					TaskExecutor.getInstance().execute(loader);
					// Recorded so the cancellation above can find this loader if the cell is
					// rebound before it runs.
					pendingLoads.put(theme, loader);

					holder.cover.setImageResource(R.drawable.theme_loading);
					holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else
				{
					holder.cover.setImageBitmap(bitmap);
				}
			}

			holder.nameText.setText(theme.getAppName());
			holder.applyButton.setTag(theme.getPackageName());
			holder.applyButton.setOnClickListener(LocalThemeManager.this);

			// The applied theme gets a disabled apply button, the theme_used label and the visible
			// badge. Every other item is reset, because recycled cells may still carry the in-use
			// state.
			if (theme.getPackageName().equals(currentTheme))
			{
				holder.applyButton.setTextColor(Color.parseColor("#787878"));
				holder.applyButton.setEnabled(false);
				holder.applyButton.setText(R.string.theme_used);
				holder.usingBadge.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.applyButton.setText(R.string.use_theme);
				holder.applyButton.setEnabled(true);
				holder.applyButton.setTextColor(Color.parseColor("#416f9a"));
				holder.usingBadge.setVisibility(View.GONE);
			}

			holder.deleteButton.setTag(theme.getPackageName());
			holder.deleteButton.setOnClickListener(LocalThemeManager.this);
			// Launcher packages cannot be deleted from here; their delete button is disabled.
			if (Arrays.asList(StorageConfig.launcherPackages).contains(theme.getPackageName()))
			{
				holder.deleteButton.setEnabled(false);
				holder.deleteButton.setTextColor(Color.parseColor("#787878"));
			}
			else
			{
				holder.deleteButton.setEnabled(true);
				holder.deleteButton.setTextColor(Color.parseColor("#416f9a"));
			}
			return convertView;
		}
	}

	private class InstalledScanTask implements Runnable
	{
		volatile boolean cancelled;

		final WeakReference<Context> contextRef;

		public InstalledScanTask(Context context)
		{
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void run()
		{
			Context context = contextRef.get();

			if (context == null)
				return;

			// The clear is posted before any add from this thread, so old entries are gone before
			// new ones appear.
			clearOnUiThread(installedThemes);

			PackageManager pm = context.getPackageManager();

			Intent jalvaza = new Intent("com.jalvaza.launcher.ACTION_THEME");
			Intent jalvaza3 = new Intent("com.jalvaza.launcher3.ACTION_THEME");
			List jalvazaList = pm.queryIntentActivities(jalvaza, PackageManager.MATCH_DEFAULT_ONLY);
			List<ResolveInfo> jalvaza3List = pm.queryIntentActivities(jalvaza3, PackageManager.MATCH_DEFAULT_ONLY);
			if (jalvaza3List != null && jalvaza3List.size() > 0)
			{
				jalvazaList.addAll(jalvaza3List);
			}

			List<ThemeResources> themes = installedThemes;

			if (!cancelled)
			{
				// Launcher packages are added first so they lead the list; addInstalledTheme
				// relies on that to keep index 0.
				for (int i = 0; i < StorageConfig.launcherPackages.length; i++)
				{
					if (SystemUtils.isPackageAvailable(context, StorageConfig.launcherPackages[i]))
					{
						ThemeResources resources = ThemeLoader.loadTheme(context, StorageConfig.launcherPackages[i]);
						addOnUiThread(themes, resources);
					}
				}

				int count = 0;
				for (Iterator localIterator = jalvazaList.iterator(); localIterator.hasNext();)
				{
					ResolveInfo localResolveInfo = (ResolveInfo) localIterator.next();
					// 桌面自身的主题已在上面加入
					if (Arrays.asList(StorageConfig.launcherPackages).contains(localResolveInfo.activityInfo.packageName))
						continue;
					if (cancelled)
						break;
					ThemeResources res = ThemeLoader.loadTheme(context, localResolveInfo.activityInfo.packageName);
					if (res != null)
					{
						addOnUiThread(themes, res);
						count++;
						// Refreshes after every 6 added themes, then once more after the loop for
						// the rest.
						if (count >= 6)
						{
							notifyInstalledChanged();
							count = 0;
						}
					}
				}
				notifyInstalledChanged();
				// When cancelled before the loops, nothing is added or notified and the field
				// stays set.
				installedScanTask = null;
			}
		}
	}

	public void deleteThemeFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			// The list and the broadcast change only if the file was really deleted.
			boolean flag = file.delete();
			if (flag)
			{
				removeDeletedTheme(path);
			}
		}
	}

	private void removeDeletedTheme(String path)
	{
		if (path == null)
			return;

		ArrayList<ThemeResources> themes = otherThemes;

		ThemeResources packs = null;
		for (ThemeResources theme : themes)
		{
			if (theme.getPath() != null && theme.getPath().equals(path))
			{
				packs = theme;
				break;
			}
		}
		if (packs != null)
		{
			themes.remove(packs);
			notifyOtherChanged();
		}

		// The broadcast also reaches this activity's PackageEventReceiver. It calls
		// removeOtherTheme again, which does nothing now, and drops the package from
		// LocalResourceCache.
		Intent intent = new Intent("con.jalvaza.launcher.action.DELETE_THEME");
		intent.putExtra("package_name", packs.getPackageName());
		sendBroadcast(intent);

	}

	private class PackageEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action))
			{
				// The data string has the form "package:a.b"; cutting the prefix leaves a.b.
				String packageName = intent.getDataString().substring("package:".length());

				// A package that was just installed no longer belongs on the uninstalled page.
				removeOtherTheme(packageName);
			}

			else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
			{
				String packageName = intent.getDataString().substring("package:".length());
				PackageManager pm = context.getPackageManager();
				// When a package is removed but its APK is still in themesDir, the theme goes back
				// onto the uninstalled page.
				String apkName = findThemeApk(pm, packageName);
				if (apkName != null)
				{
					addDownloadedTheme(packageName, apkName);
				}
			}

			else if ("con.jalvaza.launcher.action.DELETE_THEME".equals(action))
			{
				String packageName = intent.getStringExtra("package_name");

				removeOtherTheme(packageName);
				if (LocalResourceCache.apkFileNames.containsKey(packageName))
				{
					LocalResourceCache.apkFileNames.remove(packageName);
				}
			}

			else if ("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME".equals(action))
			{
				String packageName = intent.getStringExtra("package_name");
				PackageManager pm = context.getPackageManager();
				String apkName = findThemeApk(pm, packageName);
				if (apkName != null)
				{
					addDownloadedTheme(packageName, apkName);
				}
			}
		}
	}

	private class ThemeEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String packageName = intent.getDataString().substring("package:".length());
			if (Intent.ACTION_PACKAGE_ADDED.equals(action))
			{
				// Only packages that ThemeLoader accepts as themes are added to the installed
				// page.
				if (ThemeLoader.isThemeSupported(LocalThemeManager.this, packageName))
				{
					addInstalledTheme(packageName);

				}
			}
			else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
			{
				// An update also sends a removal, with EXTRA_REPLACING true; only a real uninstall
				// of the applied theme asks for the launcher's own theme on the next resume.
				if (packageName.equals(currentTheme) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				{
					defaultRequested = true;

				}
				removeInstalledTheme(packageName);
			}
			else if ("com.jalvaza.launcher.action.THEME_APPLIED".equals(action))
			{
				// One of the two ways the apply dialog gets closed; the 2-second timer is the
				// other.
				onThemeApplied();
			}
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			String packName = ((ThemeResources) parent.getItemAtPosition(position)).getPackageName();
			String path = ((ThemeResources) parent.getItemAtPosition(position)).getPath();
			Intent intent = new Intent(LocalThemeManager.this, ThemeNotinsPreviewer.class);
			intent.putExtra("package_name", packName);
			intent.putExtra("apkPath", path);
			intent.putExtra("type", ThemeNotinsPreviewer.TYPE_THEME);
			startActivity(intent);
		}
	}

	public class PageAdapter extends PagerAdapter
	{
		public List<View> pageViews;

		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as its key, so identity is enough here.
			return arg0 == arg1;
		}

		public PageAdapter(List<View> pageViews)
		{
			this.pageViews = pageViews;
		}

		public int getCount()
		{
			return pageViews.size();
		}

		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		public void finishUpdate(View arg0)
		{
		}

		public Object instantiateItem(View arg0, int arg1)
		{
			System.out.println("position befor :" + arg1);
			// getCount equals the list size, so positions are already in range and the modulo
			// leaves them unchanged.
			int position = arg1 % pageViews.size();
			System.out.println("position  last :" + position);
			try
			{
				((ViewPager) arg0).addView(pageViews.get(position), 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return pageViews.get(position);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		public Parcelable saveState()
		{

			// No state is saved, so the pager starts from setCurrentItem in initPages each time.
			return null;
		}

		public void startUpdate(View arg0)
		{
		}

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			// ViewPager.SCROLL_STATE_DRAGGING  
			// ViewPager.SCROLL_STATE_SETTLING  
			// ViewPager.SCROLL_STATE_IDLE
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int currentPage)
		{
			// Stored for onClick, which moves the pager relative to this page when a tab title is
			// tapped.
			LocalThemeManager.this.currentPage = currentPage;

			// Selecting a page highlights its tab and starts that page's scan if it has never run.
			switch (currentPage % pageCount)
			{
			case 0:
				updateTabColors(0);
				startInstalledScan();
				break;
			case 1:
				updateTabColors(1);
				startOtherScan();
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		wvHandler.d(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
