/*
 * Singleton that asks the download endpoint what to open for a button code and then acts on the
 * answer. Depending on the reply it starts the in-SDK download screen, shows a web page inside
 * ContentActivity, hands the URI to the system with ACTION_VIEW, or downloads an APK with
 * FileDownloader and installs it. Both request paths first pick a target package from the button
 * code, store it in targetPackage and report whether that package is installed. downloadApk later
 * reads targetPackage to choose the notification title and file name. The notification builder and
 * manager are fields shared by downloadApk, its listener callbacks and updateNotification, all
 * under notification id 1001.
 */
package com.nordenex.quwensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.nordenex.base.util.DebugLog;
import com.nordenex.base.model.ApiResult;
import com.nordenex.base.network.ApiClient;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.quwensdk.api.ApiConstants;
import com.nordenex.quwensdk.entity.json.resp.AppDownLoadRespEntity;
import com.nordenex.quwensdk.ui.act.AppDownLoadActivity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.frg.DynamicWebFragment;
import com.nordenex.quwensdk.utils.ApkInstaller;
import com.nordenex.quwensdk.utils.DateFormatter;
import com.nordenex.quwensdk.utils.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：点击下载单例模式
 */
public class AppDownloadHelper {
    private static  AppDownloadHelper instance = null;

    private AppDownloadHelper(){
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * private constructor leaves this as the only way to obtain one.
     */
    public static  AppDownloadHelper getInstance(){
        if (Helper.isNull(instance)){
            instance = new AppDownloadHelper();
        }
        return instance;

    }

    /**
     * 传入用户id时走分享请求，否则请求下载信息
     */
    public void openDownloadPageWithTarget(Activity activity, int fromBtn, String targetPackageName) {

        // A null activity ends the call before any request, since every later step needs it to
        // check packages and build intents.
        if (Helper.isNull(activity)){
            return;
        }
        // Any non-null package name, even an empty one, takes the share path, and sendShareRequest
        // then receives null as its share URL.
        if (targetPackageName != null) {
            sendShareRequest(activity,fromBtn,null,targetPackageName);
        }else {
            requestAppDownload(activity,fromBtn);
        }
    }

    public void openDownloadPage(Activity activity,int fromBtn){
        openDownloadPageWithTarget(activity,fromBtn,null);
    }

    public void shareToApp(Activity activity,int fromBtn,String shareUrl,String targetPackageName){
        DebugLog.log("share user id --- > "+ shareUrl+" " + targetPackageName);

        sendShareRequest(activity,fromBtn,shareUrl,targetPackageName);

    }

    /**
     * Opens the download screen with only the button code and skips the server request, so the
     * screen gets none of the URI, open-method or user extras.
     */
    public void startDownloadActivity(Activity activity,int fromBtn){

        Intent intent = new Intent(activity, AppDownLoadActivity.class);
        intent.putExtra("from", fromBtn);
        activity.startActivity(intent);
    }


    private void sendShareRequest(final Activity activity , final int fromBtn, String shareUrl, String targetPackageName){

        JSONObject params = new JSONObject();
        try {
            // Button codes 5 and 10 map to the first package name and every other code maps to the
            // second. Storing the choice in targetPackage lets a later downloadApk pick its title
            // and file prefix.
            String packageName = (fromBtn == 5 || fromBtn == 10) ? "com.nordenex.quwen" : "com.nordenex.hepaiandroid";
            this.targetPackage = packageName;
            params.put("is_installed",isPackageInstalled(activity,packageName) ? 1 : 0);
            params.put("type",fromBtn);

            params.put("target_id",shareUrl);
            params.put("user_id",targetPackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.get(ApiConstants.ApiPaths.APP_DOWNLOAD, params, new ResponseCallback<AppDownLoadRespEntity>(AppDownLoadRespEntity.class) {
            @Override
            public boolean onData(AppDownLoadRespEntity appDownLoadRespEntity) {
                // A missing body returns false. A parsed body leads straight to the download
                // screen with every response field passed as an extra, without the URI-scheme and
                // open-method branching that requestAppDownload applies.
                if (Helper.isNull(appDownLoadRespEntity)){
                return  false;
                }else {
                    DebugLog.log("share user id --- > "+appDownLoadRespEntity.getUri());

                    Intent intent = new Intent(activity, AppDownLoadActivity.class);
                    intent.putExtra("extra_uri",appDownLoadRespEntity.getUri());
                    intent.putExtra("open_method",appDownLoadRespEntity.getOpenMethod());
                    intent.putExtra("is_apk",appDownLoadRespEntity.isApk());
                    intent.putExtra("user_info",appDownLoadRespEntity.getUser());
                    intent.putExtra("from",fromBtn);
                    activity.startActivity(intent);
                    return  true;
                }

            }
            @Override
            public boolean onErrorCode(int i) {
                return  false;
            }
        });

    }


    /**
     * 上传alog
     */
    public void reportAlog(Activity activity, int openMethod,int fromBtn,boolean isInstall){
        // Posts the open method, the install flag as 1 or 0, and the button code to the ALOG path.
        // The reply is only logged, and an empty body or an error code returns false.
        JSONObject params = new JSONObject();
        try {
            params.put("t",openMethod);
            params.put("is_installed",isInstall ? 1 : 0);

            params.put("type",fromBtn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.post(ApiConstants.ApiPaths.ALOG, params, new ResponseCallback<ApiResult>(ApiResult.class) {
            @Override
            public boolean onData(ApiResult apiResult) {
                if (Helper.isNull(apiResult)){
                    return  false;
                }else {
                    DebugLog.log("alog --- > "+apiResult.getCode()+ " "+ apiResult.getMessage());
                    return  true;
                }

            }

            @Override
            public boolean onErrorCode(int i) {
                return  false;
            }
        });
    }

    /**
     * routine download interfaces for general purpose
     */
    private void requestAppDownload(final Activity activity , final int fromBtn){

        JSONObject params = new JSONObject();
        try {
            // Uses the same button-code mapping as sendShareRequest. The local variable shadows
            // the field, so the explicit this. is what updates the shared state that downloadApk
            // reads.
            String targetPackage = (fromBtn == 5 || fromBtn == 10) ? "com.nordenex.quwen" : "com.nordenex.hepaiandroid";
            this.targetPackage = targetPackage;
            params.put("is_installed",isPackageInstalled(activity,targetPackage) ? 1 : 0);
            params.put("type",fromBtn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.get(ApiConstants.ApiPaths.APP_DOWNLOAD, params, new ResponseCallback<AppDownLoadRespEntity>(AppDownLoadRespEntity.class) {
            @Override
            public boolean onData(AppDownLoadRespEntity appDownLoadRespEntity) {
                if (Helper.isNull(appDownLoadRespEntity)){
                    return  false;
                }
                // Only an http or https URI with open method 1 stays inside the app: is_apk 1
                // downloads it, and any other value shows it in DynamicWebFragment. Every other
                // combination falls to the ACTION_VIEW branch, for example a custom-scheme URI, or
                // an https URI with open method 2.
                if (isHttpUrl(appDownLoadRespEntity.getUri()) && appDownLoadRespEntity.getOpenMethod() == 1){
                    DebugLog.log("is apk --- > "+appDownLoadRespEntity.getIsApk()+ " "+ appDownLoadRespEntity.getUri());

                    if (appDownLoadRespEntity.getIsApk() == 1){
                        String downLoadUrl = appDownLoadRespEntity.getUri();
                        ActivityHelper.showLongToast("开始下载");
                        downloadApk(activity,downLoadUrl);
                    }else {

                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("FRG_NAME", DynamicWebFragment.class.getName());
                        Bundle bundle = new Bundle();
                        bundle.putString("WEB_PAGE_URL", appDownLoadRespEntity.getUri());
                        intent.putExtra("FRG_BUNDLE", bundle);
                        activity.startActivity(intent);

                    }

                }else {
                    // The try catches any exception from parsing or launching, so a failed launch
                    // is only printed and onData still returns true.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appDownLoadRespEntity.getUri()));

                        DebugLog.log("start activity ? --- > "+appDownLoadRespEntity.getUri() + " "+appDownLoadRespEntity );

                        // URIs with this scheme get an explicit component in the other package, so
                        // the system does not pick a handler; the launch goes to that schema
                        // activity.
                        if (appDownLoadRespEntity.getUri().startsWith("nordenex://")){
                            intent.addCategory("android.intent.category.VIEW");
                            intent.setClassName("com.nordenex.hepaiandroid","com.nordenex.hepaiandroidnew.ui.act.SchemaActivity");
                        }


                        activity.startActivity(intent);
                    }catch (Exception e  ){
                        e.printStackTrace();
                    }


                }

                return  true;
            }
            @Override
            public boolean onErrorCode(int i) {
                return  false;
            }
        });

    }

    /**
     * http/https url is valid
     */
    private boolean isHttpUrl(String openUrl){

        return  openUrl.startsWith("http:") || openUrl.startsWith("https:");

    }


    private boolean isPackageInstalled(Context context,String packageName){
        // An empty or null name returns false at once. Otherwise a NameNotFoundException from
        // PackageManager is what marks the package as not installed.
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if(packageInfo == null){
            return false;
        }else {
            return true;
        }
    }




    /**
     * Both request methods overwrite this before any download starts, so downloadApk always
     * compares against the package chosen from the button code.
     */
    private String targetPackage = "合拍";
    private void downloadApk(final Context context,String url) {

        if (Helper.isNull(context)){
            return;
        }
        DebugLog.log("download app url --- > "+url);
        // True only for the first package name. It selects the file prefix below, and the title
        // repeats the same comparison.
        boolean quwenFalg = targetPackage.equals("com.nordenex.quwen");


        // A new builder and manager are created for each download and kept in fields so the
        // listener callbacks and updateNotification can reach them; a later download replaces
        // them.
        notificationManager = NotificationManagerCompat.from(context);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.pic_null)
                .setContentTitle(targetPackage.equals("com.nordenex.quwen")? "趣闻天下" : "合拍")
                .setContentText("连接中")
                .setProgress(100, 0, false);

        // Posts the zero-progress notification before the network connects.
        updateNotification();

        Date time = new Date();
        // The timestamp goes down to the second, so two downloads started within the same second
        // get the same file name.
        String name =  DateFormatter.formatDate(time, "yyyyMMddHHmmss");
        final File file = new File(FileUtils.getDownloadDir(context),quwenFalg? "quwen" + name+".apk" : "nordenex_" + name+".apk");
        // setCallbackProgressTimes asks FileDownloader for up to 1000 progress callbacks over the
        // whole transfer, and each one refreshes the notification.
        FileDownloader.getImpl().create(url).setPath( file.getAbsolutePath()).setCallbackProgressTimes(1000).setListener(new FileDownloadSampleListener() {
            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (Helper.isNotNull(notificationBuilder)){
                    notificationBuilder.setContentText("下载中");
                    // The percentage is computed as a double and then truncated; for example, 512
                    // of 2048 bytes gives 25.
                    notificationBuilder.setProgress(100, (int) ((soFarBytes * 1.0 / totalBytes) * 100), false);
                    updateNotification();

                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // The file's URI goes to installApk only after the file exists and passes
                // ApkInstaller.isApkFile. Any exception there is only printed, and the
                // notification is still finished below.
                if (!Helper.isNull(file)) {
                    if (file.exists()) {
                        try {
                            boolean isFlag = ApkInstaller.isApkFile(context, file);
                            if (isFlag) {
                                Uri backuri;
                                backuri = Uri.fromFile(file);
                                ApkInstaller.installApk(context, backuri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (Helper.isNotNull(notificationBuilder)){
                        notificationBuilder.setContentText("完成");
                        notificationBuilder.setProgress(100, 100, false);
                        updateNotification();
                        // The notification is first set to complete, then cancelled at once under
                        // the same id 1001.
                        notificationManager.cancel(1001);
                    }
                }

            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        }).start();
    }

    /**
     * Does nothing until downloadApk has created the manager. Each call replaces the notification
     * under id 1001 with the builder's current state.
     */
    private void updateNotification() {
        if(Helper.isNotNull(notificationManager)){
            notificationManager.notify(1001, notificationBuilder.build());
        }
    }

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

}
