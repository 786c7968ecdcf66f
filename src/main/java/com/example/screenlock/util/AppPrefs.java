/*
 * Gives typed get and set access to the app's saved settings. Each pair of methods reads and
 * writes one fixed key through PreferenceUtils, so callers never handle key strings. The values
 * cover the launcher choice, weather location, wallpaper rotation state, dark mode, image URLs,
 * lock type, password and daily lock counters. A getter returns its stated default when its key
 * was never written. The lock code is created on first read and then reused, and the date methods
 * let callers check whether the stored lock date is today.
 */
package com.example.screenlock.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPrefs {
    public static void setDefaultLauncher(Context context, String value) {
        PreferenceUtils.putPref(context, "default_launcher", value);
    }

    /**
     * Returns null when no launcher has been saved, so callers can tell an unset value from any
     * stored name.
     */
    public static String getDefaultLauncher(Context context) {
        return PreferenceUtils.getStringPref(context, "default_launcher", (String)null);
    }

    public static void setWeatherCity(Context context, String value) {
        PreferenceUtils.putPref(context, "weather_city", value);
    }

    public static String getWeatherCity(Context context) {
        return PreferenceUtils.getStringPref(context, "weather_city", (String)null);
    }

    public static void setWeatherId(Context context, String value) {
        PreferenceUtils.putPref(context, "weather_id", value);
    }

    public static String getWeatherId(Context context) {
        return PreferenceUtils.getStringPref(context, "weather_id", (String)null);
    }

    public static void setLastSettedWallpaperUrl(Context context, String value) {
        PreferenceUtils.putPref(context, "last_setted_wallpaper_url", value);
    }

    /**
     * Unlike most string getters here, this one defaults to an empty string instead of null.
     */
    public static String getLastSettedWallpaperUrl(Context context) {
        return PreferenceUtils.getStringPref(context, "last_setted_wallpaper_url", "");
    }

    public static void setWallpaperAutoChangeOnlyWifi(Context context, boolean value) {
        PreferenceUtils.putPref(context, "wallpaper_auto_change_only_wifi", Boolean.valueOf(value));
    }

    /**
     * Defaults to true when never set; it is the only boolean getter in this class whose default
     * is true.
     */
    public static boolean isWallpaperAutoChangeOnlyWifi(Context context) {
        return PreferenceUtils.getBooleanPref(context, "wallpaper_auto_change_only_wifi", true);
    }

    public static void setWallpaperAutoChange(Context context, boolean value) {
        PreferenceUtils.putPref(context, "wallpaper_auto_change", Boolean.valueOf(value));
    }

    public static boolean isWallpaperAutoChange(Context context) {
        return PreferenceUtils.getBooleanPref(context, "wallpaper_auto_change", false);
    }

    public static void setWallpaperLastApi(Context context, String value) {
        PreferenceUtils.putPref(context, "wallpaper_last_api", value);
    }

    public static String getWallpaperLastApi(Context context) {
        return PreferenceUtils.getStringPref(context, "wallpaper_last_api", (String)null);
    }

    public static void setWallpaperClass(Context context, String value) {
        PreferenceUtils.putPref(context, "wallpaper_class", value);
    }

    public static String getWallpaperClass(Context context) {
        // Defaults to an empty string, not null, when no class name has been stored.
        return PreferenceUtils.getStringPref(context, "wallpaper_class", "");
    }

    public static void setWallpaperInfos(Context context, String value) {
        PreferenceUtils.putPref(context, "wallpaper_infos", value);
    }

    public static String getWallpaperInfos(Context context) {
        return PreferenceUtils.getStringPref(context, "wallpaper_infos", (String)null);
    }

    public static void setCurWallpaperIndex(Context context, int value) {
        PreferenceUtils.putPref(context, "cur_wallpaper_index", Integer.valueOf(value));
    }

    public static int getCurWallpaperIndex(Context context) {
        // Defaults to 0 when no index has been stored.
        return PreferenceUtils.getIntPref(context, "cur_wallpaper_index", 0);
    }

    public static boolean isSaveOnLineBitmap(Context context) {
        return PreferenceUtils.getBooleanPref(context, "save_on_line_bitmap", false);
    }

    public static void setSaveOnLineBitmap(Context context, boolean value) {
        PreferenceUtils.putPref(context, "save_on_line_bitmap", Boolean.valueOf(value));
    }

    public static void setNeedDarkMode(Context context, boolean value) {
        PreferenceUtils.putPref(context, "need_dark_mode", Boolean.valueOf(value));
    }

    public static boolean isNeedDarkMode(Context context) {
        return PreferenceUtils.getBooleanPref(context, "need_dark_mode", false);
    }

    public static void setCurImageUrl1(Context context, String value) {
        PreferenceUtils.putPref(context, "cur_image_url_1", value);
    }

    public static String getCurImageUrl1(Context context) {
        return PreferenceUtils.getStringPref(context, "cur_image_url_1", (String)null);
    }

    public static void setCurImageUrl2(Context context, String value) {
        PreferenceUtils.putPref(context, "cur_image_url_2", value);
    }

    public static String getCurImageUrl2(Context context) {
        return PreferenceUtils.getStringPref(context, "cur_image_url_2", (String)null);
    }

    public static void setPasswordType(Context context, int value) {
        PreferenceUtils.putPref(context, "password_type", Integer.valueOf(value));
    }

    public static int getPasswordType(Context context) {
        // Returns 0 when no type has been stored.
        return PreferenceUtils.getIntPref(context, "password_type", 0);
    }

    /**
     * Reads the stored code first. On first use it takes the device id from LockUtils, saves it
     * under the key and returns it, so later calls get the same saved value without asking
     * LockUtils again. If getting or saving the id throws, the exception is dropped and null is
     * returned, and the next call tries again.
     */
    public static String getLockCode(Context context) {
        String rs = PreferenceUtils.getStringPref(context, "lock_un", (String)null);

        if (rs == null) {
            try {
                String uniqueId = LockUtils.getDeviceUniqueId(context);
                PreferenceUtils.putPref(context, "lock_un", uniqueId);
                return uniqueId;
            } catch (Exception e) {
            }
        }

        return rs;
    }

    public static void setLockRandomCount(Context context, int value) {
        PreferenceUtils.putPref(context, "lock_random_count", Integer.valueOf(value));
    }

    public static int getLockRandomCount(Context context) {
        return PreferenceUtils.getIntPref(context, "lock_random_count", 0);
    }

    public static void setLockCurrentDateToday(Context context) {
        // Stores today's date as an eight-digit yyyyMMdd string in the device's default time zone.
        // isLockDateToday compares against this exact format.
        PreferenceUtils.putPref(context, "lock_current_date", (new SimpleDateFormat("yyyyMMdd")).format(new Date()));
    }

    public static int getLockLockCount(Context context) {
        // Defaults to 0 until a count has been stored.
        return PreferenceUtils.getIntPref(context, "lock_lock_count", 0);
    }

    public static void setLockLockCount(Context context, int value) {
        PreferenceUtils.putPref(context, "lock_lock_count", Integer.valueOf(value));
    }

    public static boolean isLockDateToday(Context context) {
        // The fallback 20000101 is a fixed past date, so the check returns false when nothing is
        // stored. Both sides are formatted with the same pattern, so they match only when year,
        // month and day are all equal.
        String pref = PreferenceUtils.getStringPref(context, "lock_current_date", "20000101");
        return (new SimpleDateFormat("yyyyMMdd")).format(new Date()).equals(pref);
    }

    public static void setPassword(Context context, String value) {
        // The key starts with a space and reads " passowrd". getPassword uses the identical
        // string, so both must change together or saved passwords will no longer be found.
        PreferenceUtils.putPref(context, " passowrd", value);
    }

    public static String getPassword(Context context) {
        // Returns an empty string when no password has been saved.
        return PreferenceUtils.getStringPref(context, " passowrd", "");
    }
}
