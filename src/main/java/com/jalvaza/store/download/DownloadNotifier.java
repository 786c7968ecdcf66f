/*
 * Drives the system notification and the broadcasts for one resource download, in response to
 * download callbacks. onStart builds a RemoteViews progress notification keyed by
 * resource.resourceId and records the resource in LocalResourceCache.resourceMap. onProgress
 * redraws that same notification and relays progress. onComplete, onError and onCancel cancel or
 * replace it, clear the cache entries and send the caller's broadcast actions. The notification
 * and notificationManager fields are first set in onStart, and the other callbacks' notification
 * work reads them. For Activity contexts, UI work is posted with runOnUiThread; otherwise it runs
 * on the calling thread.
 */
package com.jalvaza.store.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.util.SystemUtils;

import java.io.File;

public class DownloadNotifier implements DownloadListener2 {

    private Context context;
    /**
     * resourceId serves as the notification id and as the key into the LocalResourceCache maps.
     * packageName and resourceName feed the broadcasts and the notification text.
     */
    public Resource resource;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Actions supplied by the caller. The progress, downloading and complete broadcasts are
     * skipped when their action is null, while failAction is set on its intent without a check.
     */
    private String progressAction;   
    private String downloadingAction;
    private String completeAction;
    private String failAction;
    /**
     * Set by onComplete. Once true, onProgress stops redrawing the bar, and onStart reports the
     * value in the content intent's complete extra.
     */
    private boolean finished  = false;
    /**
     * Both flags default to true and are read only in onComplete, so the setters must be called
     * before the download finishes.
     */
    private boolean openFile = true;
    private boolean autoInstall = true;
    
    public DownloadNotifier(Context context, Resource resource,
            String progressAction, String downloadingAction, String completeAction, String failAction) {
        super();
        this.context = context;
        this.resource = resource;
        this.progressAction = progressAction;
        this.downloadingAction = downloadingAction;
        this.completeAction = completeAction;
        this.failAction = failAction;
    }
    
