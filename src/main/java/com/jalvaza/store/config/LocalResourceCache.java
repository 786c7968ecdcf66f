/*
 * Holds app-wide state in static fields, so every caller shares the same values, and fills two
 * lookups from the device. loadInstalledPackages replaces installedPackages with each package name
 * the PackageManager reports. scanLocalFiles rebuilds apkFileNames by parsing APK archives in the
 * themes, live-wallpaper and other directories, mapping each package name to its file name. It
 * then lists the base names of .jpg files in the wallpaper directory into wallpaperNames.
 */
package com.jalvaza.store.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.model.Module;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.UpdateResource;
import com.jalvaza.store.model.UserInfoResource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存变量
 */
public class LocalResourceCache {

    public static Module module;                      // 页面布局相关信息
    public static UserInfoResource userInfo;          // 用户信息
    public static UpdateResource updateInfo;          // 启动器升级信息
    public static String shareUrl = "http://api.example/wallpaper/default/share";   // 分享地址
    public static List<String> installedPackages = new ArrayList<String>();        // 已安装应用包名列表
    /**
     * Keyed by package name, so when two archives share a package only the one scanned last is
     * kept: themes first, then live wallpapers, then other files.
     */
    public static HashMap<String, String> apkFileNames = new HashMap<String, String>();    // 缓存文件安装包包名对文件名
    public static boolean loaded = false;
    public static boolean refreshing = false;
    public static int pageSize = 1;
    /**
     * A linked map, so iteration follows the order in which entries were inserted.
     */
    public static LinkedHashMap<Integer,DownloadTask> itemCache = new LinkedHashMap<Integer,DownloadTask>();
    public static HashMap<Integer,Resource> resourceMap = new HashMap<Integer,Resource>();
    public static Map<String,Integer> wallpaperCounts = new HashMap<String,Integer>();
    public static List<String> wallpaperNames = new ArrayList<String>();  //文件名列表
    public static List<String> themeNames = new ArrayList<String>();  //文件名列表

    /**
     *
     * 函数说明
     * 		判断程序是否已安装并缓存安装包信息至列表变量
     *
     * @param context
     */
    public static void loadInstalledPackages(Context context){

        // Cleared first so that a repeated call replaces the list instead of appending duplicates.
        installedPackages.clear();

        PackageManager packageManager = context.getPackageManager();

        // Flag 0 asks for no extra details, since only package names are read.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        for(int i=0;i<packageInfos.size();i++){
            installedPackages.add(packageInfos.get(i).packageName);
        }
    }

    /**
     * 将缓存主题文件信息加入HashMap
     *
     * @param context
     */
    public static void scanLocalFiles(final Context context){

        // Only apkFileNames is reset here; wallpaperNames is reset later, and only when its
        // directory can be listed.
        apkFileNames.clear();

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;


        File themeFiles = new File(StorageConfig.themesDir);
        File[] listFiles = themeFiles.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                // indexOf must be above zero, so the match cannot start the name: "a.apk" (index
                // 1) passes but ".apk" (index 0) does not; names containing "brt" after the first
                // character are also taken.
                return file.getName().indexOf(".apk")>0||file.getName().indexOf("brt")>0;
            }
        }) ;

        // listFiles returns null when the path is not a readable directory, and this directory is
        // then skipped.
        if(listFiles==null){
        }else{
            int length = listFiles.length;


            if(length==0){
            }else{
                for (int i = 0; i <length ; i++) {
                    try {
                        // Parses the archive without installing it; a file that is not a valid
                        // package yields null and is left out, and any exception skips only that
                        // file.
                        packageInfo = packageManager.getPackageArchiveInfo(listFiles[i].getPath(), PackageManager.GET_ACTIVITIES);

                        if(packageInfo!=null){
                            apkFileNames.put(packageInfo.packageName,listFiles[i].getName());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Same scan as the themes directory, but only names containing ".apk" are accepted.
        File liveFiles = new File(StorageConfig.liveWallpaperDir);
        File[] listFiles1 = liveFiles.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.getName().indexOf(".apk")>0;
            }
        }) ;
        if(listFiles1==null){
        }else{
            int length = listFiles1.length;


            if(length==0){
            }else{
                for (int i = 0; i <length ; i++) {
                    try {
                        packageInfo = packageManager.getPackageArchiveInfo(listFiles1[i].getPath(), PackageManager.GET_ACTIVITIES);

                        if(packageInfo!=null){
                            apkFileNames.put(packageInfo.packageName,listFiles1[i].getName());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }


        // Scanned last, so an entry here replaces one with the same package found in the two
        // earlier directories.
        File otherFiles = new File(StorageConfig.otherDir);
        File[] listFiles2 = otherFiles.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.getName().indexOf(".apk")>0;
            }
        }) ;

        if(listFiles2==null){
        }else{
            int length = listFiles2.length;



            if(length==0){
            }else{
                for (int i = 0; i <length ; i++) {
                    try {
                        packageInfo = packageManager.getPackageArchiveInfo(listFiles2[i].getPath(), PackageManager.GET_ACTIVITIES);

                        if(packageInfo!=null){
                            apkFileNames.put(packageInfo.packageName,listFiles2[i].getName());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        //背阴壁纸
        File brFiles = new File(StorageConfig.brWallpaperDir);
        File[] listFiles3 = brFiles.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.getName().indexOf(".jpg")>0;
            }
        }) ;
        // If this directory cannot be listed, wallpaperNames keeps what the previous scan left.
        if(listFiles3==null){
        }else{
            wallpaperNames.clear();
            int length = listFiles3.length;

            if(length==0){
            }else{
                for (int i = 0; i <length ; i++) {
                    // The filter guarantees a dot after the first character, so lastIndexOf is at
                    // least 1: "sky.jpg" gives "sky", and "a.jpg.old" gives "a.jpg".
                    int lastIndexOf = listFiles3[i].getName().lastIndexOf(".");
                    String substring = listFiles3[i].getName().substring(0, lastIndexOf);
                    wallpaperNames.add(substring);

                }
            }
        }
    }
}
