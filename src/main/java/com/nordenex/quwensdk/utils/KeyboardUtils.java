/*
 * Hides or shows the soft keyboard for an EditText. toggle true hides it at once; toggle false
 * makes the field focusable, focuses it, then shows the keyboard through a Timer after 500 ms.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {
    public static void toggleSoftInput(final EditText editText, Context context, boolean toggle) {
        // A null context or a null EditText makes the call do nothing.
        if (context == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText == null) {
            return;
        }

        if (toggle) {
            // toggle true means hide; the keyboard is hidden through the field's window token.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            // Both focusable flags are set so requestFocus can succeed even if the field was not
            // focusable before.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // show the keyboard after a short delay so the focus change has settled
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }
    }

}
