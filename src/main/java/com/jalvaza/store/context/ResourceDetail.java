/*
 * Shows a theme's detail page on the live wallpaper detail flow and publishes the current page
 * through getInstance. It lists the theme's screenshots, downloads with a theme task, and applies
 * or launches the result through ThemeManager.
 */
package com.jalvaza.store.context;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.theme.impl.ThemeManager;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 主题详情：与动态壁纸详情同一流程（详情、预览、评论、分享、推荐），
 * 主题用主题下载任务和主题广播，显示主题截图，下载后用3D桌面应用主题。
 */
public class ResourceDetail extends LiveWallpaperDetail {

    /**
     * The latest created detail page, or null once it is destroyed.
     */
    private static ResourceDetail instance;

    public static ResourceDetail getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this page while the superclass
        // sets up.
        instance = this;
        resourceKind = "THEME";
        installText = R.string.apply_theme;
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("ResourceName");
        // Prefers the "ResourceName" extra and falls back to "name".
        titleText.setText(name != null ? name : getIntent().getStringExtra("name"));
    }

    protected void onDestroy() {
        super.onDestroy();
        // A newer page created before this one is destroyed keeps its own reference.
        if (instance == this) {
            instance = null;
        }
    }

    // 主题截图
    protected void bindResourceDetail() {
        super.bindResourceDetail();
        LinearLayout screenshots = (LinearLayout) findViewById(R.id.theme_screenshots);
        // Old screenshots are removed first, so binding again does not duplicate them; without a
        // picture list the row stays empty.
        screenshots.removeAllViews();
        if (resource.multiplePic == null) {
            return;
        }
        for (String pic : resource.multiplePic) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each screenshot gets the width from theme_screenshot_width and the parent's full
            // height (-1 is MATCH_PARENT).
            screenshots.addView(image, new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.theme_screenshot_width), -1));
            Glide.with(this).load(pic).placeholder(R.drawable.theme_loading).into(image);
        }
    }

    protected DownloadTask createTask(Context context, Resource resource) {
        return DownloadTaskFactory.createThemeTask(context, resource);
    }

    // 下载好的主题文件交给3D桌面使用
    protected void installApk(File apkFile) {
        // The path comes from themesDir and the file name cached for the package, not from
        // apkFile, so the package must have a recorded name.
        ThemeManager.applyTheme(this, resource.packageName, new File(StorageConfig.themesDir,
                LocalResourceCache.apkFileNames.get(resource.packageName)).getPath());
    }

    protected void launchApp(String packageName) {
        ThemeManager.launchTheme(this, packageName);
    }
}
