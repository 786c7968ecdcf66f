package com.jalvaza.start;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone's network for the Robolectric host: a phone's NetworkInfo names its type ("WIFI", "MOBILE"), which
 * Robolectric leaves null. robolectric.properties registers it.
 */
@Implements(NetworkInfo.class)
public class PhoneNetwork extends ShadowNetworkInfo {

    /**
     * Every type but Wi-Fi reads as "MOBILE", so ethernet or an unknown type also reports as
     * mobile.
     */
    @Implementation
    protected String getTypeName() {
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
