/*
 * Exercises the pattern password flow of the lock settings through real touch events on the
 * pattern view. drawPattern turns cell numbers into a finger path, and setPattern chains the style
 * choice, two drawings and two taps on the continue/complete button. The test checks the tip text
 * after each step, then the stored password and type, and that the password fragment is gone once
 * done. Clearing reuses the same flow: a wrong pattern gets a retry tip, the stored one allows
 * clearing, which leaves an empty password.
 */
package com.example.zzb.screenlock;

import static com.example.zzb.screenlock.LockSettingActivityTest.idle;
import static com.example.zzb.screenlock.LockSettingActivityTest.openSettings;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;
import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pattern password: set, confirm, then clear, in the lock settings opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ImagePasswordFragmentTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @After
    public void end() {
        Phone.stop();
    }

    /** The settings' "set password" row, then the style dialog's choice (0: 4-digit PIN, 1: pattern). */
    static void choosePasswordStyle(LockSettingActivity settings, int style) {
        // The style dialog is found as the latest dialog shown, so the row tap must come just
        // before the lookup.
        tap(settings.findViewById(R.id.rl_set_password));
        RadioGroup styles = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_dialog_simple_choose);
        tap(styles.getChildAt(style));
    }

    /**
     * A finger dragged over the given cells (0..8, row by row) of a pattern view on its window, a frame drawn after
     * each move.
     */
    static void drawPattern(View pattern, int gapDp, int... cells) {
        float gap = gapDp * pattern.getResources().getDisplayMetrics().density;
        // The view is taken as three cells of diameter 2r and two gaps across, width = 6r + 2·gap;
        // a 600 px view with 20 dp at density 2 (40 px gaps) gives r = (600 − 80) / 6 ≈ 86.7.
        float r = (pattern.getMeasuredWidth() - 2 * gap) / 6f;
        int[] at = new int[2];
        // Events go to the root view, so every coordinate is offset by the pattern view's position
        // in its window.
        pattern.getLocationInWindow(at);
        View screen = pattern.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(pattern.getMeasuredWidth(), pattern.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888));
        // All events share one timestamp; only the order of events matters here.
        long t = SystemClock.uptimeMillis();
        // The down lands on cell 0's centre whatever the first listed cell is; the up does the
        // same.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + r, at[1] + r, 0));
        for (int cell : cells) {
            // Cell centres step 2r + gap from the first centre at r: cell 5 is column 2, row 1, so
            // x = r + 2(2r + gap), y = r + (2r + gap).
            float x = r + (cell % 3) * (2 * r + gap);
            float y = r + (cell / 3) * (2 * r + gap);
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
            // The bitmap is the view's own size, so the view can draw after each move without a
            // screen.
            pattern.draw(canvas);
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + r, at[1] + r, 0));
        // Lets the main looper run the view's reaction to the finished drawing before the caller
        // reads the tip.
        idle(50);
    }

    /** Sets the pattern in the settings: style "pattern", drawn, continue, drawn again, complete. */
    static void setPattern(LockSettingActivity settings, int... cells) {
        choosePasswordStyle(settings, 1);
        // The view is looked up once and used for both drawings.
        View pattern = shown(settings).getView().findViewById(R.id.pdv_image_password);
        drawPattern(pattern, 20, cells);
        tap(shown(settings).getView().findViewById(R.id.tv_continue_or_complete_image_password));
        // The second drawing repeats the same cells, so it confirms the first.
        drawPattern(pattern, 20, cells);
        tap(shown(settings).getView().findViewById(R.id.tv_continue_or_complete_image_password));
    }

    private static Fragment shown(LockSettingActivity settings) {
        // Returns null once the flow has closed the password fragment.
        return settings.getSupportFragmentManager().findFragmentById(R.id.fr_content_password);
    }

    @Test
    public void setConfirmThenClearThePattern() throws Exception {
        LockSettingActivity settings = openSettings();
        choosePasswordStyle(settings, 1);
        View pattern = shown(settings).getView().findViewById(R.id.pdv_image_password);
        TextView tip = (TextView) shown(settings).getView().findViewById(R.id.tv_tip_image_password);
        View next = shown(settings).getView().findViewById(R.id.tv_continue_or_complete_image_password);

        drawPattern(pattern, 20, 0, 1, 2);
        // Three cells are one short of the minimum, so the tip asks for at least four points.
        assertEquals(settings.getString(R.string.draw_four_points_at_least), tip.getText().toString());
        drawPattern(pattern, 20, 0, 1, 2, 5);
        assertEquals(settings.getString(R.string.click_continue), tip.getText().toString());
        tap(next);
        assertEquals(settings.getString(R.string.draw_cur_lock_pattern_again), tip.getText().toString());
        drawPattern(pattern, 20, 0, 3, 6, 7);
        // A different pattern on the confirming pass gets the retry tip.
        assertEquals(settings.getString(R.string.try_again), tip.getText().toString());
        drawPattern(pattern, 20, 0, 1, 2, 5);
        assertEquals(settings.getString(R.string.click_complete), tip.getText().toString());
        tap(next);
        // The pattern is stored as its cell digits in drawing order (cells 0, 1, 2, 5 give 0125),
        // and type 1 marks a pattern.
        assertEquals("0125", AppPrefs.getPassword(settings));
        assertEquals(1, AppPrefs.getPasswordType(settings));
        assertNull(shown(settings));

        tap(settings.findViewById(R.id.rl_clear_password));
        View clearPattern = shown(settings).getView().findViewById(R.id.pdv_image_password);
        TextView clearTip = (TextView) shown(settings).getView().findViewById(R.id.tv_tip_image_password);
        drawPattern(clearPattern, 20, 8, 7, 6, 3);
        // Clearing asks for the stored pattern; any other gets the retry tip.
        assertEquals(settings.getString(R.string.try_again), clearTip.getText().toString());
        drawPattern(clearPattern, 20, 0, 1, 2, 5);
        assertEquals(settings.getString(R.string.click_clear_password), clearTip.getText().toString());
        tap(shown(settings).getView().findViewById(R.id.tv_continue_or_complete_image_password));
        // A cleared pattern leaves an empty string, not null.
        assertEquals("", AppPrefs.getPassword(settings));
    }
}
