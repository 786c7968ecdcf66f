/*
 * Shows a grid of locally available themes, both installed theme packages and theme archives kept
 * in a themes directory, and opens a preview screen when one is tapped. A background scan asks the
 * package manager for activities that answer two theme actions. It loads the configured launcher
 * packages and each match, then reads the archives in the themes directory. Each result is posted
 * to the main-thread handler, so the shared themes list behind the adapter changes only there
 * while scanning. A broadcast receiver updates the list as packages are installed or removed and
 * as theme files are deleted or downloaded. onResume rereads the current theme from a launcher's
 * preferences file and, if that theme's package was uninstalled, starts the launcher activity
 * under a timed progress dialog.
 */
package com.jalvaza.store.context.localmanager.livewallpaper;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.ThemeInsPreviewer;
import com.jalvaza.store.context.ThemeNotinsPreviewer;
import com.jalvaza.store.context.localmanager.adapter.ThemeListAdapter;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.theme.impl.ThemeLoader;
import com.jalvaza.store.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class LocalThemeFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View emptyView;
    public GridView gridView;
    /**
     * Package name of the theme the launcher reports as current, or "" when none is found; it is
     * passed to the installed-theme previewer and compared against uninstalled packages.
     */
    public String currentTheme;
    private RelativeLayout rootLayout;
    private ThemeListAdapter adapter;
    /**
     * Registered in onActivityCreated under two filters and unregistered once in onDestroy, which
     * removes both registrations of this receiver.
     */
    private ThemeReceiver themeReceiver;
    private ThemeScanTask scanTask;
    private ProgressDialog progressDialog;
    private View marketButton;
    /**
     * Keeps the fragment to one scan thread, even though onCreateView runs again whenever the
     * cached view is reattached.
     */
    private boolean scanStarted = false;
    /**
     * Created during construction and bound to that thread's looper; the scan thread and
     * refreshAdapter post through it, so list changes and adapter notifications run there in
     * posting order.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter reads this list directly, so changes show only after notifyDataSetChanged runs.
     */
    private ArrayList<ThemeResources> themes = new ArrayList<ThemeResources>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached; the first call also reads the current theme and
        // starts the scan, and later calls reuse the same grid and list.
        if (rootLayout == null) {

            rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_theme_list, container,
                    false);
            emptyView = rootLayout.findViewById(R.id.new_empty);
            marketButton = rootLayout.findViewById(R.id.goto_market);
            marketButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Switches the host activity to its tab at index 1.
                    ShowWallpaperFragmentActivty.getInstance().selectTab(1);
                }
            });
            gridView = (GridView) rootLayout.findViewById(R.id.theme_list_grid);
            // A ColorDrawable with color 0 is fully transparent, so tapped cells get no visible
            // highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(this);
            adapter = new ThemeListAdapter(getActivity(), themes, this);
            gridView.setAdapter(adapter);
            ((TextView) emptyView.findViewById(R.id.new_empty_tv)).setText(R.string.local_not_theme);
            // The grid shows this view by itself while the adapter has no items, for example
            // before the first scan results are posted.
            gridView.setEmptyView(emptyView);

            loadCurrentTheme();
            startScan();
        } else {
            // A view can have only one parent, so the cached layout is detached from the old
            // container before it is returned for the new one.
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);

            }
            refreshAdapter();
        }

        return rootLayout;

    }

    /**
     * 将当前主题下的gridView滑动到最上面
     */
    public void scrollToTop() {

        // The grid is null until the view has been created once, so the call does nothing before
        // then.
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration needs the activity, and it is paired with the unregister call in onDestroy.
        registerReceivers();
    }

    @Override
    public void onResume() {
        // First launcher package from the configured list that is installed, or null when none is.
        String appTheme = SystemUtils.findFirstInstalledPackage(getActivity(),
                StorageConfig.launcherPackages);
        // changeDefault is set by the receiver when the package of the current theme is
        // uninstalled, and it is still true when the user returns to this screen.
        if (changeDefault && appTheme != null) {
            showProgressDialog();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName(appTheme, "com.jalvaza.launcher3d.Launcher"));
            intent.putExtra("theme", appTheme);
            startActivity(intent);
            // Cleared so no theme is passed as the one in use until loadCurrentTheme reads it
            // again.
            currentTheme = "";
            // After 2 s onThemeUseFinished closes the dialog; because changeDefault is still true
            // at that point, it leaves the activity running.
            gridView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onThemeUseFinished();
                }
            }, 2000);
        }
        // Reread on every resume, since a theme may have been applied from another screen
        // meanwhile.
        loadCurrentTheme();
        refreshAdapter();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(themeReceiver);
        themes.clear();
        super.onDestroy();

    }

    private void startScan() {
        if (!scanStarted) {
            scanTask = new ThemeScanTask(getActivity());
            new Thread(scanTask).start();
            scanStarted = true;
        }

    }

    private void registerReceivers() {
        themeReceiver = new ThemeReceiver();
        // Package events carry a "package:" URI, so this filter needs that data scheme. The custom
        // actions below carry the package name as an extra and have no data, so they need a second
        // filter without a scheme.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter2.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter2.addAction("com.jalvaza.launcher.action.THEME_APPLIED");
        filter2.addDataScheme("package");
        getActivity().registerReceiver(themeReceiver, filter2);

        IntentFilter filter = new IntentFilter();
        filter.addAction("con.jalvaza.launcher.action.DELETE_THEME");
        filter.addAction("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME");
        getActivity().registerReceiver(themeReceiver, filter);

    }

    private class ThemeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pkName = null;
            if (intent.getDataString() != null) {
                // The data string has the form "package:<name>"; skipping the 7 letters of
                // "package" plus the colon turns "package:pkg.a" into "pkg.a".
                pkName = intent.getDataString().substring(
                        "package".length() + 1, intent.getDataString().length());
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // After an install, the archive entry for the same package is replaced by an entry
                // for the installed package.
                if (ThemeLoader.isThemeSupported(context, pkName)) {
                    removeApkTheme(pkName);
                    addInstalledTheme(pkName);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Reached only for a real uninstall; updates set EXTRA_REPLACING and are ignored
                // so the entry is not dropped.
                if (pkName.equals(currentTheme)) {
                    // Picked up by onResume, which then starts the launcher to change the default
                    // theme.
                    changeDefault = true;
                }
                removeInstalledTheme(pkName);

                // The cache maps a package name to its archive file name; if the archive is still
                // known, the theme comes back as an uninstalled entry.
                String apkPath = LocalResourceCache.apkFileNames.get(pkName);

                if (apkPath != null) {
                    addTheme(pkName, apkPath);
                }
            }
            else if ("con.jalvaza.launcher.action.DELETE_THEME".equals(action)) {
                // Also sent by deleteThemeByPath. It drops the archive entry and forgets the
                // cached file name, so a later uninstall of the same package does not re-add it.
                String pkName1 = intent.getStringExtra("package_name");
                removeApkTheme(pkName1);
                if (LocalResourceCache.apkFileNames.containsKey(pkName1))
                    LocalResourceCache.apkFileNames.remove(pkName1);
            } else if ("con.jalvaza.launcher.action.DOWNLOAD_SUCCESS_THEME".equals(action)) {
                String pkName2 = intent.getStringExtra("package_name");
                // A finished download is listed only if its file name was recorded in the cache.
                String apkPath2 = LocalResourceCache.apkFileNames.get(pkName2);
                if (apkPath2 != null) {
                    addTheme(pkName2, apkPath2);
                }
            }
        }
    }

    private class ThemeScanTask implements Runnable {

        /**
         * A weak reference keeps the thread from holding the activity alive; run returns at once
         * if it has already been collected.
         */
        final WeakReference<Context> contextRef;
        /**
         * Checked between scan stages and inside the loops; once true, no further items are added.
         */
        volatile boolean cancelled;

        public ThemeScanTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null)
                return;
            // Posted rather than done here, so the clear runs on the handler's thread ahead of
            // every add posted later in this scan.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    themes.clear();
                }
            });
            PackageManager pm = context.getPackageManager();
            // Batch size: the adapter is refreshed after each group of this many installed themes,
            // instead of after every single item.
            int count = 6;

            Intent queryIntent = new Intent("com.jalvaza.launcher.ACTION_THEME");
            Intent queryIntent2 = new Intent("com.jalvaza.launcher3.ACTION_THEME");
            List<ResolveInfo> theme = pm.queryIntentActivities(queryIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> theme2 = pm.queryIntentActivities(queryIntent2,
                    PackageManager.MATCH_DEFAULT_ONLY);

            // Results of both theme actions are merged into one list, which is also used below to
            // skip archives of installed packages.
            if (theme2 != null && theme2.size() > 0)
                theme.addAll(theme2);

            if (cancelled) {
                return;

            }

            // 添加package主题
            for (int i = 0; i < StorageConfig.launcherPackages.length; i++) {
                // Configured launcher packages are loaded first, so they head the list.
                if (SystemUtils.isPackageAvailable(context, StorageConfig.launcherPackages[i])) {
                    ThemeResources item = ThemeLoader.loadTheme(context,
                            StorageConfig.launcherPackages[i]);
                    addOnUiThread(item);
                }
            }

            // 加载添加packagemark
            int mark = 0;
            for (ResolveInfo element : theme) {
                // Launcher packages were already added by the loop above.
                if (Arrays.asList(StorageConfig.launcherPackages).contains(element.activityInfo.packageName))
                    continue;
                if (cancelled)
                    break;
                ThemeResources item = ThemeLoader.loadTheme(context,
                        element.activityInfo.packageName);
                // Packages whose theme fails to load are left out of the list.
                if (item == null) {
                    continue;
                }

                addOnUiThread(item);
                mark++;
                // With count 6, refreshes follow the 6th, 12th, 18th loaded theme and so on; the
                // call after the loop covers any remainder.
                if (mark >= count) {
                    refreshAdapter();
                    mark = 0;
                }
            }
            refreshAdapter();
            mark = 0;
            // Paths of the archives in the themes directory, newest first, or null when there are
            // none.
            List<String> themeApkList = listThemeApks(StorageConfig.themesDir);
            if (themeApkList != null) {
                for (String apkFile : themeApkList) {
                    if (cancelled)
                        break;
                    PackageInfo pack = pm.getPackageArchiveInfo(apkFile,
                            PackageManager.GET_ACTIVITIES);
                    // Files that cannot be parsed as a package archive are deleted from the themes
                    // directory.
                    if (pack == null) {
                        File f = new File(apkFile);
                        if (f.exists())
                            f.delete();
                    } else {
                        boolean notLoaded = true;
                        // An archive whose package is already installed is skipped, so each theme
                        // is listed once.
                        for (ResolveInfo element : theme) {
                            if (element.activityInfo.packageName.equals(pack.packageName)) {
                                notLoaded = false;
                                break;
                            }
                        }
                        // Only archives whose package name contains the theme prefix are listed.
                        if (notLoaded && (pack.packageName.contains("com.jalvaza.theme"))) {
                            ThemeResources fileTheme = ThemeLoader.loadThemeFromFile(context,
                                    pack.packageName, apkFile);
                            if (fileTheme == null)
                                continue;
                            addOnUiThread(fileTheme);
                            // The comparison uses mark before the increment, so refreshing starts
                            // with the 8th archive added (mark 7 > 6); mark is not reset in this
                            // loop, so every later archive refreshes as well.
                            if (mark++ > count) {
                                refreshAdapter();
                            }
                        }
                    }
                }
            }
            // Shows whatever was added since the last batch refresh.
            refreshAdapter();
            scanTask = null;
        }

        /**
         * Returns null when the directory cannot be listed or has no matching entries; otherwise
         * returns the paths of the matching regular files.
         */
        private List<String> listThemeApks(String dir) {
            List<String> themeList = null;
            File root = new File(dir);
            File[] fileList = root.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    // indexOf(...) > 0 needs the text after the first character, so "a.apk"
                    // matches but a file named ".apk" does not.
                    return ((file.getName().indexOf(".apk") > 0) || (file.getName().indexOf("brt") > 0));
                }
            });
            if (fileList == null) {
                return null;
            }

            Arrays.sort(fileList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return this.compareModified((File) o1, (File) o2);
                }

                public int compareModified(File file, File file2) {
                    // The sign of the difference gives the order, with the newer file first; this
                    // avoids casting the long difference to int.
                    long modified = file.lastModified() - file2.lastModified();
                    return modified > 0 ? -1 : modified == 0 ? 0 : 1;
                }

                public boolean equals(Object arg0) {
                    return true;
                }

            });

            if (fileList.length != 0) {
                themeList = new ArrayList<String>();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isFile()) {
                        themeList.add(fileList[i].getPath());
                    }
                }
            }
            return themeList;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null path marks an installed package, which opens the installed previewer together
        // with the theme in use. Archive entries open the file previewer with their path.
        if (((ThemeResources) parent.getItemAtPosition(position)).getPath() == null) {

            Intent intent = new Intent(getActivity(), ThemeInsPreviewer.class);
            intent.putExtra("packname", ((ThemeResources) parent.getItemAtPosition(position))
                    .getPackageName());
            intent.putExtra("ThemeUsing", currentTheme);
            startActivity(intent);

        } else {

            String pkgName = null;

            pkgName = ((ThemeResources) parent.getItemAtPosition(position)).getPackageName();

            String apkPath = ((ThemeResources) parent.getItemAtPosition(position)).getPath();

            Intent intent = new Intent(getActivity(), ThemeNotinsPreviewer.class);
            intent.putExtra("package_name", pkgName);

            intent.putExtra("apkPath", apkPath);
            intent.putExtra("type", ThemeNotinsPreviewer.TYPE_THEME);
            startActivity(intent);
        }

    }

    /**
     * The dialog, toast and callback removal happen only if a dialog is showing. The activity is
     * finished only after a normal theme apply, not after a change of the default theme.
     */
    public void onThemeUseFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(getActivity(), R.string.theme_use_finish, Toast.LENGTH_SHORT)
                    .show();
            // Clears every pending callback on the grid's handler, including the 3 s timer from
            // showProgressDialog and the 2 s timer from onResume.
            gridView.getHandler().removeCallbacksAndMessages(null);
            if (!changeDefault) {
                getActivity().finish();
            }
        }
        // Cleared in every case, so the next onResume does not start the launcher again.
        changeDefault = false;
    }

    /**
     * The message depends on changeDefault, and the dialog cannot be dismissed by the user for its
     * first 3 seconds.
     */
    public void showProgressDialog() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle(R.string.theme_prompt);
        if (changeDefault) {
            pd.setMessage(getString(R.string.change_default_theme));
        } else {
            pd.setMessage(getString(R.string.using_theme));
        }
        pd.setCancelable(false);
        pd.show();
        progressDialog = pd;
        // getHandler returns null when the grid is not attached; the dialog then stays
        // non-cancelable until onThemeUseFinished dismisses it.
        Handler h = gridView.getHandler();
        if (h != null) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCancelable(true);
                    }

                }
            }, 3000);
        }
    }

    /**
     * Can be called from the scan thread; the notification runs on the handler's thread after
     * every add posted before it.
     */
    public void refreshAdapter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Adds go through the handler, so during a scan the list is changed only on the thread where
     * the adapter reads it.
     */
    private void addOnUiThread(final ThemeResources theme) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                themes.add(theme);
            }
        });
    }

    /**
     * A package that is already listed in either form is not added again.
     */
    private void addInstalledTheme(String packageName) {
        if (packageName != null) {

            for (int i = 0; i < themes.size(); i++) {
                ThemeResources theme = themes.get(i);
                if (theme.getPackageName().equals(packageName)) {

                    return;
                }
            }
            // Loaded on the calling thread; receivers registered without a handler get their
            // callbacks on the main thread.
            ThemeResources theme = ThemeLoader.loadTheme(getActivity(), packageName);
            if (themes.size() == 0 || !themes.get(0).getPackageName().equals(StorageConfig.launcherPackages)) {
                themes.add(0, theme);
            } else {
                themes.add(1, theme);
            }
            refreshAdapter();

        }
    }

    /**
     * Removes only the first installed entry (null path) for the package and leaves any archive
     * entry in place.
     */
    private void removeInstalledTheme(String packageName) {
        if (packageName != null) {

            ArrayList<ThemeResources> themes = this.themes;
            for (int i = 0; i < themes.size(); i++) {
                ThemeResources theme = themes.get(i);
                if (theme.getPackageName().equals(packageName)) {
                    if (theme.getPath() == null) {
                        themes.remove(i);
                        refreshAdapter();
                        return;
                    }
                }
            }

        }
    }

    /**
     * The reverse of removeInstalledTheme: removes only the first entry for the package that has
     * an archive path.
     */
    private void removeApkTheme(String packageName) {
        if (packageName != null) {
            ArrayList<ThemeResources> themes = this.themes;
            for (int i = 0; i < themes.size(); i++) {
                ThemeResources theme = themes.get(i);
                if (theme.getPackageName().equals(packageName)) {
                    if (theme.getPath() != null) {
                        themes.remove(i);
                        refreshAdapter();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Set by the receiver, read by onResume and showProgressDialog, and cleared in
     * onThemeUseFinished.
     */
    private boolean changeDefault;

    /**
     * Reads the launcher's preferences XML as raw text instead of parsing it. For <string
     * name="current_theme">pkg.a</string>, the substring starts at "current_theme", the first ">"
     * closes the opening tag, and the text up to "</string>" gives "pkg.a".
     */
    private void loadCurrentTheme() {
        String currentTheme1 = "";
        try {

            String appTheme = SystemUtils.findFirstInstalledPackage(getActivity(),
                    StorageConfig.launcherPackages);
            if (appTheme != null) {
                File f = new File("/data/data/" + appTheme
                        + "/shared_prefs/launcher.settings.prefs.xml");
                if (f.exists()) {
                    try {
                        // 读取文件内容
                        FileInputStream fin = new FileInputStream(f);
                        // available() is taken as the file length, and the whole file is read with
                        // one read call.
                        int length = fin.available();
                        byte[] buffer = new byte[length];
                        fin.read(buffer);
                        String res = EncodingUtils.getString(buffer, "BIG5");

                        // 关闭文件流
                        fin.close();
                        int index = res.indexOf("current_theme");
                        if (index != -1) {
                            String temp = res.substring(index);
                            currentTheme1 = temp.substring(temp.indexOf(">") + 1,
                                    temp.indexOf("</string>"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Only a non-empty value is saved to LauncherPrefs; an empty or missing value just
                // clears the field.
                if (!currentTheme1.equals("")) {
                    currentTheme = currentTheme1;
                    LauncherPrefs.setCurrentTheme(getActivity(), currentTheme);
                } else {
                    currentTheme = "";

                }
            } else {
                currentTheme = "";
            }
        } catch (Exception e) {
        }

    }

    /**
     * The list entry is removed and the broadcast sent only after the file has actually been
     * deleted.
     */
    public void deleteApk(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                deleteThemeByPath(path);
            }
        }
    }

    private void deleteThemeByPath(String path) {
        if (path != null) {
            ArrayList<ThemeResources> themes = this.themes;
            for (int i = 0; i < themes.size(); i++) {
                ThemeResources theme = themes.get(i);
                if (theme.getPath() != null) {
                    if (theme.getPath().equals(path)) {
                        // The method returns right after the removal, so the index shift does not
                        // affect the loop.
                        themes.remove(theme);
                        refreshAdapter();
                        // 几个launcher同步主题删除
                        Intent intent = new Intent("con.jalvaza.launcher.action.DELETE_THEME");
                        intent.putExtra("package_name", theme.getPackageName());
                        getActivity().sendBroadcast(intent);
                        return;
                    }
                }
            }

        }
    }

    /**
     * apkPath is a file name relative to the themes directory. The theme is skipped if its package
     * is already listed; otherwise it goes in at index 1, or at 0 when the list is empty.
     */
    private void addTheme(String pkName, String apkPath) {

        for (int i = 0; i < themes.size(); i++) {
            if (i < themes.size() && themes.get(i).getPackageName().equals(pkName)) {
                return;
            }
        }
        String apkPath2 = StorageConfig.themesDir + apkPath;
        ThemeResources fileTheme = ThemeLoader.loadThemeFromFile(getActivity(), pkName, apkPath2);

        if (fileTheme != null) {
            if (fileTheme.getPackageName().contains("com.jalvaza.theme")) {
                themes.add(Math.min(1, themes.size()), fileTheme);
                refreshAdapter();
            }
        }
    }
}
