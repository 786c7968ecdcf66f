/*
 * Application class that, after the base class has saved the static context, sets up storage
 * paths, two image loaders and a lock-screen service, then listens for screen on and off
 * broadcasts so it can restart that service whenever it is not running.
 */
package com.jalvaza.store;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.baidu.mobads.AdView;
import com.jalvaza.store.config.StorageConfig;
import com.example.zzb.screenlock.LockService;
import com.example.media.utils.ImageLoader;
import com.keepalive.daemon.ServiceDaemon;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class PictureApplication extends AppContextHolder {

    @Override
    public void onCreate() {
        super.onCreate();
        // StorageConfig.init runs before initImageLoader, which reads
        // StorageConfig.themePicCacheDir.
        StorageConfig.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        ImageLoader.init(this);

        ServiceDaemon.start(this, LockService.class, 30);
        AdView.setAppSid(this, "YOUR_APP_SID");

        // Screen on and off broadcasts reach only receivers registered in code, not ones declared
        // in the manifest, so the receiver is registered here on the application and stays
        // registered while the process lives.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The static running flag of LockService decides whether a broadcast restarts it, so
            // repeated screen events do not start it again while it runs.
            if (!LockService.running) {
                startService(new Intent(context, LockService.class));
            }
        }
    };

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void initImageLoader(Context context) {

        File file = new File(StorageConfig.themePicCacheDir);

        ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(context);

        // Universal Image Loader's classes are written out in full because the name ImageLoader is
        // already imported from another package.
        configurationBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(file));
        // The memory cache limit and the disk cache size are both set to 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        configurationBuilder.memoryCacheSize(10 * 1024 * 1024);
        configurationBuilder.diskCacheSize(10 * 1024 * 1024);
        // Initialize ImageLoader with configuration

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configurationBuilder.build());
    }

}
