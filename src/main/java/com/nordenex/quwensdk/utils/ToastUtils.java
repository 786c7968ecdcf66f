/*
 * Passes a context to Helper.isNull before any message handling.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;

import com.jalvaza.android.utils.Helper;

public class ToastUtils {
    public static void checkContext(Context context, String msg){
        if(Helper.isNull(context)){

        }
    }
}
