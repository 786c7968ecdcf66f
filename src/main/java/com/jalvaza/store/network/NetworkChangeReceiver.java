/*
 * Reacts to connectivity broadcasts by storing the current network type in a shared static field
 * and pushing it to registered listeners; when that value is nonzero, it also refreshes app
 * config, the daily wallpaper, user info and push callbacks.
 */
package com.jalvaza.store.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.notify.PushNotifier;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.update.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	/**
	 * Set by every constructor call, so it holds the most recently created receiver and stays null
	 * until one exists.
	 */
	public static NetworkChangeReceiver instance;
	private List<NetworkListener> listeners = new ArrayList<NetworkListener>();
	
	public NetworkChangeReceiver()
	{
		super();
		NetworkChangeReceiver.instance = this;
	}
	
	public static NetworkChangeReceiver getInstance()
	{
		return instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		updateNetworkState(context);
		// Checked after updateNetworkState, so the refresh steps depend on the freshly stored
		// type.
		if(NetworkConstants.retryCount != 0)
		{
			UpdateChecker.checkAppConfig(context);
			UpdateChecker.refreshDailyWallpaper(context);
			ShowWallpaperFragmentActivty.getInstance().loadUserInfo();
			if(PushNotifier.getInstance() != null)
				PushNotifier.getInstance().runCallbacks();
		}
	}
	
	public void updateNetworkState(Context context)
	{
		NetworkConstants.retryCount = NetworkUtils.getNetworkType(context);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onNetworkChanged(NetworkConstants.retryCount);
        }
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is notified twice, and removeListener drops
	 * one occurrence.
	 */
	public void addListener(NetworkListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(NetworkListener listener)
	{
		listeners.remove(listener);
	}
}
