/*
 * Starts LockService on every broadcast this receiver gets, after logging the broadcast's action.
 */
package com.example.zzb.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.launcher3d.util.Logger;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("on service destroy --- > " + intent.getAction());
		Intent i = new Intent(context, LockService.class);
		context.startService(i);
		
	}
}
