/*
 * Returns a device identifier: the telephony device id, or ANDROID_ID when that is unavailable.
 */
package com.jalvaza.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceHelper {

    /** The phone's IMEI; where the system withholds it, the device's ANDROID_ID. */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Returns an empty string, never null, when neither id is available.
        return imei == null ? "" : imei;
    }
}
