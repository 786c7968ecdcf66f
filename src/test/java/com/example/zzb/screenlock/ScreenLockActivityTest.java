/*
 * Tests the PIN unlock and the lock screen's check for the overlay permission. The first test sets
 * a PIN in the settings, turns the screen off and slides up; the slide shows the keypad instead of
 * unlocking, a wrong PIN keeps the lock open with a toast, and the set PIN finishes it. The second
 * builds the lock screen directly while overlay drawing is not granted, checks that it asks for
 * the system permission screen, and then delivers a granted result so the lock closes.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockPasswordFragmentTest.setPin;
import static com.example.zzb.screenlock.LockPasswordFragmentTest.typeDigits;
import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.example.screenlock.util.PreferenceUtils;
import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** PIN unlock: the PIN set in the settings, the lock screen from the screen-off. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @After
    public void end() {
        Phone.stop();
    }

    @Test
    public void afterTheSlideAWrongPinKeepsTheLockAndTheSetOneUnlocks() throws Exception {
        runLockService();
        LockSettingActivity settings = openSettings();
        setPin(settings, "1234");
        ScreenLockActivity lock = screenOff(settings);
        // A 300-pixel slide unlocks when no password is set; with a PIN it brings up the keypad
        // instead.
        ScreenLockGestureTest.slideUp(lock, 300);
        View keyPad = lock.mainLayout.findView(R.id.et_password);
        assertEquals(View.VISIBLE, keyPad.getVisibility());

        typeDigits(keyPad, "4321");
        assertFalse(lock.isFinishing());
        // A wrong PIN keeps the lock and shows the "wrong, try again" toast.
        assertEquals(lock.getString(R.string.toast_password_is_wrong_try_again), ShadowToast.getTextOfLatestToast());
        typeDigits(keyPad, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockOpenedBeforeTheOverlayPermissionAsksForItAndClosesWhenGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process on a phone where the app may not yet draw over other apps; the lock is switched on
        ReflectionHelpers.setStaticField(ScreenLockActivity.class, "overlayPermissionGranted", false);
        PreferenceUtils.putPref(app, "need_lock", true);
        ActivityController<ScreenLockActivity> c = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        // While the permission is missing, the lock screen builds no main layout.
        assertNull(c.get().mainLayout);
        // The request is started for a result, so the answer comes back through receiveResult with
        // the same intent.
        Intent ask = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // the user allows it on the system's screen and comes back: the lock screen closes
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(c.get()).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(c.get().isFinishing());
        // Drives the activity to destroy so it does not outlive the test.
        c.pause().stop().destroy();
    }
}
