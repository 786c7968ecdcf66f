/*
 * Turns the Msg in its start Intent into a notification whose tap reopens
 * ShowWallpaperFragmentActivty carrying the same Msg, then stops itself.
 */
package com.jalvaza.store.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.model.Msg;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

/**
 * 推送消息(com.jalvaza.picturestore.ACTION_SHOW_MSG): 把 islogin 带来的消息显示在通知栏,
 * 点开回到主界面, 由 ShowWallpaperFragmentActivty.onNewIntent 下载消息里的应用
 */
public class PushMsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start Intent must carry a Msg under push_msg_info with a non-null down_url, since
		// both are dereferenced below.
		Msg msg = (Msg) intent.getSerializableExtra("push_msg_info");
		Intent open = new Intent(this, ShowWallpaperFragmentActivty.class);
		open.putExtra("push_msg_info", msg);
		// NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings an existing
		// instance forward instead of stacking another.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// The hash of down_url is both request code and notification id. A message for the same
		// address therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in
		// the new extras.
		builder.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(msg.icon_title)
				.setContentText(getString(R.string.free_download))
				.setContentIntent(PendingIntent.getActivity(this, msg.down_url.hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(msg.down_url.hashCode(),
				builder.build());
		// Stops only if no later start has arrived. START_NOT_STICKY keeps the system from
		// restarting the service with a null Intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
