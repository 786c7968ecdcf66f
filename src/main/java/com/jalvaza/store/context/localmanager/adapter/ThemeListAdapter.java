/*
 * Binds ThemeResources into two-column grid rows. An installed theme can be marked as in use and
 * protected from uninstall, and applying it goes through a launcher when one is found. Each row
 * carries its bound theme as its plain tag. BitmapLoader tasks on the shared TaskExecutor decode
 * the covers and pass them to showBitmap, which posts to the fragment's handler, finds the row by
 * that tag and fills the soft-reference cache. Whenever a row is recycled to a different theme,
 * getView cancels the loader for the row's previous theme.
 */
package com.jalvaza.store.context.localmanager.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.localmanager.livewallpaper.LocalThemeFragment;
import com.jalvaza.store.theme.api.ThemeResources;
import com.jalvaza.store.theme.impl.ThemeManager;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ThemeListAdapter extends ArrayAdapter<ThemeResources> {

    private LayoutInflater inflater;
    /**
     * Soft references let covers be reclaimed under memory pressure, so a cleared entry is treated
     * the same as a missing one.
     */
    private HashMap<ThemeResources, SoftReference<Bitmap>> bitmapCache = new HashMap<ThemeResources, SoftReference<Bitmap>>();
    /**
     * Pending loader per theme, used when a row is recycled so that the old theme's load can be
     * cancelled.
     */
    private HashMap<ThemeResources, BitmapLoader> loaderTasks = new HashMap<ThemeResources, BitmapLoader>();
    private final int thumbnailSize = 240;
    private LocalThemeFragment listener;

    public ThemeListAdapter(Context context, List<ThemeResources> objects, LocalThemeFragment listener) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder item = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_theme, null);
            item = new ViewHolder();
            item.cover = (ImageView) convertView.findViewById(R.id.item_theme_cover);
            item.title = (TextView) convertView.findViewById(R.id.item_theme_name);
            item.applyButton = (Button) convertView.findViewById(R.id.item_theme_apply);
            item.deleteButton = (Button) convertView.findViewById(R.id.item_theme_delete);
            item.usingBadge = convertView.findViewById(R.id.item_theme_using);
            item.bottomView = convertView.findViewById(R.id.bottom_view);

            // The keyed tag holds the view holder, which leaves the plain tag free for the bound
            // theme that showBitmap looks up.
            convertView.setTag(R.id.TAG_VIEWHOLDER, item);
        } else {
            item = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
        }

        // The row's previous theme, or null after a fresh inflate. Retagging at once means a late
        // loader for the old theme no longer finds this row.
        ThemeResources recycledTheme = (ThemeResources) convertView.getTag();
        ThemeResources currentTheme = getItem(position);
        convertView.setTag(currentTheme);

        // This is an identity comparison. A row rebound to the same theme takes its cover from the
        // cache and starts no loader.
        if (recycledTheme != currentTheme) {
            if (recycledTheme != null) {
                BitmapLoader loader = loaderTasks.get(recycledTheme);
                if (loader != null) {
                    // Disabling covers a loader that has already been dequeued and is sleeping;
                    // removal from the executor covers one that has not started yet.
                    loader.setEnabled(false);
                    loaderTasks.remove(recycledTheme);
                    TaskExecutor.getInstance().remove(loader);
                }
            }

            SoftReference<Bitmap> refCover = bitmapCache.get(currentTheme);
            Bitmap cover = null;
            if (refCover != null) {
                cover = refCover.get();
            }

            // On a cache miss or a cleared reference, the placeholder is stretched to the view
            // while the loader runs.
            if (cover == null) {
                BitmapLoader loader = new BitmapLoader(listener.gridView, item.cover, currentTheme);
                TaskExecutor.getInstance().execute(loader);
                loaderTasks.put(currentTheme, loader);

                item.cover.setImageResource(R.drawable.theme_loading);
                item.cover.setScaleType(ScaleType.FIT_XY);
            } else {
                item.cover.setImageBitmap(cover);
            }
        } else {
            SoftReference<Bitmap> refCover = bitmapCache.get(currentTheme);
            if (refCover != null) {
                Bitmap cover = refCover.get();
                item.cover.setImageBitmap(cover);
            }

        }

        // first position of the last row in a two-column grid
        int lastPosition = getCount() % 2 == 0 ? getCount() - 2 : getCount() - 1;

        // lastPosition is the first index of the bottom row. With 7 items it is 6, so only
        // position 6 shows bottomView; with 8 items it is also 6, so positions 6 and 7 do.
        if (position >= lastPosition) {
            item.bottomView.setVisibility(View.VISIBLE);
        } else {
            item.bottomView.setVisibility(View.GONE);
        }

        item.title.setText(currentTheme.getAppName());

        // A null path means an installed package, handled by package name. Otherwise the row
        // stands for a theme file, and its path drives apply and delete.
        if (currentTheme.getPath() == null) {
            item.applyButton.setTag(currentTheme.getPackageName());
            item.applyButton.setOnClickListener(new ButtonClickListener());
            // Each branch sets the enabled state, colours and badge explicitly, because a recycled
            // row keeps whatever the previous theme left on its views.
            if (currentTheme.getPackageName().equals(listener.currentTheme)) {
                item.applyButton.setTextColor(Color.parseColor("#ffffff"));
                item.applyButton.setEnabled(false);
                item.applyButton.setText(R.string.theme_used);
                item.usingBadge.setVisibility(View.VISIBLE);
            } else {
                item.applyButton.setText(R.string.use_theme);
                item.applyButton.setEnabled(true);
                item.applyButton.setTextColor(Color.parseColor("#333333"));
                item.usingBadge.setVisibility(View.GONE);
            }
            item.deleteButton.setText(R.string.item_uninstall);
            item.deleteButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
            item.deleteButton.setTag(currentTheme.getPackageName());
            item.deleteButton.setOnClickListener(new ButtonClickListener());
            // Packages for which containsInConfigList returns true get a disabled uninstall
            // button.
            if(SystemUtils.containsInConfigList(currentTheme.getPackageName())) {
                item.deleteButton.setEnabled(false);
                item.deleteButton.setTextColor(Color.parseColor("#ffffff"));
            }else{
                item.deleteButton.setEnabled(true);
                item.deleteButton.setTextColor(Color.parseColor("#333333"));
            }

        } else {
            item.applyButton.setText(R.string.use_theme);
            item.applyButton.setTextColor(Color.parseColor("#333333"));
            item.applyButton.setEnabled(true);
            item.applyButton.setTag(currentTheme.getPath());
            item.applyButton.setOnClickListener(new ActionClickListener());

            item.deleteButton.setText(R.string.delete);
            item.deleteButton.setTextColor(Color.parseColor("#333333"));
            item.deleteButton.setBackgroundColor(Color.parseColor("#ffe060"));
            item.deleteButton.setEnabled(true);
            item.deleteButton.setTag(currentTheme.getPath());
            item.deleteButton.setOnClickListener(new ActionClickListener());
            item.usingBadge.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void showBitmap(final GridView gridView, final ImageView coverView, final ThemeResources item,
            final Bitmap bitmap) {
        listener.handler.post(new Runnable() {

            @Override
            public void run() {
                // This runs on the handler's thread. If the row now carries another theme's tag,
                // the bitmap is neither shown nor cached.
                if (gridView != null) {
                    View convertView = gridView.findViewWithTag(item);
                    if (convertView != null) {
                        ImageView coverView = (ImageView) convertView.findViewById(R.id.item_theme_cover);
                        coverView.setImageBitmap(bitmap);

                        bitmapCache.put(item, new SoftReference<Bitmap>(bitmap));
                    }
                }
            }
        });
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final String pkgName;

            switch (v.getId()) {
            case R.id.item_theme_apply: // 启动第三方app
                pkgName = (String) v.getTag();
                // If one of the configured launcher packages is installed, the theme is applied
                // through it. A fixed activity in that package is started with the package name as
                // the "theme" extra, and the package name is saved as the current theme. Otherwise
                // the theme package itself is launched.
                String launcherPackage = SystemUtils.findFirstInstalledPackage(listener.getActivity(),
                        StorageConfig.launcherPackages);
                if (launcherPackage != null) {
                    Intent intent = new Intent(
                    		Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(
                    		launcherPackage,
                    		"com.jalvaza.launcher3d.Launcher"));
                    intent.putExtra("theme", pkgName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    listener.getActivity().startActivity(intent);
                    LauncherPrefs.setCurrentTheme(listener.getActivity(), pkgName);
                } else {
                    SystemUtils.launchApp(listener.getActivity(), pkgName);
                }
                break;
            case R.id.item_theme_delete: // 卸载安装的程序
                pkgName = (String) v.getTag();
                ThemeManager.getInstance(listener.getActivity()).uninstallPackage(pkgName);

                break;
            default:
                break;
            }

        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {

            case R.id.item_theme_apply:
                // For file-based rows the tag holds the path set in getView, and that path is
                // passed as the third argument of applyTheme.
                String packageName = (String) v.getTag();
                ThemeManager.applyTheme(listener.getActivity(), "", packageName);
                break;
            case R.id.item_theme_delete:
                AlertDialog.Builder builder;
                // Falls back to the default-theme constructor when the themed one does not exist
                // on the running platform.
                try {
                    builder = new AlertDialog.Builder(listener.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                } catch (NoSuchMethodError e) {
                    builder = new AlertDialog.Builder(listener.getActivity());
                }

                builder.setTitle("提示").setMessage(R.string.ensure_delete_theme)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // The path is read from the clicked button's tag when the user
                                // confirms; a null tag skips the delete.
                                String apkPath = (String) v.getTag();
                                if (apkPath != null) {
                                    listener.deleteApk(apkPath);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        }).show();
                break;
            default:
                break;
            }

        }
    }

    private class BitmapLoader implements Runnable {

        private boolean enabled = true;
        private GridView gridView;
        /**
         * Passed on to showBitmap. The bitmap itself goes to whichever view findViewWithTag
         * returns for the theme.
         */
        private ImageView cover;

        private ThemeResources item;

        public BitmapLoader(GridView gridView, ImageView cover, ThemeResources recycledTheme) {
            this.gridView = gridView;
            this.item = recycledTheme;
            this.cover = cover;
        }

        @Override
        public void run() {
            try {
                // A short wait before decoding lets fast scrolling disable this loader first. An
                // interrupt just ends the wait, and loading goes on.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (enabled) {
                Bitmap bitmap = item.getPreviewBitmap(thumbnailSize);
                showBitmap(gridView, cover, item, bitmap);
                // Releases the theme once its bitmap has been posted.
                item = null;
            }
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

    }

    /**
     * Views looked up once per inflated row and reused each time the row is recycled.
     */
    private static class ViewHolder {

        ImageView cover;
        TextView title;
        Button applyButton;
        Button deleteButton;
        View usingBadge;
        View bottomView;
    }

}