    @Override
    public void onStart(int progress) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.notification_icon, context.getString(R.string.download_start),
                System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_progress);
        // The bar uses a 0 to 100 scale, so progress is read as a percentage; false makes the bar
        // determinate.
        notification.contentView.setProgressBar(R.id.notification_download_progressbar, 100, progress, false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("dwnId", resource.resourceId);
        intent.putExtras(bundle);
        intent.putExtra("complete", finished);
        intent.setAction("com.jalvaza.download.broadcast11");
        // Tapping the progress notification sends a broadcast carrying dwnId and complete rather
        // than opening an activity.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,  intent, 0);
        // 设置显示内容
        notification.contentIntent = contentIntent;
        notification.contentView.setTextViewText(R.id.notification_download_text, resource.resourceName + ":" + progress + "%");
        // Using resourceId as the notify id means every later notify or cancel with that id acts
        // on this same entry.
        notificationManager.notify(resource.resourceId, notification);
        LocalResourceCache.resourceMap.put(resource.resourceId, resource);
        // Unlike failAction, this broadcast is sent only when the caller gave an action.
        if(progressAction != null){
            Intent intentBd = new Intent();
            intentBd.setAction(progressAction);
            intentBd.putExtra("resourceId", resource.resourceId);
            intentBd.putExtra("package_name", resource.packageName);
            intentBd.putExtra("progress", progress);
            context.sendBroadcast(intentBd);
        }
    }

    @Override
    public void onProgress(final int progress, File file) {
    	
    	// For Activity contexts, the redraw is posted to the UI thread. For other contexts it runs
    	// inline, inside a try that discards any exception.
    	if(context instanceof Activity){
    		
	        ((Activity)context).runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							// Checked inside the Runnable because onComplete may set finished
							// after this update was posted but before it runs.
							if(!finished){
								notification.contentView.setProgressBar(R.id.notification_download_progressbar, 100, progress, false);
								// The name is cut to 10 characters, so "PictureStoreViewer" at 55
								// shows as "PictureSto...:55%".
								notification.contentView.setTextViewText(
						                R.id.notification_download_text, 
						                ellipsize(resource.resourceName, 10)
						                + ":" + progress + "%");
								// Replaces the broadcast content intent from onStart with an
								// activity PendingIntent wrapping an empty Intent.
								PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
					            notification.contentIntent = contentIntent;
								notificationManager.notify(resource.resourceId, notification);
							}
						}
	        	});

    	}else{
    	    try {
                if(!finished){
                    notification.contentView.setProgressBar(R.id.notification_download_progressbar, 100, progress, false);
                    notification.contentView.setTextViewText(
                    R.id.notification_download_text, 
                    ellipsize(resource.resourceName, 10)
                    + ":" + progress + "%");
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
                    notification.contentIntent = contentIntent;
                    notificationManager.notify(resource.resourceId, notification);
                }
            } catch (Exception e) {
            }
    	}
        
        // Sent on every progress callback, whether or not finished is set, and always from the
        // calling thread.
        if(downloadingAction != null){
            Intent intent = new Intent();
            intent.setAction(downloadingAction);
            intent.putExtra("resourceId", resource.resourceId);
            intent.putExtra("package_name", resource.packageName);
            intent.putExtra("progress", progress);
            context.sendBroadcast(intent);
        }
        
    }
    
    @Override
    public void onCancel() {
    	
    	// The cancel is skipped when onStart never ran. The failAction broadcast is posted for
    	// Activity contexts only; other contexts get only the cancel.
    	if(context instanceof Activity){
    		if(notification != null){
	    		((Activity)context).runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				notificationManager.cancel(resource.resourceId);
	    			}
	    		});
    		}
    		
    		((Activity)context).runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
	    			Intent intent = new Intent();
	    			intent.setAction(failAction);
	    			intent.putExtra("resourceId", resource.resourceId);
	    			context.sendBroadcast(intent);
    			}
    		});
    		
    	}else{
			notificationManager.cancel(resource.resourceId);
		}
    }
    
    @Override
    public void onError(final int errorCode,int type) {
    	
    	// Only type 0 removes the notification. Other types leave it showing, though both cache
    	// entries below are still cleared.
    	if(notification != null){
    		if(type == 0) {
    			if(context instanceof Activity){
    				((Activity)context).runOnUiThread(new Runnable() {
    					
    					@Override
    					public void run() {
    						notificationManager.cancel(resource.resourceId);
    					}
    				});
    			}else{
    				notificationManager.cancel(resource.resourceId);
    			}
    		}
    	}
    	
    	// Removes the resource from both caches by its boxed resourceId, as onComplete does.
    	LocalResourceCache.itemCache.remove(Integer.valueOf(resource.resourceId));
    	LocalResourceCache.resourceMap.remove(Integer.valueOf(resource.resourceId));
    	// Toasts and the failAction broadcast happen only for Activity contexts. Codes 0, 2, 3, 4
    	// and 5 each choose a message; any other code, such as 1, shows no toast but still
    	// broadcasts.
    	if(context instanceof Activity){
    		((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (errorCode == 0) {
				        Toast.makeText(context,
				                context.getString(R.string.error_url), Toast.LENGTH_LONG).show();
				    } else if (errorCode == 2) {
				        Toast.makeText(context,
				                context.getString(R.string.storage_space_no_enough), Toast.LENGTH_LONG).show();
				    } else if (errorCode == 3) {
				        Toast.makeText(context,
				                context.getString(R.string.network_tryAgain), Toast.LENGTH_LONG).show();
				    } else if (errorCode == 4) {
				        Toast.makeText(context,
				                context.getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
				    } else if(errorCode == 5) {
				    	Toast.makeText(context,
				                context.getString(R.string.sdcard_cannot_write), Toast.LENGTH_LONG).show();
				    }
	    			Intent intent = new Intent();
	    			intent.setAction(failAction);
	    			intent.putExtra("resourceId", resource.resourceId);
	    			context.sendBroadcast(intent);
				}
			});
    	}

    }
    
    @Override
    public void onComplete(File file) {
        // Set first, so that onProgress updates still queued on the UI thread stop touching the
        // progress bar.
        finished = true;
        // Records the downloaded file's name under its package name.
        LocalResourceCache.apkFileNames.put(resource.packageName, file.getName());
        LocalResourceCache.itemCache.remove(Integer.valueOf(resource.resourceId));
        LocalResourceCache.resourceMap.remove(Integer.valueOf(resource.resourceId));
        if(completeAction != null){
            Intent intent = new Intent();
            intent.setAction(completeAction);
            intent.putExtra("resourceId", resource.resourceId);
            intent.putExtra("package_name", resource.packageName);
            intent.putExtra("resourceName", resource.resourceName);
            intent.putExtra("progress", 100);
            context.sendBroadcast(intent);
        }

        if(autoInstall){
        	
	        // open apk
	        try{
	            if(openFile){
	                Intent intent = new Intent();  
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction(Intent.ACTION_VIEW); 
	                String type = getMimeType(file);
	                intent.setDataAndType(Uri.fromFile(file), type);
	                // Failures in MIME lookup or notification building are caught and printed, so
	                // the cancel and installApk below still run.
	                showFinishNotification(intent);
	            }
	            
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	        
	        // The field is null only if onStart never ran.
	        if(notification != null){
	        	if(context instanceof Activity){
		        	((Activity)context).runOnUiThread(new Runnable() {
	
		    			@Override
		    			public void run() {
		    				notificationManager.cancel(resource.resourceId);	        		
		    			}
	        		});
	        	}else {
	        		notificationManager.cancel(resource.resourceId);
	        	}
	        }
	    
	    	SystemUtils.installApk(context, file);

       } else{
    	   if(context instanceof Activity){
    		   ((Activity)context).runOnUiThread(new Runnable() {
    			   
    			   @Override
    			   public void run() {
    				   // Here the manager itself is null-checked, because onStart may never have
    				   // run.
    				   if(notificationManager != null){
    					   notificationManager.cancel(resource.resourceId);
    				   }	        		
    			   }
    		   });
    	   } else {
    		   if(notificationManager != null){
				   notificationManager.cancel(resource.resourceId);
			   }	  
    	   }
       }
       
       // Runs on both branches, so the download is reported whether or not autoInstall is on.
       openResource();
    }

    private void openResource() {

    	// classOne selects which StoreApi call reports the download. For 50054 a zero type falls
    	// back to 3; any classOne value not listed reports nothing.
    	if(resource.classOne == 50054){
    		// 报告点击情况.
    		if(resource.type != 0){
    			StoreApi.reportDownloadStat(context, resource.resourceId, resource.type);
    		}else{
    			StoreApi.reportDownloadStat(context, resource.resourceId, 3);
    		}
    	}else if(resource.classOne == 50096){
    		StoreApi.reportDownloadStat(context, resource.resourceId, 2);
    	}else if(resource.classOne == 50097) {
    		StoreApi.requestAdAppDownload(context, resource.resourceId);
    	}
    }
    public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}
    
    public void setOpenFile(boolean openFile) {
		this.openFile = openFile;
	}

    private void showFinishNotification(Intent intent) {
    	// Using resourceId as the request code keeps each resource's finish PendingIntent apart
    	// from the others.
    	PendingIntent appIntent = PendingIntent.getActivity(context, resource.resourceId, intent, Intent.FLAG_ACTIVITY_NEW_TASK); 
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(appIntent)
        .setContentTitle(resource.resourceName + "(" + context.getString(R.string.finish_load) + ")")
        .setContentText(context.getString(R.string.install))
        .setDefaults(Notification.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis());
        // Replaces the progress notification object, and notify with the same resourceId shows it
        // in place of the progress entry.
        notification = builder.build();
        notificationManager.notify(resource.resourceId, notification);
    }
    
    /**
     * Null names, and names of at most length characters, come back unchanged. Longer names keep
     * their first length characters plus "...".
     */
    private String ellipsize(String name, int length) {
	    if (name != null && name.length() > length) {
	      name = name.substring(0, length) + "...";
	    }
	    return name;
	}
    
    public String getMimeType(File file) {
    	String className = "*";
    	String filename = file.getName();
    	int dotIndex = filename.lastIndexOf(".");
    	String endName = filename.substring(dotIndex+1, filename.length());
    	endName = endName.toLowerCase();
    	if(endName.equals("apk")){
    		className = "application/vnd.android.package-archive";
    	}
    	filename = className;
    	if(!endName.equals("apk")){
    		filename += "/*";
    	}
    	
    	return filename;
    }
    
}
