package com.example.zzb.screenlock;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin (force-lock) used by the dark mode to turn the screen off with lockNow().
 */
public class LockReceiver extends DeviceAdminReceiver {
}
