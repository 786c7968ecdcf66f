package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.PreferenceUtils;
import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The lock settings (screenlock job "settings"), opened from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @After
    public void end() {
        Phone.stop();
    }

    /** The app's main screen, its left menu opened; the menu's lock entry opens the lock settings. */
    public static LockSettingActivity openSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Phone.launch(null).get();
        // a new user's first start shows the guide over the screen; the phone's menu key opens the left menu
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Lets the menu open before its list is read.
        idle(100);
        ListView menu = main.findViewById(com.jalvaza.picturestore.R.id.left_list);
        shadowOf(app).clearNextStartedActivities();
        // While checking is on, starting an activity that resolves to nothing throws. It is
        // switched off again straight after the tap.
        shadowOf(app).checkActivities(true); // the phone has no com.jalvaza.launcher2: its settings cannot open
        // Child 1 is the lock entry. getChildAt counts only the rows laid out, so a scrolled list
        // would shift it.
        tap(menu.getChildAt(1));
        shadowOf(app).checkActivities(false);
        LockSettingActivity settings = Phone.next(main, LockSettingActivity.class);
        idle(100);
        // the first visit offers to make the app the home screen: the user goes back from the tip
        ShadowDialog.getLatestDialog().onBackPressed();
        return settings;
    }

    /** A finger taps the centre of the view as laid out on its window (scrolled into sight first, as a user does). */
    public static void tap(View v) {
        // Scrolls the view into sight first, so the touch lands inside the window.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle(50);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a 100x40 view at (20, 300) in its window is touched at (70, 320).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatched from the root so every parent sees the touch. The up comes 50 ms after the
        // down, well short of a long press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handling and short animations finish before the caller checks.
        idle(200);
    }

    public static void idle(long ms) {
        // Advances the main looper's clock and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rowsToggleTheStoredSettingsAndTheFinishRowCloses() throws Exception {
        LockSettingActivity settings = openSettings();
        assertFalse(AppPrefs.isWallpaperAutoChange(settings));
        tap(settings.findViewById(R.id.rl_settings_auto_change));
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_auto_change)).isChecked());
        assertTrue(AppPrefs.isWallpaperAutoChange(settings));

        // Wi-Fi only is on by default.
        assertTrue(AppPrefs.isWallpaperAutoChangeOnlyWifi(settings));
        tap(settings.findViewById(R.id.rl_settings_auto_change_only_wifi));
        assertFalse(AppPrefs.isWallpaperAutoChangeOnlyWifi(settings));

        assertTrue(PreferenceUtils.getBooleanPref(settings, "hide_statusbar", true));
        tap(settings.findViewById(R.id.rl_settings_hide_status_bar));
        assertFalse(PreferenceUtils.getBooleanPref(settings, "hide_statusbar", true));

        tap(settings.findViewById(R.id.tv_finish_setting));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeKeyWithTheSavedHomeAppUninstalledShowsTheChooserAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the home app the user chose earlier has since been uninstalled from the phone
        AppPrefs.setDefaultLauncher(app, "com.gone.launcher");
        // With checking on, the saved package resolves to nothing, as on a phone where it was
        // uninstalled.
        shadowOf(app).checkActivities(true);
        // the home key: the system starts the app's home activity
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        EmptyLauncher launcher = Robolectric.buildActivity(EmptyLauncher.class, home).setup().get();
        shadowOf(app).checkActivities(false);
        assertFalse(launcher.isFinishing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ChooseDialog);
        assertTrue(chooser.isShowing());
        // The saved home app is forgotten: reset to "".
        assertEquals("", AppPrefs.getDefaultLauncher(app));
    }
}
