/*
 * Runs the app's server calls on new threads: a one-time install report, a daily active report, an
 * update check and a fetch of the startup guide wallpaper. Each call records its outcome through
 * LauncherPrefs or LocalResourceCache, so later calls can skip requests or act on the result.
 * checkForUpdate stores the parsed update in LocalResourceCache.updateInfo, and showUpdateDialog
 * reads that field, so the dialog depends on a completed check. Every UI step casts the context to
 * Activity, so callers need to pass an Activity context.
 */
package com.jalvaza.store.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.download.DownloadTask;
import com.jalvaza.store.download.DownloadTaskFactory;
import com.jalvaza.store.model.UpdateResource;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用于运行时的版本更新
 */

@SuppressLint("NewApi")
public class UpdateChecker {

	/** 上报设备信息，成功后不再上报 **/
	public static void checkAppConfig(final Context context) {
	    
	    // The flag is set only after a reply with success == 1; a failed request, a bad reply or a
	    // missing key leaves it false, so the next call retries.
	    if (!LauncherPrefs.getActiveSend(context)){
	        Thread sendReportThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The third argument joins unusedIntP and unusedIntQ with "x"; values 720 and
                    // 1280 give "720x1280".
                    String responseBody = StoreApi.reportInstall(context, StorageConfig.deviceBrand,
                            StorageConfig.deviceModel,
                            StorageConfig.unusedIntP + "x" + StorageConfig.unusedIntQ);

                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.getInt("success") == 1) {
                            LauncherPrefs.setActiveSend(context, true);
                        }

                    } catch (Exception e) {
                       
                    }
                }
            });
	        
	        sendReportThread.start();
	        
	    }
	    
	}
	
	/** 上报日活，每天一次 **/
    public static void refreshDailyWallpaper(final Context context) {
        // A null stored date means no active report has ever succeeded. Otherwise it is compared
        // with today's yyyy-MM-dd string.
        String sendActive = LauncherPrefs.getDateActiveSend(context);
        
        if (sendActive == null){
            Thread sendReportThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The date is formatted inside the thread, so the value stored is the day the
                    // request ran.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dateFormat.format(new Date());
                    
                    
                    String responseBody = StoreApi.reportActive(context, StorageConfig.deviceBrand,
                            StorageConfig.deviceModel,
                            StorageConfig.unusedIntP + "x" + StorageConfig.unusedIntQ);
                    
                    // Both Adclose flags are reset on every attempt, whether or not the report
                    // succeeds.
                    LauncherPrefs.setAdclose(context, false);
                    LauncherPrefs.setAdclose2(context, false);
                    
                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.getInt("success") == 1) {
                            // The date is stored only on success, so a failed report is retried on
                            // the next call that same day.
                            LauncherPrefs.setDateActiveSend(context, today);
                        }

                    } catch (Exception e) {
                       
                    }
                }
            });
            
            sendReportThread.start();
        }else{
        
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            final String today = dateFormat.format(new Date());
            
            // Plain string comparison: any stored date other than today's, earlier or later, sends
            // a new report.
            if (!sendActive.equals(today)){
                Thread sendReportThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String responseBody = StoreApi.reportActive(context, StorageConfig.deviceBrand,
                                StorageConfig.deviceModel,
                                StorageConfig.unusedIntP + "x" + StorageConfig.unusedIntQ);
                        
                        LauncherPrefs.setAdclose(context, false);
                        LauncherPrefs.setAdclose2(context, false);
                        
                        try {
                            JSONObject result = new JSONObject(responseBody);

                            if (result.getInt("success") == 1) {
                                LauncherPrefs.setDateActiveSend(context, today);
                            }

                        } catch (Exception e) {
                          
                        }
                    }
                });
                
                sendReportThread.start();
                
            }
        }
    }

	/** 检查更新 **/
	@SuppressLint("NewApi")
	public static void checkForUpdate(final Context context, final boolean showMessage) {
		Thread updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A null reply is taken to mean no newer version is available.
				String responseBody = StoreApi.reportUpdate(context, StorageConfig.deviceBrand,
						StorageConfig.deviceModel,
						StorageConfig.unusedIntP + "x" + StorageConfig.unusedIntQ,
						StorageConfig.versionCode);

				Gson gson = new Gson();
				
				try {


					if (responseBody != null) {
						UpdateResource updateResource = gson.fromJson(responseBody, UpdateResource.class);
						// Id 0, the version-based name and the fixed package name turn the update
						// into a downloadable resource. The name is also used as the APK file name
						// in showUpdateDialog.
						updateResource.resourceId = 0;
						updateResource.resourceName = updateResource.version + "_秀壁纸";
						updateResource.packageName = "com.jalvaza.picturestore";
						LocalResourceCache.updateInfo = updateResource;
						
						// With showMessage false, the update info is only cached, and
						// showUpdateDialog can be called later.
						if (showMessage){
						    showUpdateDialog(context);
						}
						

					} else {

					    
					    // The "already latest" toast shows at most once a day, whatever
					    // showMessage is, because the date is saved before the toast.
					    if (LauncherPrefs.isUpdateShownToday(context) == false){
					        LauncherPrefs.saveUpdateDate(context);
					        
					        ((Activity) context).runOnUiThread(new Runnable() {
		                        
		                        @Override
		                        public void run() {
		                            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		                        }
		                    });
					    }
						
						
					}
				} catch (Exception e) {
				}
			}
		});

		updateThread.start();
	}
	
	/**
	 * 展示更新对话框
	 */
	public static void showUpdateDialog(final Context context) {
	    
	    // Both codes are numeric strings. The dialog appears only when the server code is strictly
	    // greater than the installed one; equal or lower does nothing.
	    if ((Integer.parseInt(LocalResourceCache.updateInfo.code) > Integer.parseInt(StorageConfig.versionCode))){
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    final Dialog dialog = new Dialog(context, R.style.dialog);

                    View updateView = LinearLayout.inflate(context, R.layout.update_layout, null);

                    TextView titleText = (TextView) updateView.findViewById(R.id.welcome);
                    TextView contentText = (TextView) updateView.findViewById(R.id.context);
                    
                    Button confirmBtn = (Button) updateView.findViewById(R.id.confirm);
                    Button cancleBtn = (Button) updateView.findViewById(R.id.cancle);

                    dialog.setContentView(updateView);

                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER);
                    // 获取窗口属性
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                    // The dialog width is 90% of unusedIntP, so 1080 gives 972.
                    lp.width = (int) (StorageConfig.unusedIntP * 0.90); // 宽度

                    dialogWindow.setAttributes(lp);
                    
                    String apkName = LocalResourceCache.updateInfo.resourceName + ".apk";
                    
                    
                    // otherDir is joined to the name directly, so it must end with a path
                    // separator.
                    final File apkFile = new File (StorageConfig.otherDir + apkName);
                    
                    // Checked once when the dialog is built; the result picks the label text and
                    // whether confirm installs or downloads.
                    final boolean isDownloaded = apkFile.exists();
                    
                    
                    titleText.setText("欢迎升级秀壁纸"+LocalResourceCache.updateInfo.version+"版本!");
                    
                    contentText.setText(isDownloaded ? LocalResourceCache.updateInfo.description + "(已下载)" : LocalResourceCache.updateInfo.description);
                    
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            
                            if (isDownloaded){
                                SystemUtils.installApk(context, apkFile);
                            }else{
                                // The task and resource are registered under updateInfo's id,
                                // which is 0, before they run, so other code can find the download
                                // in LocalResourceCache.
                                DownloadTask task = DownloadTaskFactory.createUpdateTask(context,LocalResourceCache.updateInfo);
                                LocalResourceCache.itemCache.put(LocalResourceCache.updateInfo.resourceId, task);
                                LocalResourceCache.resourceMap.put(LocalResourceCache.updateInfo.resourceId, LocalResourceCache.updateInfo);
                                TaskExecutor.getInstance().execute(task);
                            }
                            
                            dialog.dismiss();
                        }
                    });

                    cancleBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }
	  
	    
	}

	/** 获取启动公告图 **/
	public static void fetchWallpaper(final Context context) {
		Thread updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A null reply is taken as lost network, and the user is told so.
				String responseBody = StoreApi.requestGuide(context);

				Gson gson = new Gson();

				try {

					if (responseBody != null) {

						WallpaperResource guide = gson.fromJson(responseBody,
								WallpaperResource.class);

						guide.resourceId = 0;

						// The image is downloaded only when guideWallpaperDir has no file named
						// after the guide with a .jpg suffix.
						if (!(new File(StorageConfig.guideWallpaperDir + guide.name + ".jpg"))
								.exists()) {
							BitmapLoader bitmapLoader = new BitmapLoader(context, guide.name, 3,
									guide.img_url);

							TaskExecutor.getInstance().execute(bitmapLoader);
						}
						// The current guide name is saved at once, even when the download has just
						// been queued and has not finished.
						LauncherPrefs.setCurrentGuideWallpaper(context, guide.name);

					} else {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "当前网络已断开，请连接网络", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		});

		updateThread.start();
	}
}
