// Stand-in for the keep-alive library com.keepalive.daemon.ServiceDaemon (no registry serves it): starts the
// named service.
package com.keepalive.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ServiceDaemon {

	public static void start(Context context, Class<? extends Service> serviceClass, int intervalSeconds) {
		context.startService(new Intent(context, serviceClass));
	}
}
