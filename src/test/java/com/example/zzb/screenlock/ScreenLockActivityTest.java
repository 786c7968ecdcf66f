package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.screenlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    private ScreenLockActivity activity;

    @Before
    public void showLockWithPin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        PreferenceUtils.putPref(app, "need_lock", true);
        PreferenceUtils.putPref(app, " passowrd", "1234");
        activity = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String digits) {
        ViewGroup keys = activity.mainLayout.findView(R.id.layout_password_input);
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                TextView key = (TextView) keys.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoredPinUnlocks() {
        type("1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPinKeepsTheLock() {
        type("4321");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_password_is_wrong_try_again), ShadowToast.getTextOfLatestToast());
    }
}
