/*
 * Reacts to call broadcasts so the lock screen steps aside during calls. An outgoing-call
 * broadcast only has its number read. Any other broadcast reads the current call state from
 * TelephonyManager and updates LockService's idle flag. On ringing it broadcasts a finish-lock
 * action; on idle it reopens ScreenLockActivity if a password is stored and locking is enabled.
 */
package com.example.zzb.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalvaza.launcher3d.util.Logger;
import com.example.screenlock.util.PreferenceUtils;

public class PhoneStateReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        } else {
            TelephonyManager telephony =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from the telephony service, not from the intent's extras.
            int state = telephony.getCallState();
    		switch (state) {
    		case TelephonyManager.CALL_STATE_IDLE:
    			Logger.log("in comming number --- > idle  ");
            	context.sendBroadcast(new Intent("com.jalvaza.lockservice.action_home_pressed"));
    			
    		    LockService.setCallIdle(true);
    		    
    			// The lock reopens only if the string stored under " passowrd", leading space
    			// included, is non-blank and need_lock, which defaults to true, holds.
    			String stringPref = PreferenceUtils.getStringPref(context, " passowrd", null);
    			boolean booleanPref = PreferenceUtils.getBooleanPref(context, "need_lock", true);
    			if( stringPref!= null && stringPref.trim().length() > 0 && booleanPref){
					Intent intent2 = new Intent(context, ScreenLockActivity.class);
					// A receiver context is not an activity, so a new task is needed to start one.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}
    			break;
    		case TelephonyManager.CALL_STATE_OFFHOOK:
    			Logger.log("in comming number --- > offhook  ");
    			
                LockService.setCallIdle(false);
    			break;
    		case TelephonyManager.CALL_STATE_RINGING:
    			
    			Logger.log("in comming number --- > ringing  "+intent.getStringExtra("incoming_number"));
    			LockService.setCallIdle(false);
    			context.sendBroadcast(new Intent("com.jalvaza.action.FINISH_LOCK"));
    			break;
				
    		default:
    			break;
			}
        }
    }
}
