/*
 * Persists launcher settings as key/value pairs in one private SharedPreferences file,
 * "launcher.settings.prefs", through static getter/setter pairs that reopen the file by name on
 * each call. Every write goes through commit(), so it is written synchronously on the calling
 * thread, and its boolean result is dropped. Most pairs only pass a value through. The
 * update-shown check stores today's date as a yyyyMMdd string and compares against it. The ad id
 * list is a comma-terminated string that appendAdId extends and getAdIdList splits. Getters return
 * fixed defaults for absent keys, and getCurrentTheme derives its default from the installed
 * packages.
 */
package com.jalvaza.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The mode argument 0 equals Context.MODE_PRIVATE. Every method here uses the same file name, so
 * all keys share one store.
 */
public class LauncherPrefs {
    /**
     * Marks the update prompt as shown for the current day; isUpdateShownToday later reads the
     * same key.
     */
    public static void saveUpdateDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        // The format has no locale or zone argument, so it uses the device defaults. The day
        // boundary is local midnight, and both methods must keep the same pattern for the string
        // comparison to hold.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        // Each call overwrites the previous day, so only the most recent date is kept.
        sp.edit().putString("show_update_today", time).commit();
    }

    /**
     * Returns true only if saveUpdateDate already ran on the same local calendar day. A new day
     * produces a different string, so the result is false until the next save.
     */
    public static boolean isUpdateShownToday(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        // The fixed fallback string stands in for a missing entry, so a fresh install compares
        // false unless the formatted date happens to equal that string.
        String lastTimeStr = sp.getString("show_update_today", "20000101");
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        // Plain string equality on yyyyMMdd works because the format is fixed-width and
        // zero-padded.
        return lastTimeStr.equals(time);
    }

    public static void setGgMode(Context context, String mode) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("gg_mode", mode).commit();
    }

    /**
     * Returns "-1" when no mode was ever stored, so callers can tell "unset" from a saved value.
     */
    public static String getGgMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("gg_mode", "-1");
    }

    /**
     * Returns null, not an empty string, when nothing was stored. The value is an opaque string
     * written as a whole by setPushMsgList.
     */
    public static String getPushMsgList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("push_msg_list", null);
    }

    public static void setPushMsgList(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("push_msg_list", value).commit();
    }


    /**
     * A saved theme always wins. Otherwise the default is the first installed package from
     * StorageConfig.launcherPackages, and if none is found, the hard-coded launcher package.
     */
    public static final String getCurrentTheme(Context context){
        // This lookup runs on every call, even when a stored theme exists and the result will be
        // discarded.
        String defValue =  SystemUtils.findFirstInstalledPackage(context,StorageConfig.launcherPackages);
        if (defValue == null) {
            defValue = "com.jalvaza.launcher2";
        }

        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("current_theme", defValue);
    }

    public static final void setCurrentTheme(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("current_theme", value).commit();
    }

    /**
     * Index of the tab shown last. Zero is returned when unset, so the first tab is the default.
     */
    public static final int getLastTimeTab(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getInt("LAST_TIME_TAB", 0);
    }

    public static final void setLastTimeTab(Context context,int lastTab){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putInt("LAST_TIME_TAB", lastTab).commit();
    }

    /**
     * A flag that defaults to false until setOnceOpenGoto stores true.
     */
    public static final boolean getOnceOpenGoto(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getBoolean("once_open_goto", false);
    }

    public static final void setOnceOpenGoto(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("once_open_goto", value).commit();
    }

    /**
     * Reads the "adclose" key only. setAdclose2 writes a separate "adclose2" key, so it has no
     * effect on this result.
     */
    public static final boolean getAdclose(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getBoolean("adclose", false);
    }

    public static final void setAdclose(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("adclose", value).commit();
    }


    /**
     * Writes "adclose2", which is independent of the "adclose" flag read by getAdclose.
     */
    public static final void setAdclose2(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("adclose2", value).commit();
    }

    /**
     * The date is an opaque caller-supplied string, with no format imposed here. It is null when
     * never set.
     */
    public static final String getDate(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("date", null);
    }

    public static final void setDate(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("date", value).commit();
    }

    /**
     * Defaults to true, so a missing key means first start until setFirstStart(false) is stored.
     */
    public static final boolean getFirstStart(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getBoolean("first_start" , true);
    }

    public static final void setFirstStart(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("first_start", value).commit();
    }

    /**
     * Paired with getDateActiveSend, which is kept under its own key and set separately.
     */
    public static final boolean getActiveSend(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getBoolean("active_send", false);
    }

    public static final void setActiveSend(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("active_send", value).commit();
    }

    public static final String getDateActiveSend(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("date_active_send" , null);
    }

    public static final void setDateActiveSend(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("date_active_send", value).commit();
    }

    /**
     * Null means no wallpaper has been recorded. The guide wallpaper is kept under a separate key.
     */
    public static final String getCurrentWallpaper(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("current_wallpaper", null);
    }

    public static final void setCurrentWallpaper(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("current_wallpaper", value).commit();
    }
    
    public static final String getCurrentGuideWallpaper(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("current_guide_wallpaper", null);
    }

    public static final void setCurrentGuideWallpaper(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("current_guide_wallpaper", value).commit();
    }
    
    /**
     * Writes "updata_date", a different key from "show_update_today", so it does not change what
     * isUpdateShownToday returns.
     */
    public static final void setUpdateDate(Context context, String  value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("updata_date", value).commit();
    }

    /**
     * A long stored by setLogTime. 0 is returned when unset, so callers see no previous log time.
     */
    public static final long getLogTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getLong("log_time", 0);
    }

    public static final void setLogTime(Context context,long value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putLong("log_time", value).commit();
    }

    /**
     * Returns null when the "user_name" key is absent.
     */
    public static final String getUserName(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("user_name", null);
    }

    public static final String getUserPhonenumber(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("user_phonenumber", null);
    }

    /**
     * Stored as a plain string with no validation.
     */
    public static final void setUserPhonenumber(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("user_phonenumber", value).commit();
    }

    public static final String getXiubizhiUn(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("xiubizhi_un", null);
    }

    public static final void setXiubizhiUn(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("xiubizhi_un", value).commit();
    }

    public static final String getLauncherUn(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("launcher_un", null);
    }

    public static final void setLauncherUn(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putString("launcher_un", value).commit();
    }

    /**
     * Defaults to false until setBalloonGuidePager stores true.
     */
    public static final boolean getBalloonGuidePager(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getBoolean("balloon_guide_pager", false);
    }

    public static final void setBalloonGuidePager(Context context,boolean value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putBoolean("balloon_guide_pager", value).commit();
    }

    /**
     * String.split drops trailing empty strings. A stored "5,7," yields ["5","7"], but an empty or
     * missing list yields a one-element array holding "".
     */
    public static final String[] getAdIdList(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getString("ad_id_list", "").split(",");
    }

    /**
     * Appends the id followed by a comma without checking for duplicates. From an empty list,
     * appendAdId(5) then appendAdId(7) stores "5,7,".
     */
    public static final void appendAdId(Context context,int value){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        String ids = sp.getString("ad_id_list", "");
        // Read and write are separate steps. A write to the key between them from elsewhere would
        // be overwritten by this concatenation.
        sp.edit().putString("ad_id_list", ids + value + ",").commit();
    }
    
    /**
     * Stores an int flag under its own key. getIsUserInt returns 0 when it was never written.
     */
    public static final void setIsUserInt(Context context, int is_user){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        sp.edit().putInt("is_user_int", is_user).commit();
    }
    
    public static int getIsUserInt(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.settings.prefs", 0);
        return sp.getInt("is_user_int", 0);
    }
}
