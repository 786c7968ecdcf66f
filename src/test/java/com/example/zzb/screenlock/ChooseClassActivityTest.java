/*
 * Checks the wallpaper class chooser opened from the lock settings and what the lock screen then
 * fetches. The class ticked in the grid is saved by the complete button to AppPrefs as a
 * comma-terminated id list, and after the next screen-off every stored wallpaper entry must carry
 * that class id. Both waits use waitFor because the grid and the stored wallpaper list fill in
 * after their activities start.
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

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.example.screenlock.util.AppPrefs;
import com.jalvaza.start.Phone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The lock wallpapers' classes, chosen from the lock settings; the lock screen then asks for those only. */
@RunWith(RobolectricTestRunner.class)
public class ChooseClassActivityTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
        // The lock service must be running for the later screenOff to start a lock screen.
        runLockService();
    }

    @After
    public void end() {
        Phone.stop();
    }

    @Test
    public void listsTheServersClassesAndTheLockScreenUsesTheChoice() throws Exception {
        // app is final so the anonymous Condition below can read it.
        final Application app = RuntimeEnvironment.getApplication();
        LockSettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.rl_settings_choose_classid));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChooseClassActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ChooseClassActivity> choose = Robolectric.buildActivity(ChooseClassActivity.class, open).setup();
        final GridView grid = choose.get().findViewById(R.id.gv_content_activity_choose_class);
        // At least five rows must be laid out before getChildAt can reach the ones the test taps.
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return grid.getChildCount() >= 5;
            }
        });
        // "all" first, then the server's four classes
        assertEquals(5, grid.getAdapter().getCount());
        // Index 2 is the second server class, since index 0 is the all entry.
        CheckBox cartoon = (CheckBox) grid.getChildAt(2);
        assertEquals("动漫", cartoon.getText().toString());
        tap(cartoon);
        tap(choose.get().findViewById(R.id.tv_complete_activity_choose_class));
        assertTrue(choose.get().isFinishing());
        choose.pause().stop().destroy();
        // One ticked class gives its id followed by a comma; the chooser must already be destroyed
        // here.
        assertEquals("1002,", AppPrefs.getWallpaperClass(app));

        // the lock screen now asks for that class only
        screenOff(settings);
        // The wallpaper list stays null until the lock screen's request stores it.
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return AppPrefs.getWallpaperInfos(app) != null;
            }
        });
        JSONArray list = new JSONArray(AppPrefs.getWallpaperInfos(app));
        // All four returned entries must carry the chosen class id.
        assertEquals(4, list.length());
        for (int i = 0; i < list.length(); i++) {
            assertEquals("1002", list.getJSONObject(i).getString("class_id"));
        }
    }
}
