package com.jalvaza.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's TabHost for the Robolectric host: the framework's TabHost and TabSpec run, so a tab's indicator goes
 * into the TabHost's TabWidget, as on a phone. Robolectric's own shadows keep the tabs in lists of their own and add
 * each indicator to the TabHost itself, so the main screen's five full-size tab views covered every tab's content.
 * No method is replaced. robolectric.properties registers both.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
