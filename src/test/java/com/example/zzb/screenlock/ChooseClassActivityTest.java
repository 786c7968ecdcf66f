package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.PreferenceUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChooseClassActivityTest {

    private static void waitUntil(GridView grid, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (grid.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void listsTheServersClassesAndTheLockScreenUsesTheChoice() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_settings_choose_classid).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChooseClassActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ChooseClassActivity> choose = Robolectric.buildActivity(ChooseClassActivity.class, open).setup();
        GridView grid = choose.get().findViewById(R.id.gv_content_activity_choose_class);
        waitUntil(grid, 5);
        // "all" first, then the server's four classes
        assertEquals(5, grid.getAdapter().getCount());
        CheckBox cartoon = (CheckBox) grid.getAdapter().getView(2, null, grid);
        assertEquals("动漫", cartoon.getText().toString());
        cartoon.performClick();
        choose.get().findViewById(R.id.tv_complete_activity_choose_class).performClick();
        assertTrue(choose.get().isFinishing());
        choose.pause().stop().destroy();
        assertEquals("1002,", AppPrefs.getWallpaperClass(app));

        // the lock screen now asks for that class only
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        PreferenceUtils.putPref(app, "need_lock", true);
        Robolectric.buildActivity(ScreenLockActivity.class).setup();
        long deadline = System.currentTimeMillis() + 15000;
        while (AppPrefs.getWallpaperInfos(app) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONArray list = new JSONArray(AppPrefs.getWallpaperInfos(app));
        assertEquals(4, list.length());
        for (int i = 0; i < list.length(); i++) {
            assertEquals("1002", list.getJSONObject(i).getString("class_id"));
        }
    }
}
