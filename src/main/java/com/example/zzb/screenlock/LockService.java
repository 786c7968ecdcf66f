/*
 * Runs as a long-lived background service that listens for screen, unlock, alarm and custom lock
 * broadcasts and decides when to start ScreenLockActivity. onCreate registers one receiver, a
 * call-state listener and, when dark mode is on, a proximity sensor. onStartCommand takes settings
 * such as the lock switch, password and dark mode from intents and stores them in preferences. The
 * receiver updates shared static flags (screenOff, keyguardSecure, alarmDone, callIdle) and passes
 * screen and user-present events to tryLock, which checks the need_lock preference and those flags
 * before launching the lock activity. The proximity listener uses screenOff and a wake lock to
 * turn the screen on briefly.
 */
package com.example.zzb.screenlock;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jalvaza.launcher3d.util.Logger;
import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;

public class LockService extends Service
{
  /**
   * Set true at the end of onCreate and false in onDestroy, so other classes can tell whether a
   * service instance is alive.
   */
  public static boolean running;
  Handler handler = new Handler();
  /**
   * Set in onCreate from a LockUtils device check; in tryLock, this flag or suppressLockAlt blocks
   * locking when the op check is false.
   */
  boolean suppressLock = false;
  boolean suppressLockAlt = false;
  /**
   * One receiver handles every action added in registerScreenReceiver.
   */
  BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The keyguard manager and lock are created on the first broadcast; tryLock is only
        // reached from this receiver after this block, so keyguardLock is set by then.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("screen_lock");
        }
        Logger.log("on new intent --- > service " + action + " " + LockUtils.hasOverlayPermission(context) + " " + LockService.class.getName());
        // This custom action skips every check in tryLock and shows the lock activity at once.
        if ("com.zzb.exmaple.ACTION_OTHER_START_LOCK".equals(action)) {
        	startLockActivity();
        	return;
        }
        if ((Intent.ACTION_SCREEN_OFF.equals(action)) ||
        		(Intent.ACTION_SCREEN_ON.equals(action))) {
        	if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        		screenOff  = true;
        	}
        	if (Intent.ACTION_SCREEN_ON.equals(action)) {
        		screenOff = false;
        	}
        	
        	// Cached on every screen on or off event; the USER_PRESENT branch reads it, so the
        	// state from the last screen event decides whether unlocking the system keyguard
        	// triggers our lock.
        	if ((Build.VERSION.SDK_INT > 16) && keyguardManager.isKeyguardSecure()) {
        		 keyguardSecure = true;
        	} else {
        		keyguardSecure = false;
        	}
        	if (Build.VERSION.SDK_INT > 16 && keyguardManager.isKeyguardSecure()) {
        		
        	}
        
        	// Screen-off always tries to lock; screen-on does so only if at least 1500 ms have
        	// passed since ScreenLockActivity.lastUnlockTime. For example, a screen-on 800 ms
        	// after an unlock is ignored.
        	if ((!Intent.ACTION_SCREEN_ON.equals(action)) || (System.currentTimeMillis() - ScreenLockActivity.lastUnlockTime >= 1500L)) {
        		tryLock(context, intent);
        	}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            
            Logger.log("on new intent --- > present " + action);

            if (keyguardSecure) {
            	tryLock(context, intent);
            }
        } else {
        	// Registered actions that are neither screen, present, custom-lock nor alarm actions,
        	// such as time or locale changes, end here with no effect.
        	if (isAlarmAction(action)) {
        		Logger.log("");
        		// An alert leaves alarmDone false, so the next tryLock consumes it and returns
        		// without locking. Only the done action (alarmActions[1]) sets it true and
        		// relaunches the lock when a password is stored under the key " passowrd", the
        		// same key onStartCommand writes.
        		alarmDone = false;
            	if (action.equalsIgnoreCase(alarmActions[1])) {
            		alarmDone = true;
				}
            	if (alarmDone) {
            		String stringPref = PreferenceUtils.getStringPref(context, " passowrd", "");
            		if( stringPref!= null && stringPref.trim().length() > 0){
            			startLockActivity();
            		}
				}
            	// Sent for every alarm action, after any relaunch above.
            	context.sendBroadcast(new Intent("com.jalvaza.action.FINISH_LOCK"));
			}
        	
        	 
        }
    }
  };
  private SensorManager sensorManager;
  private PowerManager.WakeLock wakeLock;

  /**
   * Starts true and is changed only by screen on and off broadcasts; the proximity listener reads
   * it.
   */
  private static boolean screenOff = true;
  
  // Records whether the phone is idle, i.e. no call is ringing or active
  public static void setCallIdle(boolean idle)
  {
    Logger.log("in comming number --- > " + callIdle +" " + idle);
    callIdle = idle;
  }

  /**
   * Returns the value cached at the last screen event, and false before any.
   */
  public static boolean isKeyguardSecure() {
	  return keyguardSecure;
  }
  
  /**
   * Checks run in a fixed order: need_lock preference, package and device gates, call state,
   * pending alarm skip, then launch.
   */
  private void tryLock(Context context, Intent intent) {
	  	
	    // The op check result also serves as the default for need_lock when that preference was
	    // never written.
	    boolean overlayOpAllowed = LockUtils.checkAppOp(this, 24);
		//需要显示
		boolean needLock = PreferenceUtils.getBooleanPref(context, "need_lock", overlayOpAllowed);
        String action = intent.getAction();

		
	    if (needLock) {
	      // Scans the whole array for this app's package name; a null allowedPackages would throw
	      // here, and onCreate fills it with a default.
	      int j = 0;
	      boolean isAllowedPackage = false;
	      while (j < allowedPackages.length)
	      {
	        if (allowedPackages[j].equals(context.getPackageName()))
	          isAllowedPackage = true;
	        j++;
	      }
	      
	      // Returns without touching the keyguard if the launcher check passes and this package is
	      // not allowed, or if a device flag is set while the op check is false.
	      if ((LockUtils.checkLauncherEnabled(context) && (!(isAllowedPackage))) || 
	    		(suppressLock && (!(overlayOpAllowed))) || 
	    		(suppressLockAlt && (!overlayOpAllowed))) {
	    	return;
		}
	        // Only on API 16 and below is the system keyguard disabled before our lock shows.
	        if (Build.VERSION.SDK_INT <= 16) {
	        	keyguardLock.disableKeyguard();
			}
	      
	      
	      Logger.log("in comming number --- > " + callIdle);
	      // While a call is active, any shown lock screen is told to finish and nothing new is
	      // shown.
	      if (!(callIdle)) {
	    	  //finish any lock
	    	  context.sendBroadcast(new Intent("com.jalvaza.action.FINISH_LOCK"));
				return;
			}
	      
	      // A pending alarm skip consumes exactly one lock attempt and resets the flag.
	      if (!alarmDone) {
	    	  alarmDone = true;
				return;
			}
		  startLockActivity();
		  
		  if (Build.VERSION.SDK_INT > 16) {
	          Logger.log("on new intent --- > service " + action + " " + keyguardManager.isKeyguardLocked());
	      }

	    }
	    else{
	    	 // With need_lock off, the system keyguard is re-enabled.
	    	 keyguardLock.reenableKeyguard();
	    }
  }
  /**
   * 启动锁屏界面
   */
  private void startLockActivity() {
	  try {
          startActivity(lockActivityIntent);
      } catch (SecurityException e) {
      	
          Toast.makeText(getApplication(), R.string.toast_common_without_window_permission, Toast.LENGTH_LONG).show();
      }
  }
  /**
   * LocalBinder has no members, so binding gives clients only a handle to this service.
   */
  private final IBinder binder = new LockService.LocalBinder();
  KeyguardManager keyguardManager;
  KeyguardManager.KeyguardLock keyguardLock;
  /**
   * True means no pending alarm skip.
   */
  static boolean alarmDone = true;
  static boolean  callIdle = true;
  static boolean keyguardSecure= false;
  /**
   * Every entry is registered on the receiver; the receiver treats index 1 as the alarm-done
   * action, so the order matters.
   */
  public static final String[] alarmActions = { 
	  "com.android.deskclock.ALARM_ALERT",
	  "com.android.deskclock.ALARM_DONE", 
	  "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT", 
	  "com.htc.worldclock.ALARM_ALERT",
      "com.android.alarmclock.ALARM_ALERT", 
      "com.nubia.deskclock.ALARM_ALERT", 
      "com.cn.google.AlertClock.ALARM_ALERT", 
      "com.sonyericsson.alarm.ALARM_ALERT", 
      "com.oppo.alarmclock.alarmclock.ALARM_ALERT"};
  /**
   * tryLock and onStartCommand compare this app's package name against these entries; onCreate
   * sets a one-entry default if none were set.
   */
  public static String[] allowedPackages;
  
  public void onCreate()
  {
    super.onCreate();
    startForegroundCompat();
    this.suppressLock = LockUtils.isMiuiV6Plus();
    this.suppressLockAlt = LockUtils.isMeizu();
    // When acquired, this wake lock turns the screen on dimly; only the proximity listener
    // acquires it, for 3 seconds.
    this.wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "lockservice");
    this.sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
    
    if (allowedPackages == null) {
		setAllowedPackages(new String[] {"com.jalvaza.launcher2"});
	}
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
    // CallStateListener only logs, so callIdle changes only through setCallIdle.
    telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE); 
    
    // Built before the receiver is registered, because any broadcast may start it.
    lockActivityIntent = new Intent(this, ScreenLockActivity.class);
    lockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    boolean isDarkMode =AppPrefs.isNeedDarkMode(this);
    // The sensor starts here only if dark mode was on at creation; afterwards, EXTRA_REG_SENSOR
    // intents switch it.
    if (isDarkMode) {
    	startSensor();
	}
    Logger.log("create service " + isDarkMode);
    
	registerScreenReceiver();
	running = true;
  }

  /**
   * Releases the receiver and sensor, notifies stopCallback if set, and broadcasts a restart
   * action for another component to act on.
   */
  public void onDestroy()
  {
	  super.onDestroy();
	  unregisterScreenReceiver();
	  unregisterSensor();
	  if (stopCallback != null)
		  stopCallback.onServiceStop();
	  LockService.running = false;
	  stopForegroundCompat();
	  this.sendBroadcast(new Intent("com.zzb.example.ACTION_RESTART_SREVEICE"));
	  Logger.log("on unbind service --- > destroy ");
  }

  public boolean onUnbind(Intent intent) {
	  Logger.log("on unbind service --- > " + intent);
	  return super.onUnbind(intent);
  }
  
  public void onRebind(Intent intent) {
	  
	  Logger.log("on unbind service --- > rebind " + intent);
	  super.onRebind(intent);
  }
  

  /**
   * 绑定service
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    Logger.log("on unbind service --- > bind " + intent);
    // Every bind gets the same binder instance.
    return this.binder;
  }
  
  public void onTaskRemoved(Intent rootIntent) {
	  super.onTaskRemoved(rootIntent);
	  Logger.log("on unbind service --- > task removed" + rootIntent);
  }

  public static void setAllowedPackages(String[] packages)
  {
    allowedPackages = packages;
  }

  /**
   * START_STICKY lets the system recreate the service after it is killed, and then the intent can
   * be null, hence the null checks.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Logger.log("lock service packagename --- > " + allowedPackages.length + " " + intent);
    if ((intent != null) && ("com.jalvaza.launcher.ACTION_START_LOCK".equals(intent.getAction())))
    {
      if (allowedPackages != null)
      {
        String packageName = getPackageName();
        boolean isAllowedPackage = false;
        for (String element : allowedPackages) {
            if (!(packageName.equals(element))){
                continue;
            }
            isAllowedPackage = true;
            break;
        }

        // A caller whose package is not allowed always stores need_lock as true.
        boolean needLock = true;
		//如果当前是Lock的那个程序，就需要设置密码
        if (isAllowedPackage) {

          // Missing change_lock_state counts as true.
          needLock = intent.getBooleanExtra("change_lock_state", true);
          
          if (intent.hasExtra("change_password"))
          {
            String password = intent.getStringExtra("change_password");
            if (password != null){
              PreferenceUtils.putPref(this, " passowrd", password);
              
            }
          }
          if (intent.hasExtra("change_dark_mode")) {
        	  AppPrefs.setNeedDarkMode(this, intent.getBooleanExtra("change_dark_mode",false));
  		}
          if (intent.hasExtra("need_save_online_bitmap")) {
        	  AppPrefs.setSaveOnLineBitmap(this, intent.getBooleanExtra("need_save_online_bitmap",false));
  		}
          if (intent.hasExtra("auto_change")) {
        	  AppPrefs.setWallpaperAutoChange(this, intent.getBooleanExtra("auto_change",false));
			} 
        }

        if (needLock)
        {
        	
          boolean hasOverlayPermission = LockUtils.hasOverlayPermission(this);
          Logger.log("lock service packagename --- > " + hasOverlayPermission+" "+packageName);
          // Without overlay permission, one of two device checks decides which settings screen to
          // open; on other devices nothing opens.
          if (!hasOverlayPermission) {
        	  
        	  if( LockUtils.isMeizu()){
        		  LockUtils.openAppSettings(this);
        	  }else if(  LockUtils.isMiuiV6Plus()){
        		  LockUtils.openSelfPermissionEditor(this);
        	  }
        	  
          }
          
        }
        // Written every time this action arrives with allowedPackages set; tryLock reads it on
        // later broadcasts.
        PreferenceUtils.putPref(this, "need_lock", Boolean.valueOf(needLock));
        Logger.log("lock service packagename --- > " + packageName+" "+needLock);
      }
    }
    if (intent!= null) {
	  // Read from any non-null intent, whatever its action.
	  String action = intent.getStringExtra("EXTRA_REG_SENSOR");
	  Logger.log("lock service packagename --- > " + action + " ");
	  if (action != null && action.equals("extra_sensor_open")) {
		  startSensor();
	  }
	  if (action != null&& action.equals("extra_sensor_close")) {
		 unregisterSensor();
	  }
	}
    
    return START_STICKY;
  }

  /**
   * proximitySensor stays set, so a later startSensor registers the same sensor again without a
   * new lookup.
   */
  private void unregisterSensor() {
	  if( proximitySensor != null){
	 	Logger.log("sensor changed --- > 22 " + proximitySensor + " ");
		sensorManager.unregisterListener(proximityListener, proximitySensor);
	  }
}
  
  /**
   * Looks up the default proximity sensor only while none is cached; if the device has none it
   * stays null and registerSensor does nothing.
   */
  private void startSensor() {
	  if( proximitySensor == null){
		  try {
			  proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			} catch (Exception e) {
			}
			Logger.log("sensor changed --- > 11 " + proximitySensor + " ");
		}
	  	registerSensor();
}

  private void registerSensor( ) {
	  if( proximitySensor != null){
		  	sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_GAME);
	}
	 

}
  /**
   * onDestroy calls this when stopCallback is not null.
   */
  public interface StopCallback
  {
    public void onServiceStop();
  }

  public class LocalBinder extends Binder
  {
  }

