/*
 * Tests the lock screen's gestures and quick tools, and holds the static helpers swipe, slideUp
 * and openMenu that other lock test classes reuse. Each test starts the phone, clears leftover
 * animators and runs the lock service, then reaches the lock screen by launching the app and
 * turning the screen off, or through the settings when a pattern is needed. Gestures are built as
 * touch events dispatched to the root view in window coordinates; afterwards the main looper is
 * advanced by a fixed time so animations and posted work settle before the assertions.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.example.screenlock.util.FlashlightController;
import com.jalvaza.start.Phone;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The lock screen's gestures and quick tools: slide, pattern, camera, flashlight, memory cleaner. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockGestureTest {

    private Application app;

    @Before
    public void phone() throws Exception {
        app = Phone.start();
        // NineOldAndroids keeps running animators per thread; an earlier test's were cut off with its looper
        ValueAnimator.clearAllAnimations();
        runLockService();
    }

    @After
    public void end() {
        Phone.stop();
    }

    /** The app started from its icon, then the screen goes off: the lock screen. */
    private static ScreenLockActivity lockScreen() throws Exception {
        // Launching with a null intent starts the app as from its icon; screenOff then returns the
        // lock screen it opens.
        return screenOff(Phone.launch(null).get());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger from (x0,y0) to (x1,y1) of the view (its own coordinates) over 200 ms, on the view's window. */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Turns the view's own coordinates into window coordinates, which the root view expects.
        v.getLocationInWindow(at);
        View screen = v.getRootView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        // Four moves 50 ms apart cover 25, 50, 75 and 100 percent of the path: from x0 = 0 to x1 =
        // 100 they land at 25, 50, 75 and 100.
        for (int i = 1; i <= 4; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * i / 4, at[1] + y0 + (y1 - y0) * i / 4, 0));
        }
        // The event times are made up; the looper does not run between events, so callers idle
        // afterwards for the animations.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
    }

    /** A slide up from the lower middle of the lock screen. */
    static void slideUp(ScreenLockActivity lock, float distance) {
        View screen = lock.mainLayout;
        float x = screen.getWidth() / 2f;
        // Starts at 60 percent of the height: on a 1000-pixel layout a 300-pixel slide runs from y
        // 600 to y 300.
        float y = screen.getHeight() * 0.6f;
        swipe(screen, x, y, x, y - distance);
        // Gives the unlock or spring-back animation time to finish.
        idle(1000);
    }

    /** The menu handle at the bottom dragged up by the menu's height: the lock menu and its tools open. */
    static void openMenu(ScreenLockActivity lock) {
        View handle = lock.mainLayout.findView(R.id.iv_menu_btn);
        View menu = lock.mainLayout.findView(R.id.fl_lock_menu);
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        // Dragging by the menu's full height pulls it open in one move.
        swipe(handle, x, y, x, y - menu.getHeight());
        idle(1000);
        // Checked inside the helper so a callee test fails here if the menu did not open.
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void aLongSlideUnlocksAShortOneSpringsBack() throws Exception {
        ScreenLockActivity lock = lockScreen();
        // 20 pixels is too short to unlock, while 300 pixels is long enough.
        slideUp(lock, 20);
        assertFalse(lock.isFinishing());
        slideUp(lock, 300);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void thePatternSetInTheSettingsUnlocksAfterTheSlide() throws Exception {
        LockSettingActivity settings = openSettings();
        // Stores the pattern through cells 0, 1, 2 and 5 before the screen goes off.
        ImagePasswordFragmentTest.setPattern(settings, 0, 1, 2, 5);
        ScreenLockActivity lock = screenOff(settings);
        slideUp(lock, 300);
        assertFalse(lock.isFinishing());
        View pattern = lock.mainLayout.findView(R.id.pdv_image_password_activity_screen_lock);
        assertTrue(pattern.isShown());
        // Uses the same leading argument as the correct drawing below but cells 0, 3, 6, 7, so
        // only the path differs.
        ImagePasswordFragmentTest.drawPattern(pattern, 5, 0, 3, 6, 7);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.toast_password_is_wrong), ShadowToast.getTextOfLatestToast());
        ImagePasswordFragmentTest.drawPattern(pattern, 5, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aShortDragOfTheCameraIconSpringsBackALongOneOpensTheCamera() throws Exception {
        ScreenLockActivity lock = lockScreen();
        View camera = lock.mainLayout.findView(R.id.cbtn_screen_lock);
        // the icon in the view's lower right corner
        float inset = 32 * camera.getResources().getDisplayMetrics().density;
        float x = camera.getWidth() - inset;
        float y = camera.getHeight() - inset;
        swipe(camera, x, y, x - 20, y - 20);
        idle(1000);
        assertFalse(lock.isFinishing());

        // The same diagonal drag, but 200 pixels instead of 20, opens the camera.
        swipe(camera, x, y, x - 200, y - 200);
        idle(1000);
        assertTrue(lock.isFinishing());
        Intent started;
        // Skips other started activities until the still-image camera intent or the end of the
        // queue.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !"android.media.action.STILL_IMAGE_CAMERA".equals(started.getAction()));
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", started.getAction());
        // The camera is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() throws Exception {
        ScreenLockActivity lock = lockScreen();
        openMenu(lock);
        View flash = lock.mainLayout.findView(R.id.iv_flash_light_lock_menu);
        // the device's camera, with a torch
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        // Handing the test's camera to the controller's static field makes the taps work on this
        // instance, whose torch mode was just added to the supported modes.
        FlashlightController.camera = camera;
        tap(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());
        // The button's background marks the torch as on with the white rectangle.
        assertEquals(R.drawable.bg_dock_white_rect, shadowOf(flash.getBackground()).getCreatedFromResId());

        tap(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Turning off releases the camera and clears the static field, so the next tap has to
        // obtain a camera again.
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
        // Two processes run: another app's with pid 4242 and this app's own with pid 4343.
        shadowOf(am).setProcesses(Arrays.asList(other, own));
        ScreenLockActivity lock = lockScreen();
        openMenu(lock);
        tap(lock.mainLayout.findView(R.id.ll_clean_memory_lock_menu));
        // The cleaning runs off the main thread, so the test polls real time for up to five
        // seconds instead of idling the looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (!ShadowProcess.wasKilled(4242) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(4242));
        // The app's own process is spared.
        assertFalse(ShadowProcess.wasKilled(4343));
        idle(1000);
        TextView result = lock.mainLayout.findView(R.id.tv_clean_memory_lock_menu);
        assertEquals(View.VISIBLE, result.getVisibility());
        // With the simulated processes the cleaner reports that no memory needed cleaning.
        assertEquals(lock.getString(R.string.cleaned_memory_not_need), result.getText().toString());
        // The result line hides itself again within the next 2.5 seconds.
        idle(2500);
        assertEquals(View.INVISIBLE, result.getVisibility());
    }
}
