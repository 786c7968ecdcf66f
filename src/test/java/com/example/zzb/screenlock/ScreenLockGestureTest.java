package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;
import com.nineoldandroids.animation.ValueAnimator;
import com.example.screenlock.util.FlashlightController;
import com.example.screenlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.StandIn;

/** The lock screen's gestures and quick tools: slide, pattern, camera, flashlight, memory cleaner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenLockGestureTest {

    private Application app;

    @Before
    public void allowLock() throws Exception {
        StandIn.start();
        // NineOldAndroids keeps running animators per thread; an earlier test's were cut off with its looper
        ValueAnimator.clearAllAnimations();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        PreferenceUtils.putPref(app, "need_lock", true);
    }

    private ActivityController<ScreenLockActivity> controller;

    private ScreenLockActivity openLock() {
        controller = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        idle(0);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger from (x0,y0) to (x1,y1) on the view, over 200 ms. */
    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void slideUp(ScreenLockActivity lock, float distance) {
        swipe(lock.mainLayout.findView(R.id.im_bg_screen_lock), 150, 400, 150, 400 - distance);
        idle(1000);
    }

    @Test
    public void aLongSlideUnlocksAShortOneSpringsBack() {
        ScreenLockActivity lock = openLock();
        slideUp(lock, 20);
        assertFalse(lock.isFinishing());
        slideUp(lock, 300);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theStoredPatternUnlocksAfterTheSlide() {
        AppPrefs.setPassword(app, "0125");
        AppPrefs.setPasswordType(app, 1);
        ScreenLockActivity lock = openLock();
        slideUp(lock, 300);
        assertFalse(lock.isFinishing());
        View pattern = lock.mainLayout.findView(R.id.pdv_image_password_activity_screen_lock);
        assertEquals(View.VISIBLE, ((View) pattern.getParent()).getVisibility());
        ImagePasswordFragmentTest.drawPattern(pattern, 5, 0, 3, 6, 7);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.toast_password_is_wrong), ShadowToast.getTextOfLatestToast());
        ImagePasswordFragmentTest.drawPattern(pattern, 5, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void draggingTheCameraIconOpensTheCamera() {
        ScreenLockActivity lock = openLock();
        View camera = lock.mainLayout.findView(R.id.cbtn_screen_lock);
        float corner = camera.getMeasuredWidth() - 4;
        swipe(camera, corner, corner, corner - 200, corner - 200);
        idle(1000);
        assertTrue(lock.isFinishing());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !"android.media.action.STILL_IMAGE_CAMERA".equals(started.getAction()));
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() {
        ScreenLockActivity lock = openLock();
        View flash = lock.mainLayout.findView(R.id.iv_flash_light_lock_menu);
        // the device's camera, with a torch
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        FlashlightController.camera = camera;
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());
        assertEquals(R.drawable.bg_dock_white_rect, shadowOf(flash.getBackground()).getCreatedFromResId());

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(FlashlightController.camera);
        assertEquals(R.drawable.bg_dock_gray_rect, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void memoryCleanerStopsOtherAppsProcesses() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.app", 4242,
                new String[] { "com.other.app" });
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4343,
                new String[] { app.getPackageName() });
        shadowOf(am).setProcesses(Arrays.asList(other, own));
        ScreenLockActivity lock = openLock();
        lock.mainLayout.findView(R.id.ll_clean_memory_lock_menu).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        while (!ShadowProcess.wasKilled(4242) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(ShadowProcess.wasKilled(4343));
        idle(1000);
        TextView result = lock.mainLayout.findView(R.id.tv_clean_memory_lock_menu);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(lock.getString(R.string.cleaned_memory_not_need), result.getText().toString());
        idle(2500);
        assertEquals(View.INVISIBLE, result.getVisibility());
    }
}
