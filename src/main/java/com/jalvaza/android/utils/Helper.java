/*
 * Static null checks on a reference.
 */
package com.jalvaza.android.utils;

public class Helper {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
