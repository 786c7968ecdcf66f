/*
 * Robolectric tests that drive the lock screen's online wallpapers, its pull-up menu and its
 * weather line with the same touch helpers the settings and gesture tests use. Each test starts a
 * fresh phone and the lock service in @Before and stops the phone in @After, so the app field
 * always belongs to the running test. lockWithOnlineWallpapers switches automatic change on and
 * the Wi-Fi-only limit off in the settings, turns the screen off, then blocks until a stored
 * wallpaper URL starting with "http" appears; the wallpaper and menu tests all start from that
 * state. The weather tests instead grant coarse location, feed the phone a network location and
 * wait for the weather text to fill.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;
import com.jalvaza.start.Phone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The lock screen's online wallpapers, its menu and the weather line, on the phone's screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LockWallpaperTest {

    private Application app;

    @Before
    public void phone() throws Exception {
        app = Phone.start();
        // The lock service is started right after the phone, so every test begins with it running
        // and screenOff can bring up the lock screen.
        runLockService();
    }

    @After
    public void end() {
        Phone.stop();
    }

    /** Automatic change switched on in the settings (on any network), then the screen goes off: the lock screen. */
    private ScreenLockActivity lockWithOnlineWallpapers() throws Exception {
        LockSettingActivity settings = openSettings();
        // Automatic change is off on a new install, so this tap switches it on.
        tap(settings.findViewById(R.id.rl_settings_auto_change));
        // The Wi-Fi-only limit starts on; tapping it turns it off, so the download runs on any
        // network the simulated phone has.
        tap(settings.findViewById(R.id.rl_settings_auto_change_only_wifi));
        ScreenLockActivity lock = screenOff(settings);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                // String.valueOf turns a missing URL into "null", which does not start with
                // "http", so the wait keeps going until a real URL is stored instead of failing on
                // null.
                return String.valueOf(AppPrefs.getLastSettedWallpaperUrl(app)).startsWith("http");
            }
        });
        return lock;
    }

    private String bigPic(int index) throws Exception {
        // Parses the stored list again on every call, so it reflects the latest fetch; the index
        // picks the entry and "big_pic" names its picture URL.
        return new JSONArray(AppPrefs.getWallpaperInfos(app)).getJSONObject(index).getString("big_pic");
    }

    private static void tapMenu(ScreenLockActivity lock, int position) {
        // The grid only has child views once it has been laid out, so callers open the menu with
        // openMenu before tapping a position.
        GridView menu = lock.mainLayout.findView(R.id.gv_lock_menu);
        tap(menu.getChildAt(position).findViewById(R.id.ll_item_lock_menu));
    }

    @Test
    public void fetchesTheWallpaperListAndShowsItsFirstPictureCutToTheScreen() throws Exception {
        ScreenLockActivity lock = lockWithOnlineWallpapers();
        JSONArray list = new JSONArray(AppPrefs.getWallpaperInfos(app));
        assertEquals(24, list.length());
        assertEquals("101", list.getJSONObject(0).getString("id"));
        // The first entry's picture is the one set first, so its URL is the last one stored.
        assertEquals(bigPic(0), AppPrefs.getLastSettedWallpaperUrl(app));
        // the 480x854 picture, cut to the screen's shape (360x640 dp)
        Bitmap shown = ((BitmapDrawable) lock.mainLayout.getBackground()).getBitmap();
        assertEquals(854, shown.getHeight());
        // The width follows the screen's shape at the picture's full height: for 360x640 dp, (int)
        // (854 * 360 / 640) = (int) 480.375 = 480.
        assertEquals((int) (854f * LockUtils.getScreenWidth(app) / LockUtils.getScreenHeight(app)), shown.getWidth());
        // kept for the lock screen's next start, in the lock folder on the phone's storage
        final File saved = new File(Environment.getExternalStorageDirectory() + "/screenLock", "tmpFile.png");
        waitFor(new Phone.Condition() {
            public boolean holds() {
                // The file is written after the picture is shown, so the test waits; length() is 0
                // both before the file exists and while it is empty.
                return saved.length() > 0;
            }
        });
    }

    private static Bitmap background(ScreenLockActivity lock) {
        // Assumes the layout's background is a BitmapDrawable, as the wallpaper code sets it;
        // anything else throws ClassCastException.
        return ((BitmapDrawable) lock.mainLayout.getBackground()).getBitmap();
    }

    @Test
    public void swipingTheWallpaperButtonShowsTheWaitingPictureCutToTheScreen() throws Exception {
        final ScreenLockActivity lock = lockWithOnlineWallpapers();
        final Bitmap before = background(lock);
        View button = lock.mainLayout.findView(R.id.iv_random_wallpaper_btn);
        float middle = button.getHeight() / 2f;
        // A horizontal drag through the button's middle, to the right by half the lock layout's
        // width.
        ScreenLockGestureTest.swipe(button, middle, middle, middle + lock.mainLayout.getWidth() / 2f, middle);
        // Compared by reference: a new Bitmap object on the background is the sign that the
        // waiting picture has replaced the first one.
        waitFor(() -> background(lock) != before);
        Bitmap shown = background(lock);
        // Same cut as the first picture, but taken from whatever height the waiting picture has
        // instead of a fixed 854.
        assertEquals((int) (shown.getHeight() * (float) LockUtils.getScreenWidth(app) / LockUtils.getScreenHeight(app)),
                shown.getWidth());
    }

    @Test
    public void menuGoesToNextAndPreviousPausesAndOpensSettings() throws Exception {
        ScreenLockActivity lock = lockWithOnlineWallpapers();
        ScreenLockGestureTest.openMenu(lock);
        // pictures 1 and 2 wait in the two swipe layers, so "next" shows picture 3 and "previous" then picture 2
        tapMenu(lock, 2);
        waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return bigPic(3).equals(AppPrefs.getLastSettedWallpaperUrl(app));
            }
        });
        // Position 0 is "previous", which steps the stored URL back to entry 2.
        tapMenu(lock, 0);
        waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return bigPic(2).equals(AppPrefs.getLastSettedWallpaperUrl(app));
            }
        });
        tapMenu(lock, 1); // pause the automatic change
        GridView menu = lock.mainLayout.findView(R.id.gv_lock_menu);
        // Once paused, the item at position 1 shows the hundred_change label.
        assertEquals(lock.getString(R.string.hundred_change),
                ((TextView) menu.getChildAt(1).findViewById(R.id.tv_item_lock_menu)).getText().toString());

        // Clears earlier starts so getNextStartedActivity returns the one the settings item
        // causes.
        shadowOf(app).clearNextStartedActivities();
        tapMenu(lock, 4); // settings
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(LockSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The extra key is read exactly as spelled; the lock passes it as true when it opens the
        // settings and then finishes.
        assertTrue(settings.getBooleanExtra("need_lcok_on_finish", false));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void menuSetsTheShownPictureAsSystemWallpaper() throws Exception {
        ScreenLockActivity lock = lockWithOnlineWallpapers();
        ScreenLockGestureTest.openMenu(lock);
        // Position 3 sets the shown picture as the system wallpaper; the work ends with a toast,
        // so any toast is taken as the sign that it has finished.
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

    /** The phone's geocoder: the phone is in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            address.setAdminArea("上海市");
            return Collections.singletonList(address);
        }
    }

    /** The lock with the location permission, once the phone's network location has arrived: its weather line, filled. */
    private TextView weatherOnceLocated() throws Exception {
        // Granted before the lock screen starts, so the lock can ask for a location when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ScreenLockActivity lock = screenOff(Phone.launch(null).get());
        final TextView weather = lock.mainLayout.findView(R.id.tv_weather_screen_lock);
        // the phone's network location arrives
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // Stamped with the current time, so the location counts as fresh when it arrives.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                // Any non-empty text means the weather request has come back and filled the line.
                return weather.getText().length() > 0;
            }
        });
        return weather;
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void showsTheWeatherOfTheFoundCityAndKeepsItAfterTheLocationTimeout() throws Exception {
        TextView weather = weatherOnceLocated();
        assertEquals("上海 多云 16°", weather.getText().toString());
        // the finder's five seconds pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Phone.run(1000);
        assertEquals("上海 多云 16°", weather.getText().toString());
        // The city found through the geocoder is stored as its weather id.
        assertEquals("101020100", AppPrefs.getWeatherId(app));
    }

    @Test
    public void showsTheServersCityWeatherWhenTheGeocoderHasNoAddressForTheFoundLocation() throws Exception {
        // the phone's geocoder knows no address there
        TextView weather = weatherOnceLocated();
        // the server's city, named from the app's city list
        assertEquals("北京 晴 12°", weather.getText().toString());
    }
}
