package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    private LockSettingActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsToggleTheStoredSettings() {
        assertFalse(AppPrefs.isWallpaperAutoChange(activity));
        tap(R.id.rl_settings_auto_change);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_auto_change)).isChecked());
        assertTrue(AppPrefs.isWallpaperAutoChange(activity));

        assertTrue(AppPrefs.isWallpaperAutoChangeOnlyWifi(activity));
        tap(R.id.rl_settings_auto_change_only_wifi);
        assertFalse(AppPrefs.isWallpaperAutoChangeOnlyWifi(activity));

        assertTrue(PreferenceUtils.getBooleanPref(activity, "hide_statusbar", true));
        tap(R.id.rl_settings_hide_status_bar);
        assertFalse(PreferenceUtils.getBooleanPref(activity, "hide_statusbar", true));
    }

    @Test
    public void finishRowClosesTheScreen() {
        tap(R.id.tv_finish_setting);
        assertTrue(activity.isFinishing());
    }
}
