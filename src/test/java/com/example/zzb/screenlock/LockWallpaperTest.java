package com.example.zzb.screenlock;

import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.jalvaza.start.Phone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandIn;

/** The lock screen's online wallpapers, its menu and the weather line, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LockWallpaperTest {

    private Application app;
    private ActivityController<ScreenLockActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        PreferenceUtils.putPref(app, "need_lock", true);
        AppPrefs.setWallpaperAutoChange(app, true);
        AppPrefs.setWallpaperAutoChangeOnlyWifi(app, false);
        // already reported today, three wallpapers shown so far today
        AppPrefs.setLockCurrentDateToday(app);
        AppPrefs.setLockRandomCount(app, 3);
    }

    private ScreenLockActivity openLock() throws Exception {
        controller = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity lock = controller.get();
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return String.valueOf(AppPrefs.getLastSettedWallpaperUrl(app)).startsWith("http");
            }
        });
        return lock;
    }

    private String bigPic(int index) throws Exception {
        return new JSONArray(AppPrefs.getWallpaperInfos(app)).getJSONObject(index).getString("big_pic");
    }

    private void tapMenu(ScreenLockActivity lock, int position) {
        GridView menu = lock.mainLayout.findView(R.id.gv_lock_menu);
        menu.getAdapter().getView(position, null, menu).findViewById(R.id.ll_item_lock_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesTheWallpaperListAndShowsItsFirstPicture() throws Exception {
        ScreenLockActivity lock = openLock();
        JSONArray list = new JSONArray(AppPrefs.getWallpaperInfos(app));
        assertEquals(24, list.length());
        // the server starts after the three already shown today
        assertEquals("104", list.getJSONObject(0).getString("id"));
        assertEquals(bigPic(0), AppPrefs.getLastSettedWallpaperUrl(app));
        assertTrue(lock.mainLayout.getBackground() instanceof BitmapDrawable);
        // kept for the lock screen's next start, in the lock folder on the phone's storage
        final File saved = new File(Environment.getExternalStorageDirectory() + "/screenLock", "tmpFile.png");
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return saved.length() > 0;
            }
        });
    }

    @Test
    public void menuGoesToNextAndPreviousPausesAndOpensSettings() throws Exception {
        final ScreenLockActivity lock = openLock();
        // pictures 1 and 2 wait in the two swipe layers, so "next" shows picture 3 and "previous" then picture 2
        tapMenu(lock, 2);
        waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return bigPic(3).equals(AppPrefs.getLastSettedWallpaperUrl(app));
            }
        });
        tapMenu(lock, 0);
        waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return bigPic(2).equals(AppPrefs.getLastSettedWallpaperUrl(app));
            }
        });
        tapMenu(lock, 1); // pause the automatic change
        GridView menu = lock.mainLayout.findView(R.id.gv_lock_menu);
        assertEquals(lock.getString(R.string.hundred_change), ((TextView) menu.getAdapter().getView(1, null, menu)
                .findViewById(R.id.tv_item_lock_menu)).getText().toString());

        tapMenu(lock, 4); // settings
        Intent settings = shadowOf(app).getNextStartedActivity();
        while (settings != null && !LockSettingActivity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(settings);
        assertTrue(settings.getBooleanExtra("need_lcok_on_finish", false));
        assertTrue(lock.isFinishing());
        controller.destroy();
        assertFalse(AppPrefs.isWallpaperAutoChange(app));
    }

    @Test
    public void menuSetsTheShownPictureAsSystemWallpaper() throws Exception {
        ScreenLockActivity lock = openLock();
        tapMenu(lock, 3);
        final WallpaperManager wm = WallpaperManager.getInstance(app);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        Bitmap set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // the shown picture, scaled to the screen's height
        assertEquals(LockUtils.getScreenHeight(app), set.getHeight());
        assertEquals(lock.getString(R.string.wallpaper_setted_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheWeatherOfTheChosenCity() throws Exception {
        AppPrefs.setWeatherCity(app, "上海");
        AppPrefs.setWeatherId(app, "101020100");
        final ScreenLockActivity lock = openLock();
        final TextView weather = lock.mainLayout.findView(R.id.tv_weather_screen_lock);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return weather.getText().length() > 0;
            }
        });
        assertEquals("上海 多云 16°", weather.getText().toString());
    }
}
