// Stand-in for the obfuscated analytics event call com.c.a.a_2.a(Context, String) (likely UMeng
// MobclickAgent.onEvent; no registry serves this form): records nothing.
package com.c.a;

import android.content.Context;

public class a_2 {

	public static void a(Context context, String eventId) {
	}
}
