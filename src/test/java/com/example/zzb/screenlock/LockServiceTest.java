package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen on screen-off: LockService, started with the app, and the settings' switch. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @After
    public void end() {
        Phone.stop();
    }

    /**
     * The phone as the app's lock needs it: the lock draws over other apps (granted to this targetSdk 22 app at
     * install), and the LockService the app's start asked for (PictureApplication: ServiceDaemon.start) runs.
     */
    public static void runLockService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        Intent started;
        // Started services are drained in order until LockService is reached. Any others started
        // earlier are consumed and dropped, and running out fails the assert below.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !LockService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the app starts LockService", started);
        // No flags, start id 1, as for the service's first start.
        Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
    }

    /** The phone's screen goes off (the system's broadcast reaches the app); true if the app started its lock screen. */
    public static boolean screenOffStartsTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so the peek below can only see an activity started by this screen-off.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper; idling runs the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // Peek, not get, leaves the intent queued for Phone.next in screenOff.
        Intent started = shadowOf(app).peekNextStartedActivity();
        return started != null && ScreenLockActivity.class.getName().equals(started.getComponent().getClassName());
    }

    /** The screen goes off; the lock screen the app started, launched (from: any activity of the app). */
    public static ScreenLockActivity screenOff(Activity from) {
        assertTrue("the screen-off starts the lock screen", screenOffStartsTheLock());
        ScreenLockActivity lock = Phone.next(from, ScreenLockActivity.class);
        // Lets the lock screen's posted work run before callers touch its views.
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    @Test
    public void screenOffShowsTheLockScreenUntilTheSettingsSwitchItOff() throws Exception {
        runLockService();
        LockSettingActivity settings = openSettings();
        CheckBox applyLock = (CheckBox) settings.findViewById(R.id.cb_apply_lock);
        // The lock is switched on by default.
        assertTrue(applyLock.isChecked());
        ScreenLockActivity lock = screenOff(settings);
        ScreenLockGestureTest.slideUp(lock, 300);
        assertTrue(lock.isFinishing());

        tap(settings.findViewById(R.id.rl_settings_apply_lock));
        assertFalse(applyLock.isChecked());
        // With the switch off, a screen-off starts no activity at all.
        assertFalse(screenOffStartsTheLock());
    }
}
