/*
 * Application base that records the host app's name from setQuWenAppName and then sets up the SDK.
 * Setup installs a common-parameter provider on ApiClient and initializes FileDownloader.
 */
package com.nordenex.quwensdk.app;

import android.content.Context;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.DeviceHelper;
import com.jalvaza.android.utils.app.BRApplication;
import com.nordenex.base.util.DebugLog;
import com.nordenex.base.model.CommonParams;
import com.nordenex.base.network.ApiClient;
import com.liulishuo.filedownloader.FileDownloader;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Desc: quwen sdk
 */
public abstract class QuwenSDKApplication extends BRApplication {

    /**
     * Read each time common params are built, so the channel uses the value set in onCreate. If
     * init runs without onCreate, it stays empty.
     */
    static String  AppName = "";

    /**
     * 设置调用方的app 名字，用于获取渠道号
     */
    public abstract String setQuWenAppName();

    @Override
    public void onCreate() {
        super.onCreate();

        AppName = setQuWenAppName();

        init(this);
    }

    public static void init(Context context){
        ApiClient.setParamsProvider(new ApiClient.ParamsProvider() {
            @Override
            public CommonParams getCommonParams() {
                // Built fresh for every request: an empty first field, the device IMEI, the
                // current version name and the fixed "12".
                CommonParams params = new CommonParams("", DeviceHelper.getImei(ActivityHelper.getGlobalApplicationContext()), ActivityHelper.getCurrentVersionName(),"12");
                params.setChannel("channel_quwen_sdk_"+AppName);
                DebugLog.log("channelId --- > "+"channel_quwen_sdk_"+AppName +" 12");
                params.setOs("Android");
                return params;
            }
        });

        FileDownloader.init(context);
    }
}
