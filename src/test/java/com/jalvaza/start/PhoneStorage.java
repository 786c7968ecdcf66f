package com.jalvaza.start;

import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The phone's storage for the Robolectric host: like a phone, StorageManager names its primary volume (Robolectric's
 * external storage folder, under the test's temporary directory), mounted, and StatFs reports free space on it
 * ({@link FreeSpace}). Without this the app's StorageConfig finds no volume and writes under the host's root folder.
 * robolectric.properties registers both.
 */
@Implements(StorageManager.class)
public class PhoneStorage extends ShadowStorageManager {

    @Implementation
    protected String[] getVolumePaths() {
        // The state is set to mounted on every call, so the volume reads as mounted whenever its
        // path is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new String[] {Environment.getExternalStorageDirectory().getPath()};
    }

    /** StatFs on the phone: its storage has free space (2 of 4 GB) wherever it is asked; Robolectric reports none. */
    @Implements(StatFs.class)
    public static class FreeSpace extends ShadowStatFs {

        @Implementation
        protected void __constructor__(String path) {
            // 1<<20 blocks in all, 1<<19 free and 1<<19 available. Registered under "/" before the
            // framework constructor runs, so the stats are in place for any path the app asks
            // about.
            registerStats("/", 1 << 20, 1 << 19, 1 << 19);
            super.__constructor__(path);
        }
    }
}
