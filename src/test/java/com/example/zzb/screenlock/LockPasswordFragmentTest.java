/*
 * Exercises the 4-digit PIN flow of the lock settings through its key pad. enter types digits by
 * matching key labels and then taps the continue/confirm button, so each call is one step of the
 * fragment's flow. The test reads the stored PIN straight from PreferenceUtils under the app's
 * key. Setting needs two matching entries, changing needs the old PIN first, and clearing needs
 * the current PIN.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.ImagePasswordFragmentTest.choosePasswordStyle;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.screenlock.util.PreferenceUtils;
import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 4-digit PIN: set, confirm, change, clear, in the lock settings opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordFragmentTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @After
    public void end() {
        Phone.stop();
    }

    private static Fragment shown(LockSettingActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.fr_content_password);
    }

    /** Taps the digits on the key pad under {@code root}. */
    static void typeDigits(View root, String digits) {
        // Every child of layout_password_input must be a TextView for the cast; each digit taps
        // every key labelled exactly that digit, and a digit with no key is skipped.
        ViewGroup keys = (ViewGroup) root.findViewById(R.id.layout_password_input);
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((TextView) keys.getChildAt(i)).getText().toString().equals(String.valueOf(c))) {
                    tap(keys.getChildAt(i));
                }
            }
        }
    }

    /** Types the digits on the shown fragment's key pad, then taps its continue/confirm button. */
    private static void enter(LockSettingActivity settings, String digits) {
        View root = shown(settings).getView();
        typeDigits(root, digits);
        tap(root.findViewById(R.id.tv_continue_or_complete));
    }

    /** Sets the PIN in the settings: style "4-digit", typed, next, typed again, confirm. */
    static void setPin(LockSettingActivity settings, String pin) {
        choosePasswordStyle(settings, 0);
        enter(settings, pin);
        enter(settings, pin);
    }

    private static String password(LockSettingActivity settings) {
        // The key must match the app's key character for character; the null default tells a PIN
        // never set apart from a cleared one, which is empty.
        return PreferenceUtils.getStringPref(settings, " passowrd", null);
    }

    @Test
    public void setConfirmChangeThenClearThePin() throws Exception {
        LockSettingActivity settings = openSettings();
        choosePasswordStyle(settings, 0);
        enter(settings, "1234");
        enter(settings, "5678");
        // A mismatched second entry only toasts; nothing is stored.
        assertEquals(settings.getString(R.string.toast_passwords_entered_are_different), ShadowToast.getTextOfLatestToast());
        assertNull(password(settings));
        tap(shown(settings).getView().findViewById(R.id.iv_clear_password));
        // The fragment still holds 1234 as the first entry, so after the typed digits are cleared
        // one more 1234 completes it.
        enter(settings, "1234");
        assertEquals("1234", password(settings));
        // A completed PIN closes the password fragment.
        assertNull(shown(settings));

        // changing it asks for the old one first
        tap(settings.findViewById(R.id.rl_set_password));
        // The same tip view shows each step's prompt, so it is read again after each entry.
        TextView tip = (TextView) shown(settings).getView().findViewById(R.id.tv_tip_lock_password);
        assertEquals(settings.getString(R.string.enter_old_password), tip.getText().toString());
        enter(settings, "1234");
        assertEquals(settings.getString(R.string.enter_password_4), tip.getText().toString());
        enter(settings, "4321");
        enter(settings, "4321");
        assertEquals("4321", password(settings));

        tap(settings.findViewById(R.id.rl_clear_password));
        enter(settings, "0000");
        // A wrong PIN toasts and leaves the stored one unchanged.
        assertEquals(settings.getString(R.string.toast_password_is_wrong_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", password(settings));
        enter(settings, "4321");
        // Clearing stores an empty string, not null.
        assertEquals("", password(settings));
    }
}
