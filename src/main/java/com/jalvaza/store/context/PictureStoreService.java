/*
 * Android service that promotes itself to the foreground when created and hands in-process clients
 * a binder that returns the service object itself. Each lifecycle event is printed to standard
 * output.
 */
package com.jalvaza.store.context;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.R;

public class PictureStoreService extends Service {
	private final IBinder binder = new LocalBinder();

	/**
	 * Clients in the same process cast the binder they receive to this type and call its method to
	 * reach the running service directly.
	 */
	public class LocalBinder extends Binder {
		public PictureStoreService getService() {
			return PictureStoreService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		// The drawable resource id is reused as the notification id.
		startForeground(R.drawable.ic_launcher, notification);
		System.out.println("start Launcher Service...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("service onStartCommand...");
		// START_STICKY is OR'd into the incoming flags before delegating to the superclass.
		return super.onStartCommand(intent, flags | Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("stop Launcher Service.");
	}
}
