package com.example.zzb.screenlock;

import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.PreferenceUtils;
import com.jalvaza.start.Phone;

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

    @Test
    public void listsTheServersClassesAndTheLockScreenUsesTheChoice() throws Exception {
        StandIn.start();
        final Application app = RuntimeEnvironment.getApplication();
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_settings_choose_classid).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChooseClassActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ChooseClassActivity> choose = Robolectric.buildActivity(ChooseClassActivity.class, open).setup();
        final GridView grid = choose.get().findViewById(R.id.gv_content_activity_choose_class);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() >= 5;
            }
        });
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
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return AppPrefs.getWallpaperInfos(app) != null;
            }
        });
        JSONArray list = new JSONArray(AppPrefs.getWallpaperInfos(app));
        assertEquals(4, list.length());
        for (int i = 0; i < list.length(); i++) {
            assertEquals("1002", list.getJSONObject(i).getString("class_id"));
        }
    }
}
