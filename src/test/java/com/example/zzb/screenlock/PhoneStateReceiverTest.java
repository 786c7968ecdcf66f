/*
 * Tests how the lock screen reacts to phone call state. callState sets the simulated
 * TelephonyManager's state, broadcasts ACTION_PHONE_STATE_CHANGED and drains the main looper, so
 * the receivers have run before any assertion. The one test grants READ_PHONE_STATE, sets a PIN
 * and turns the screen off; ringing must finish the lock and keep the next screen-off from
 * starting it, and going idle must start ScreenLockActivity again.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockPasswordFragmentTest.setPin;
import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockServiceTest.screenOffStartsTheLock;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call closes the lock screen and holds it back; when the call ends, the lock (a PIN is set) comes back. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    private Application app;

    @Before
    public void phone() throws Exception {
        app = Phone.start();
        runLockService();
    }

    @After
    public void end() {
        Phone.stop();
    }

    private void callState(int state) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The state is set before the broadcast, so a receiver that reads getCallState sees the
        // new value.
        shadowOf(phone).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Runs everything the broadcast queued, including a finish or a new activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCallClosesTheLockAndHoldsItBackUntilTheCallEnds() throws Exception {
        // Granted before the settings open, so the receiver may read the call state when the
        // broadcast arrives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LockSettingActivity settings = openSettings();
        setPin(settings, "1234");
        ScreenLockActivity lock = screenOff(settings);

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(lock.isFinishing());
        // While ringing, a screen-off must not bring the lock up.
        assertFalse(screenOffStartsTheLock());

        // call over: the lock (a password is set) comes back
        shadowOf(app).clearNextStartedActivities();
        // The PIN set above is why the lock restarts once the call ends.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ScreenLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