/**
 * Only logs state changes; it does not update callIdle.
 */
class CallStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		Logger.log("on new intent --- > phonestate " + state + " " + incomingNumber);
	}

}
  
/**
 * Wakes the screen for 3 seconds when dis[0] is above 0, the screen is off and dark mode is on, at
 * most once per 3000 ms. lastWakeTime starts at 0, so the first qualifying event always passes the
 * time check.
 */
private SensorEventListener proximityListener = new SensorEventListener() {

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] dis = event.values;
		elapsedSinceWake = System.currentTimeMillis() - lastWakeTime;
		

		Logger.log("sensor changed --- > " + dis[0]+" " + wakeLock + "  " + elapsedSinceWake+" "+screenOff);
		if( elapsedSinceWake > 3000L && wakeLock != null && dis[0] > 0.0f && screenOff && AppPrefs.isNeedDarkMode(LockService.this)){
			lastWakeTime = System.currentTimeMillis();
			// The timed acquire releases itself after 3000 ms, so no release call is needed.
			wakeLock.acquire(3000);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Logger.log("sensor changed --- > " + sensor +" "+accuracy);
	}
	
};
Intent lockActivityIntent;
long lastWakeTime;
/**
 * Package-private and null unless set from outside this class; onDestroy skips the callback when
 * it is null.
 */
