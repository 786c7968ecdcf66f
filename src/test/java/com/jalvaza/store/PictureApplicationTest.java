package com.jalvaza.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.example.zzb.screenlock.LockService;
import com.jalvaza.store.config.StorageConfig;
import com.nordenex.base.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;

/** The manifest's Application starts and does what its onCreate says. */
@RunWith(RobolectricTestRunner.class)
public class PictureApplicationTest {

    @Test
    public void applicationStartsThroughTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PictureApplication);
        // storage on the phone's primary volume, its folders made
        assertEquals(Environment.getExternalStorageDirectory().getPath(), StorageConfig.storageRoot);
        // themesDir must sit under the storage root, so the folders come from the primary volume.
        assertTrue(new File(StorageConfig.themesDir).getPath().startsWith(StorageConfig.storageRoot));
        // the content SDK's common request parameters carry the app's channel
        assertTrue(URLDecoder.decode(ApiClient.buildCommonParams(), "UTF-8").contains("channel_quwen_sdk_" + app.getString(com.jalvaza.picturestore.R.string.app_name)));
        // keep-alive starts the lock service
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService takes this start off the list, so the check after the broadcast
        // sees only the receiver's restart.
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // the screen on/off receiver restarts the lock service
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast goes through the main looper. Without idling, the receiver has not run and
        // there is no second start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
