/*
 * A Dialog subclass whose one constructor passes the context to Dialog and adds nothing else.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;

public class ActionSheetDialog extends Dialog {

    public ActionSheetDialog(Context context) {
        super(context);
    }
}
