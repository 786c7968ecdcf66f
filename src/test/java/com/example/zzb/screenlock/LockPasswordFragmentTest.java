package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordFragmentTest {

    private LockSettingActivity activity;

    @Before
    public void open() {
        // the lock image the fragments show behind the key pad (as saved by the store's "lock wallpaper" button)
        LockUtils.saveScreenshot(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_content_password);
    }

    /** Types the digits on the shown fragment's key pad, then taps its continue/confirm button. */
    private void enter(String digits) {
        View root = shown().getView();
        ViewGroup keys = (ViewGroup) root.findViewById(R.id.layout_password_input);
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                TextView key = (TextView) keys.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
        root.findViewById(R.id.tv_continue_or_complete).performClick();
        idle();
    }

    private String password() {
        return PreferenceUtils.getStringPref(activity, " passowrd", null);
    }

    @Test
    public void setConfirmThenClearThePin() {
        activity.findViewById(R.id.rl_set_password).performClick();
        Dialog styles = ShadowDialog.getLatestDialog();
        // first choice: the 4-digit PIN
        ((RadioGroup) styles.findViewById(R.id.rg_dialog_simple_choose)).getChildAt(0).performClick();
        idle();
        enter("1234");
        enter("5678");
        assertEquals(activity.getString(R.string.toast_passwords_entered_are_different), ShadowToast.getTextOfLatestToast());
        assertNull(password());
        shown().getView().findViewById(R.id.iv_clear_password).performClick();
        enter("1234");
        assertEquals("1234", password());
        assertNull(shown());

        activity.findViewById(R.id.rl_clear_password).performClick();
        idle();
        enter("0000");
        assertEquals(activity.getString(R.string.toast_password_is_wrong_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", password());
        shown().getView().findViewById(R.id.iv_clear_password).performClick();
        enter("1234");
        assertEquals("", password());
    }

    @Test
    public void changingThePinAsksForTheOldOneFirst() {
        PreferenceUtils.putPref(activity, " passowrd", "1111");
        activity.findViewById(R.id.rl_set_password).performClick();
        idle();
        TextView tip = (TextView) shown().getView().findViewById(R.id.tv_tip_lock_password);
        assertEquals(activity.getString(R.string.enter_old_password), tip.getText().toString());
        enter("1111");
        assertEquals(activity.getString(R.string.enter_password_4), tip.getText().toString());
    }
}
