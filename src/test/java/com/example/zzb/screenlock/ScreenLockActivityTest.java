package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockPasswordFragmentTest.setPin;
import static com.example.zzb.screenlock.LockPasswordFragmentTest.typeDigits;
import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        ScreenLockGestureTest.slideUp(lock, 300);
        View keyPad = lock.mainLayout.findView(R.id.et_password);
        assertEquals(View.VISIBLE, keyPad.getVisibility());

        typeDigits(keyPad, "4321");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.toast_password_is_wrong_try_again), ShadowToast.getTextOfLatestToast());
        typeDigits(keyPad, "1234");
        assertTrue(lock.isFinishing());
    }
}
