package com.example.zzb.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Pattern password: set, confirm, then clear, in the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePasswordFragmentTest {

    private LockSettingActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_content_password);
    }

    private String tip() {
        return ((TextView) shown().getView().findViewById(R.id.tv_tip_image_password)).getText().toString();
    }

    private void tapContinue() {
        shown().getView().findViewById(R.id.tv_continue_or_complete_image_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the given cells (0..8, row by row) of a pattern view, drawing a frame after each move. */
    static void drawPattern(View pattern, int gapDp, int... cells) {
        float gap = gapDp * pattern.getResources().getDisplayMetrics().density;
        float r = (pattern.getMeasuredWidth() - 2 * gap) / 6f;
        Canvas canvas = new Canvas(Bitmap.createBitmap(pattern.getMeasuredWidth(), pattern.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r, r, 0));
        for (int cell : cells) {
            float x = r + (cell % 3) * (2 * r + gap);
            float y = r + (cell / 3) * (2 * r + gap);
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            pattern.draw(canvas);
        }
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r, r, 0));
    }

    private void draw(int... cells) {
        drawPattern(shown().getView().findViewById(R.id.pdv_image_password), 20, cells);
    }

    @Test
    public void setConfirmThenClearThePattern() {
        activity.findViewById(R.id.rl_set_password).performClick();
        Dialog styles = ShadowDialog.getLatestDialog();
        // second choice: the pattern
        ((RadioGroup) styles.findViewById(R.id.rg_dialog_simple_choose)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        draw(0, 1, 2);
        assertEquals(activity.getString(R.string.draw_four_points_at_least), tip());
        draw(0, 1, 2, 5);
        assertEquals(activity.getString(R.string.click_continue), tip());
        tapContinue();
        assertEquals(activity.getString(R.string.draw_cur_lock_pattern_again), tip());
        draw(0, 3, 6, 7);
        assertEquals(activity.getString(R.string.try_again), tip());
        draw(0, 1, 2, 5);
        assertEquals(activity.getString(R.string.click_complete), tip());
        tapContinue();
        assertEquals("0125", AppPrefs.getPassword(activity));
        assertEquals(1, AppPrefs.getPasswordType(activity));
        assertNull(shown());

        activity.findViewById(R.id.rl_clear_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw(8, 7, 6, 3);
        assertEquals(activity.getString(R.string.try_again), tip());
        draw(0, 1, 2, 5);
        assertEquals(activity.getString(R.string.click_clear_password), tip());
        tapContinue();
        assertEquals("", AppPrefs.getPassword(activity));
    }
}