StopCallback stopCallback;
long elapsedSinceWake;
Sensor proximitySensor;
/**
 * Adds screen, present, custom-lock, system-change and device-specific keyguard actions, plus
 * every alarm action.
 */
private void registerScreenReceiver() {
	  
	  IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction("com.jalvaza.lockservice.action_home_pressed");
      filter.addAction("com.zzb.exmaple.ACTION_OTHER_START_LOCK");

      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);

      // For date/time changes
      filter.addAction(Intent.ACTION_TIME_CHANGED);
      filter.addAction(Intent.ACTION_LOCALE_CHANGED);
      filter.addAction("android.intent.action.SIM_STATE_CHANGED");
      filter.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
      filter.addAction("com.miui.mihome.intent.action.lockscreen.UNLOCKED");
      filter.addAction("com.miui.home.intent.action.ENABLE_KEYGUARD");
      filter.addAction("com.miui.home.intent.action.DISABLE_KEYGUARD");
      filter.addAction("com.miui.home.intent.action.REDISABLE_KEYGUARD");
      filter.addAction("com.miui.home.intent.action.START_LOCKSCREEN");
      filter.addAction("com.miui.home.intent.action.START_LOCK_CHECK");

      for (String action : alarmActions) {
    	  filter.addAction(action);
      }

      // Priority 999 affects only ordered broadcasts.
      filter.setPriority(999);
      registerReceiver(screenReceiver, filter);
  }
  /**
   * Exact, case-sensitive match, unlike the receiver's case-insensitive check for the done action.
   */
  private boolean isAlarmAction(String action) {
      for (String s : alarmActions) {
          if (s.equals(action))
              return true;
      }
      return false;
  }
  
  private void unregisterScreenReceiver() {
	  if ( screenReceiver != null) {
		  unregisterReceiver(screenReceiver);
		  
	}
}
  /**
   * Only below API 18 does the service enter the foreground, with notification id 9527 and an
   * empty Notification; any exception is ignored.
   */
  private void startForegroundCompat() {
		if (Build.VERSION.SDK_INT >= 18) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT < 18)
				startForeground(9527, new Notification());

		} catch (Exception e) {

		}
	}

  /**
   * Mirrors startForegroundCompat: only below API 18, removing the notification and ignoring
   * exceptions.
   */
  private void stopForegroundCompat() {
		if (Build.VERSION.SDK_INT >= 18) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT < 18)
				stopForeground(true);
		} catch (Exception e) {

		}
	}
  /**
   * Assigned in onCreate, where the call-state listener is attached.
   */
  TelephonyManager telephonyManager;
}
