package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.screenlock.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private Intent screenOffStartsLock() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheLockScreen() {
        PreferenceUtils.putPref(RuntimeEnvironment.getApplication(), "need_lock", true);
        Intent started = screenOffStartsLock();
        assertNotNull(started);
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void noLockWhenTheLockIsSwitchedOff() {
        PreferenceUtils.putPref(RuntimeEnvironment.getApplication(), "need_lock", false);
        assertNull(screenOffStartsLock());
    }
}
