/*
 * Runs the lock-screen settings screen. initViews binds every row to onClick, loads saved
 * preferences into the check boxes, and gives each box a change listener that writes the
 * preference back and often forwards the new value by service intent to LockService or to a
 * separate launcher package. Most row clicks just invert a box so its listener does the work;
 * other rows open choice dialogs, password fragments, system settings screens, or a pick-then-crop
 * flow whose output file is tmpFile. initData prepares lockDir and tmpFile, which the
 * clear-wallpaper row and cropImage share. onResume restarts LockService and may prompt once for
 * default-launcher setup, and onDestroy can open ScreenLockActivity.
 */
package com.example.zzb.screenlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.jalvaza.launcher3d.baseview.BaseLauncherActivity;
import com.jalvaza.launcher3d.baseview.FragmentHelper;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.SdkUtils;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.example.zzb.screenlock.ChooseDialog.OnChoiceListener;
import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.example.zzb.screenlock.views.TextDialog;
import com.simpletool.resolvers.device.DefaultLauncherHelper;

import java.io.File;
import java.util.HashMap;

public class LockSettingActivity extends BaseLauncherActivity implements OnClickListener {
    /**
     * Assigned in onResume; isDeviceAdminActive uses its own local of the same name, not this
     * field.
     */
    private boolean adminActive;
	private CheckBox autoChangeWifiCheck;
	private CheckBox autoChangeCheck;
	private CheckBox saveOnlineBitmapCheck;
    private CheckBox darkModeCheck;
	private CheckBox applyLockCheck;
    private CheckBox hideStatusCheck;
	/**
	 * The external "screenLock" folder when storage is mounted, otherwise the app cache directory;
	 * set by initLockDir and set again by cropImage.
	 */
	File lockDir;
	/**
	 * Crop output target, and the file the clear-wallpaper row deletes; null until initLockDir
	 * runs.
	 */
	File tmpFile;
	/**
	 * Built lazily from LockReceiver by whichever of requestDeviceAdmin or isDeviceAdminActive
	 * runs first, then reused.
	 */
	ComponentName adminComponent;

	/**
	 * On SDK 18 and above the decor view stops fitting system windows and its group stops clipping
	 * to padding, so content may draw under the system bars.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SdkUtils.isSdkAtLeast(18)){
			View rootView=getWindow().getDecorView();
			rootView.setFitsSystemWindows(false);
			if(rootView instanceof ViewGroup){
				((ViewGroup) rootView).setClipToPadding(false);
			}
		}
	}
	/**
	 * Each listener is attached after setChecked loads the saved value, so loading does not fire
	 * it; later setChecked calls that change state, including the row clicks and onResume, do fire
	 * it.
	 */
	@Override
	protected void initViews() {
		bindClickListener(R.id.rl_keep_service_alive);
		bindClickListener(R.id.rl_settings_auto_change_only_wifi);
        bindClickListener(R.id.rl_settings_choose_classid);
		bindClickListener(R.id.rl_settings_auto_change);
		bindClickListener(R.id.rl_settings_save_online_bitmap);
		bindClickListener(R.id.tv_finish_setting);
		bindClickListener(R.id.rl_settings_swipe_effect);
		bindClickListener(R.id.rl_settings_swipe_orientation);
		bindClickListener(R.id.rl_settings_hide_status_bar);

		bindClickListener(R.id.rl_settings_clear_bitmap);
		bindClickListener(R.id.rl_set_password);
		bindClickListener(R.id.rl_clear_password);
		bindClickListener(R.id.rl_settings_image);
		bindClickListener(R.id.rl_settings_apply_lock);
		bindClickListener(R.id.rl_settings_close_system_lock);
		// Only the row is hidden for that package; its click binding below still exists.
		if(getPackageName().equals("com.jalvaza.picturestore")){
			findView(R.id.rl_settings_on_line_bitmap).setVisibility(View.GONE);
		}
        bindClickListener(R.id.rl_settings_dark_mode);
		bindClickListener(R.id.rl_settings_on_line_bitmap);

		boolean autoChangeOnlyWifi = AppPrefs.isWallpaperAutoChangeOnlyWifi(this);
		autoChangeWifiCheck = (CheckBox) findView(R.id.cb_auto_change_only_wifi);
		autoChangeWifiCheck.setChecked(autoChangeOnlyWifi);
		autoChangeWifiCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only persists the flag; nothing is sent to a service.
				AppPrefs.setWallpaperAutoChangeOnlyWifi(LockSettingActivity.this,isChecked);		
			}
		});

		autoChangeCheck = (CheckBox) findView(R.id.cb_auto_change);
		boolean autoChange = AppPrefs.isWallpaperAutoChange(this);
		autoChangeCheck.setChecked(autoChange);
		autoChangeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPrefs.setWallpaperAutoChange(LockSettingActivity.this,isChecked);
				// When this app is not the launcher package itself, the change is also pushed to
				// that package's service through ACTION_START_LOCK with an "auto_change" extra.
				if (!getPackageName().equals("com.jalvaza.launcher2")) {
					Intent i=new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
					i.setPackage("com.jalvaza.launcher2");
					i.putExtra("auto_change", isChecked);
					startService(i);
				}

			}
		});
		applyLockCheck = (CheckBox) findView(R.id.cb_apply_lock);
		// With no saved "need_lock" value, the box starts ticked exactly when overlay permission
		// is already held.
		boolean applyLock = PreferenceUtils.getBooleanPref(this, "need_lock",
				LockUtils.hasOverlayPermission(this));
		applyLockCheck.setChecked(applyLock);
		applyLockCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				PreferenceUtils.putPref(LockSettingActivity.this, "need_lock", isChecked);
				if (!getPackageName().equals("com.jalvaza.launcher2")) {
					Intent i=new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
					i.setPackage("com.jalvaza.launcher2");
					i.putExtra("change_lock_state", isChecked);
					startService(i);
				}
				if(isChecked){
                    // Enabling posts a LockService start carrying the sensor-open extra after 500
                    // ms; the handler is taken from darkModeCheck, which initViews assigns further
                    // down before this listener can fire.
                    darkModeCheck.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(LockSettingActivity.this,LockService.class);
                            i.putExtra("EXTRA_REG_SENSOR","extra_sensor_open");
                            startService(i);
                        }
                    },500);
					// When checkLauncherEnabled is true, overlay permission is checked in the
					// launcher package's context from createPackageContext, and the ROM checks in
					// LockUtils pick which permission screen to open for that package; any
					// exception, such as the package being absent, is only logged.
					if(LockUtils.checkLauncherEnabled(LockSettingActivity.this)){
						Logger.log("on lock setting changed --- > 1 ");
						try {
							Context launcherContext = createPackageContext("com.jalvaza.launcher2",Context.CONTEXT_IGNORE_SECURITY);
							boolean hasOverlayPermission = LockUtils.hasOverlayPermission(launcherContext);
							Logger.log("on lock setting changed --- >  "+hasOverlayPermission);
							if(!hasOverlayPermission){
								Logger.log("on lock setting changed --- >  "+LockUtils.isMiuiV6Plus());
								if(LockUtils.isMiuiV6Plus()){
									LockUtils.openSelfPermissionEditor(launcherContext);
									Toast.makeText(launcherContext, R.string.toast_xiaomi_without_window_permission, Toast.LENGTH_LONG).show();
								}else if(LockUtils.isMeizu()){
									LockUtils.openAppSettings(launcherContext);
								}
							}
						} catch (Exception e) {
							Logger.log("on lock setting changed --- > "+e);
						}
					}else{
						// Otherwise this app's own permission counts as granted if either
						// LockUtils reports it or, on API 23 and above, Settings.canDrawOverlays
						// does.
						boolean hasOverlayPermission = LockUtils.hasOverlayPermission(LockSettingActivity.this);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							hasOverlayPermission |= Settings.canDrawOverlays(LockSettingActivity.this);
                        }
						Logger.log("start chekc window permission --- > "+hasOverlayPermission+" "+LockUtils.isMiuiV6Plus());
						startService(new Intent(LockSettingActivity.this,
								LockService.class));
						if(hasOverlayPermission){
							startService(new Intent(LockSettingActivity.this,
									LockService.class));
						}else{
							if(LockUtils.isMiuiV6Plus()){
								String permissionForMiui = getString(R.string.dialog_content_window_permission_for_miui);
								String btnGoAndSet = getString(R.string.dialog_btn_go_and_set);
								showConfirmDialog(permissionForMiui,btnGoAndSet,new OnClickListener() {
									@Override
									public void onClick(View v) {
										LockUtils.openSelfPermissionEditor(LockSettingActivity.this);
									}
								},true);
							}else if(LockUtils.isMeizu()){
								String permissionForMiui = getString(R.string.dialog_content_window_permission_for_meizu);
								String btnGoAndSet = getString(R.string.dialog_btn_go_and_set);
								showConfirmDialog(permissionForMiui,btnGoAndSet,new OnClickListener() {
									@Override
									public void onClick(View v) {
										LockUtils.openAppSettings(LockSettingActivity.this);
									}
								},true);
							}else{
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
									String permissionForMiui = getString(R.string.dialog_content_window_permission_for_6_0);
									String btnGoAndSet = getString(R.string.dialog_btn_go_and_set);
									showConfirmDialog(permissionForMiui,btnGoAndSet,new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
											startActivity(intent);
										}
									},true);
								}
							}
						}
					}
				}else{
					// Unticking tells LockService to close the sensor.
					Intent i = new Intent(LockSettingActivity.this,LockService.class);
                    i.putExtra("EXTRA_REG_SENSOR","extra_sensor_close");
					startService(i);
				}
			}
		});
        saveOnlineBitmapCheck = (CheckBox) findView(R.id.cb_save_online_bitmap);
		boolean saveOnlineBitmap = AppPrefs.isSaveOnLineBitmap(this);
		saveOnlineBitmapCheck.setChecked(saveOnlineBitmap);
        saveOnlineBitmapCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setSaveOnLineBitmap(LockSettingActivity.this,isChecked);
                // Unlike the other boxes, this value is forwarded to the launcher package even
                // when this app is that package.
                Intent i=new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                i.setPackage("com.jalvaza.launcher2");
				i.putExtra("need_save_online_bitmap",isChecked );
				startService(i);
				if(isChecked){
					// The folder toast appears only the first time saving is enabled; the flag is
					// cleared after any enabling.
					boolean first_save_on_line_bitmap_set = PreferenceUtils.getBooleanPref(LockSettingActivity.this, "first_save_on_line_bitmap_set", true);
					if(first_save_on_line_bitmap_set){
						ToastHelper.show(LockSettingActivity.this,getString(R.string.wallpaper_saved_folder_with_colon)+
								"sdcard/jalvaza_download/lock_bitmap");
					}
					PreferenceUtils.putPref(LockSettingActivity.this, "first_save_on_line_bitmap_set", false);
				}
            }
        });
        darkModeCheck = (CheckBox) findView(R.id.cb_dark_mode);
        boolean darkMode = AppPrefs.isNeedDarkMode(this);
        darkModeCheck.setChecked(darkMode);
		// The box itself takes no clicks or focus, so only the row's onClick toggles it and the
		// press lands on the row.
		darkModeCheck.setFocusable(false);
		darkModeCheck.setClickable(false);
        darkModeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                AppPrefs.setNeedDarkMode(LockSettingActivity.this,isChecked);
                Intent i=new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                i.setPackage("com.jalvaza.launcher2");
                i.putExtra("change_dark_mode",isChecked);
                startService(i);
                if(isChecked){
					darkModeCheck.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(LockSettingActivity.this,LockService.class);
							i.putExtra("EXTRA_REG_SENSOR","extra_sensor_open");
							startService(i);
						}
					},500);
                	// When device admin is already active nothing more is needed; otherwise a
                	// dialog offers requestDeviceAdmin.
                	if(isDeviceAdminActive()){
					}else{
						final TextDialog dialog = new TextDialog(LockSettingActivity.this,R.string.dialog_title_prompt,R.string.dialog_content_dark_mode) ;
						dialog.setCancelButton("考虑一下",new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// Hiding the cancel button after setting it leaves only the confirm button
						// visible.
						dialog.hideCancelButton();
						dialog.setConfirmButton(R.string.dialog_btn_dark_mode, new OnClickListener() {
							@Override
							public void onClick(View v) {
								requestDeviceAdmin();
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}else{
					Intent sensorIntent = new Intent(LockSettingActivity.this,LockService.class);
					sensorIntent.putExtra("EXTRA_REG_SENSOR","extra_sensor_close");
					startService(sensorIntent);
				}
            }
        });
        hideStatusCheck = (CheckBox) findView(R.id.cb_hide_status_settings);
        // Defaults to true when no value has been saved.
        boolean hideStatus = PreferenceUtils.getBooleanPref(this,"hide_statusbar",true);
        hideStatusCheck.setChecked(hideStatus);
        hideStatusCheck.setFocusable(false);
        hideStatusCheck.setClickable(false);
        hideStatusCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putPref(LockSettingActivity.this,"hide_statusbar",isChecked);
            }
        });
	}

    /**
     * The text parameter is used as the dialog body whatever the case; confirm runs the listener,
     * when non-null, before dismissing, and cancel only dismisses.
     */
    private void showConfirmDialog(String permissionForMiui, String btnGoAndSet,
                                   final OnClickListener listener, boolean hideCancelButton) {
        final TextDialog dialog = new TextDialog(this,getString(R.string.dialog_title_prompt),permissionForMiui) ;
        if(hideCancelButton) {
            dialog.hideCancelButton();
        }
        dialog.setConfirmButton(btnGoAndSet, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.think_twice, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every row bound here routes its clicks to onClick, which dispatches on the view id.
     */
    private void bindClickListener(int resId){
		findView(resId).setOnClickListener(this);
	}

	/**
	 * Runs initLockDir so tmpFile exists as a path before the clear-wallpaper row can use it.
	 */
	@Override
	protected void initData() {
		initLockDir();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lock_setting;
	}

	/**
	 * ScreenLockActivity is started only if the launching intent set "need_lcok_on_finish" and
	 * "need_lock" is true; here an absent "need_lock" counts as false, whereas onResume treats it
	 * as true.
	 */
	@Override
	protected void onDestroy() {
		boolean needLcok = getIntent().getBooleanExtra("need_lcok_on_finish",
				false);
		boolean useLock = PreferenceUtils.getBooleanPref(this, "need_lock", false);
		if (needLcok && useLock) {
			Intent i = new Intent(this, ScreenLockActivity.class);
			startActivity(i);
		}
		super.onDestroy();
	}
	
	/**
	 * LockService is started on every resume; if the lock is wanted (absent counts as true) and
	 * overlay permission is held, the apply-lock box is ticked, and if that changes it, its
	 * listener runs as if the user had ticked it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean hasOverlayPermission = LockUtils.hasOverlayPermission(this);
		boolean useLock = PreferenceUtils.getBooleanPref(this, "need_lock", true);
		startService(new Intent(this, LockService.class));
		adminActive=AppPrefs.isWallpaperAutoChangeOnlyWifi(this);
		if (useLock && hasOverlayPermission) {
			if(applyLockCheck != null) {
				applyLockCheck.setChecked(hasOverlayPermission);
			}
		}

		// The launcher tip shows at most once: only while "first_set_launcher" is unset or true,
		// this app is not the default launcher, and the lock is usable; the flag is cleared before
		// the dialog opens.
		boolean first_set_launcher = PreferenceUtils.getBooleanPref(LockSettingActivity.this, "first_set_launcher", true);
		if(first_set_launcher && !getPackageName().equals(DefaultLauncherHelper.getDefaultLauncherPackage(LockSettingActivity.this))){
			if(useLock && hasOverlayPermission){
				DefaultLauncherHelper.clearOtherLauncher(this);
				PreferenceUtils.putPref(LockSettingActivity.this, "first_set_launcher", false);
				showTipDialog("将秀壁纸设置为默认桌面可以使锁屏功能运行更加稳定，快速，现在就前往设置吧！");
			}
		}
	}

	/**
	 * Confirm dismisses first, then, if this app is still not the default launcher and the ROM
	 * check in DefaultLauncherHelper is false, tries setDefaultLauncher and falls back to the
	 * guide screen if that throws; a failure in the fallback is ignored too.
	 */
	private void showTipDialog(String msg) {
		final TextDialog dialog = new TextDialog(this,"温馨提示",msg);
		dialog.hideCancelButton();
		dialog.setConfirmButton("前往设置", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!getPackageName().equals(DefaultLauncherHelper.getDefaultLauncherPackage(LockSettingActivity.this))) {
					if(DefaultLauncherHelper.isOppoRomAtLeast3()){
					}else{
						try {
							DefaultLauncherHelper.setDefaultLauncher(LockSettingActivity.this);
						} catch (Exception e) {
							try {
								DefaultLauncherHelper.showHisenseGuide(LockSettingActivity.this);
							}catch (Exception ee){
							}
						}
					}
				}
			}
		});
		dialog.show();
	}




	/**
	 * No option is preselected (-1). The chosen index is saved as the password type: 0 opens
	 * LockPasswordFragment, any other index ImagePasswordFragment, with mode 2 or step 4 when a
	 * non-blank password is already stored, else 0.
	 */
	private void showPasswordStyleDialog() {
		final String title = getString(R.string.choose_password_style);
		final String[] styles = getResources().getStringArray(R.array.array_password_style);
		final ChooseDialog mChooseDialog = new ChooseDialog(this);
		mChooseDialog.setTitleText(title);
		mChooseDialog.populateTextChoices(styles, -1, new OnChoiceListener() {
			@Override
			public void onOptionChecked(int which, View view) {
				mChooseDialog.dismiss();
				final String item = styles[which];
				AppPrefs.setPasswordType(LockSettingActivity.this, which);
				// The key string is used exactly as written, leading space included, and must
				// match the other reads of it in this class.
				String stringPref = PreferenceUtils.getStringPref(LockSettingActivity.this, " passowrd", null);
				boolean custom = (stringPref != null && stringPref.trim().length() > 0);
				if (which == 0) {
					LockPasswordFragment fragment = new LockPasswordFragment();
					fragment.setMode(custom ? 2 : 0);
					FragmentHelper.showFragment(getSupportFragmentManager(), fragment, R.id.fr_content_password);
				} else {
					ImagePasswordFragment imagePasswordFragment = new ImagePasswordFragment();
					imagePasswordFragment.setStep(custom ? 4 : 0);
					FragmentHelper.showFragment(getSupportFragmentManager(), imagePasswordFragment, R.id.fr_content_password);
				}
			}
		});
		mChooseDialog.show();
	}

	/**
	 * Type 0 lists orientations and type 1 effects; any other type shows the password-style labels
	 * but reads and writes the "swipe_effect" key. The title is the orientation title for every
	 * type.
	 */
	private void showSwipeDialog(int type) {
		int titleRes = R.string.title_swipe_orientation;
		final int typeSwipeOrientation = 0;
		final int typeSwipeEffect = 1;
		String[] choices = null;
		if(type==typeSwipeOrientation) {
			choices = getResources().getStringArray(R.array.array_swipe_orientation);
		}else if(type == typeSwipeEffect){
			choices = getResources().getStringArray(R.array.array_swipe_effect);
		}else{
			choices = getResources().getStringArray(R.array.array_password_style);
		}

		// The string arrays must be no longer than these tables or the mapping loop indexes past
		// them; orientation position i stores value i, while effect positions store 0, 2, 3, 4, so
		// value 1 is never written for effects.
		int[]  effectValues = new int [] { 0, 2, 3, 4 };
		int[]  orientationValues = new int [] { 0, 1, 2, 3, 4 };
		final String[] finalChoices = choices;
		final int typeKey=type;
		// Maps each label to its stored value; two identical labels would share one entry, the
		// later value winning.
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		for(int i=0;i<finalChoices.length;i++){
			String key=finalChoices[i];
			if(typeKey==typeSwipeOrientation){
				map.put(key, orientationValues[i]);
			}else{
				map.put(key, effectValues[i]);
			}
		}
		String keySwipe = (type == typeSwipeOrientation)?"swipe_orientation":"swipe_effect";
		int swipeOrientationDefaultValue = 4;
		int swipeEffectDefaultValue = 3;
		// Defaults are 4 for orientation and 3 for effect.
		int defaultValue = keySwipe.equals("swipe_orientation") ? swipeOrientationDefaultValue : swipeEffectDefaultValue;
		int valueIndex = PreferenceUtils.getIntPref(this, keySwipe, defaultValue);
		// Effect values are mapped back to their list position; otherwise the stored value is used as the position
		int selectIndex = valueIndex;
		// For effects the stored value is searched in effectValues: a stored 3, or the default 3,
		// gives position 2; a value not in the table, such as 1, leaves selectIndex at 1.
		if(type != typeSwipeOrientation){
			for (int i = 0; i < effectValues.length; i++) {
				if(effectValues[i] == valueIndex){
					selectIndex = i;
					break;
				}
			}
		}
		Logger.log("effect type -- > "+selectIndex);

		final String key = keySwipe;
		final ChooseDialog mChooseDialog = new ChooseDialog(this);
		mChooseDialog.setTitleRes(titleRes);
		mChooseDialog.populateTextChoices(finalChoices, selectIndex, new OnChoiceListener() {
			@Override
			public void onOptionChecked(int which, View view) {
				mChooseDialog.dismiss();
				final String item = finalChoices[which];
				// The stored value comes from the label map, not from the position, so picking the
				// third effect saves 3.
				PreferenceUtils.putPref(LockSettingActivity.this, key, map.get(item));
			}
		});
		mChooseDialog.show();

	}

	/**
	 * With no stored password the style dialog decides the type; otherwise the saved type opens
	 * its fragment in edit state, and custom is always true on that branch, so mode 2 or step 4 is
	 * chosen.
	 */
	private void onSetPasswordClick() {
		boolean custom = false;
		String stringPref = PreferenceUtils.getStringPref(this, " passowrd",
				null);

		custom = (stringPref != null && stringPref.trim().length() > 0);
		if (!custom) {
			showPasswordStyleDialog();
		} else {
			int which = AppPrefs.getPasswordType(this);
			Logger.log("set password --- > "+custom);
			if (which == 0){
				LockPasswordFragment fragment = new LockPasswordFragment();
				fragment.setMode(custom ? 2 : 0);
				FragmentHelper.showFragment(getSupportFragmentManager(), fragment,
						R.id.fr_content_password);
			}else{
				ImagePasswordFragment imagePasswordFragment = new ImagePasswordFragment();
				imagePasswordFragment.setStep(custom ? 4 : 0);
				FragmentHelper.showFragment(getSupportFragmentManager(), imagePasswordFragment, R.id.fr_content_password);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; an id matching none of the branches does nothing.
		int id = v.getId();
		if (id == R.id.rl_keep_service_alive) {
			// Clears the stored default launcher first; then a toast if this app is already the
			// default launcher, or else other launcher choices are cleared, the one-time flag is
			// consumed and the tip dialog opens.
			AppPrefs.setDefaultLauncher(this, "");
			if(getPackageName().equals(DefaultLauncherHelper.getDefaultLauncherPackage(LockSettingActivity.this))){
				ToastHelper.show(this,"已开启对锁屏服务的保护，按一下HOME键，选择需要跳转的桌面打开方式");
			}else{
				DefaultLauncherHelper.clearOtherLauncher(this);
				PreferenceUtils.putPref(LockSettingActivity.this, "first_set_launcher", false);
				showTipDialog("将秀壁纸设置为默认桌面可以使锁屏功能运行更加稳定，快速，现在就前往设置吧！");
			}
		} else if (id == R.id.rl_settings_auto_change_only_wifi) {
			// Only the box changes here; its listener persists the value and notifies services.
			boolean nowWifi = autoChangeWifiCheck.isChecked();
			autoChangeWifiCheck.setChecked(!nowWifi);
		} else if (id == R.id.rl_settings_choose_classid) {
			startActivity(new Intent(this, ChooseClassActivity.class));
		} else if (id == R.id.rl_settings_auto_change) {
			boolean nowAutoChange = autoChangeCheck.isChecked();
			autoChangeCheck.setChecked(!nowAutoChange);
		} else if (id == R.id.rl_settings_save_online_bitmap) {
			boolean needSaveOnlineBitmap = saveOnlineBitmapCheck.isChecked();
			saveOnlineBitmapCheck.setChecked(!needSaveOnlineBitmap);
		} else if (id == R.id.rl_settings_dark_mode) {
            boolean needDarkMode = darkModeCheck.isChecked();
            darkModeCheck.setChecked(!needDarkMode);
		} else if (id == R.id.rl_clear_password) {
			// Clearing needs a non-blank stored password; the fragment opens in mode 3 or step 3
			// according to the saved type.
			String pwd = PreferenceUtils.getStringPref(this, " passowrd",
					null);
			if (pwd == null || pwd.trim().length() == 0) {
				ToastHelper.show(this, R.string.toast_need_not_clear_password);
			} else {
				int type = AppPrefs.getPasswordType(this);
				if(type == 0) {
					LockPasswordFragment fragment = new LockPasswordFragment();
					fragment.setMode(3);
					FragmentHelper.showFragment(getSupportFragmentManager(), fragment,
							R.id.fr_content_password);
				}else{
					ImagePasswordFragment imagePasswordFragment = new ImagePasswordFragment();
					imagePasswordFragment.setStep(3);
					FragmentHelper.showFragment(getSupportFragmentManager(), imagePasswordFragment, R.id.fr_content_password);
				}
			}
		} else if (id == R.id.rl_set_password) {
			onSetPasswordClick();
		} else if (id == R.id.tv_finish_setting) {
			finish();
		} else if (id == R.id.rl_settings_swipe_effect) {
			showSwipeDialog(1);
		} else if (id == R.id.rl_settings_swipe_orientation) {
			showSwipeDialog(0);
		} else if (id == R.id.rl_settings_hide_status_bar) {
            boolean hideSatus = hideStatusCheck.isChecked();
            hideStatusCheck.setChecked(!hideSatus);
		} else if (id == R.id.rl_settings_apply_lock) {
            boolean needApplyLock = applyLockCheck.isChecked();
            applyLockCheck.setChecked(!needApplyLock);
		} else if (id == R.id.rl_settings_clear_bitmap) {
			// Both flags are written before the file check, so they change whether or not a custom
			// wallpaper exists.
			PreferenceUtils.putPref(this,"set_wallpaper",false);
			PreferenceUtils.putPref(this,"need_clear_bitmap",true);
			// The delete runs off the UI thread, and each outcome's toast is posted back with
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (tmpFile != null && tmpFile.exists()) {
						tmpFile.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastHelper.show(LockSettingActivity.this, R.string.toast_reset_lock_wallpaper_to_default);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastHelper.show(LockSettingActivity.this, R.string.toast_cur_lock_wallpaper_is_default_yet);
							}
						});
					}
				}
			}).start();
		} else if (id == R.id.rl_settings_image) {
			try
			{
				Intent	innerIntent = new Intent(Intent.ACTION_PICK, null);
				innerIntent
						.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				// Request code 10089 is matched in onActivityResult, which hands the picked image
				// to cropImage; a failure to start the picker is only printed.
				startActivityForResult(innerIntent, 10089);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (id == R.id.rl_settings_close_system_lock) {
			try {
				// The first ROM check opens developer settings with a hint toast; the brand check
				// matched next does nothing; every other device opens the system lock-type chooser
				// by explicit component with a centred toast, and any exception, such as no such
				// activity, is ignored.
				if(LockUtils.isMiuiV6Plus()){
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					startActivity(intent);

					ToastHelper.show(this,R.string.toast_disable_system_lock_for_miui);
				}else if(Build.BRAND.toLowerCase().contains("meizu")){
				}else{
					Intent intent = new Intent();
					ComponentName cn;
					cn = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
					Toast toast =  Toast.makeText(this, R.string.toast_disable_system_lock_for_common,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					intent.setComponent(cn);
					startActivity(intent);
				}
			} catch (Exception e) {

			}
		} else if (id == R.id.rl_settings_on_line_bitmap) {
			try
			{
				// Opens the launcher activity in the other package by explicit class name and
				// closes this screen; if the start throws, this screen stays open.
				Intent intent = new Intent("com.jalvaza.launcher2_ACTION_START_XBZ");
				intent.setClassName("com.jalvaza.launcher2", "com.jalvaza.launcher3d.Launcher");
				startActivity(intent);
				finish();
			} catch (Exception e)
			{

			}
		}
	}

	/**
	 * Request 10088 is a finished crop, after which the last-set wallpaper URL is reset to an
	 * empty string; request 10089 is a finished pick, whose URI, when present, is sent to
	 * cropImage. Cancelled results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(10088 == requestCode){
			if(resultCode == RESULT_OK){
				AppPrefs.setLastSettedWallpaperUrl(this,"");
				Logger.log("next or previous --- > "+AppPrefs.getLastSettedWallpaperUrl(this));

			}

		}else if(10089 == requestCode){
			if (resultCode == RESULT_OK) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					cropImage(originalUri);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks lockDir, creates it if missing, and fixes tmpFile as "tmpFile.png" inside it without
	 * creating the file.
	 */
	private void initLockDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			lockDir = new File(Environment.getExternalStorageDirectory()+ "/screenLock");

		}else{
			lockDir = this.getCacheDir();
		}
		if (!lockDir.exists()) {
			lockDir.mkdirs();
		}
		tmpFile = new File(lockDir,"tmpFile.png");
	}

	/**
	 * Recomputes lockDir and tmpFile as initLockDir does, creating an empty tmpFile if absent and
	 * ignoring errors, so the crop always has a path to write. The aspect ratio follows the decor
	 * view's measured size: a 1080 by 1920 window sends aspectX 1080 and aspectY 1920. PNG output
	 * goes to tmpFile, and the result returns under request 10088.
	 */
	public void cropImage(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			lockDir = new File(Environment.getExternalStorageDirectory()+ "/screenLock");

		}else{
			lockDir = this.getCacheDir();
		}
		if (!lockDir.exists()) {
			lockDir.mkdirs();
		}
		tmpFile = new File(lockDir,"tmpFile.png");
		try {
			if(!tmpFile.exists()){
				tmpFile.createNewFile();
			}
		} catch (Exception e1) {
		}
		View decor = getWindow().getDecorView();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", decor.getMeasuredWidth());
		intent.putExtra("aspectY", decor.getMeasuredHeight());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("output", Uri.fromFile(tmpFile));
		intent.putExtra("scale", true);
		startActivityForResult(intent, 10088);
	}
	/**
	 * Opens the system add-device-admin screen for LockReceiver with an explanation text; it is
	 * started without a result, so admin status is only rechecked by isDeviceAdminActive the next
	 * time dark mode is enabled.
	 */
	private void requestDeviceAdmin() {
		if(adminComponent == null) {
			adminComponent = new ComponentName(getApplicationContext(), LockReceiver.class);
		}
		Intent checkIntent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		checkIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				adminComponent);
		checkIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "息屏模式");

		startActivity(checkIntent);
	}
	/**
	 * Returns whether LockReceiver is an active device admin, and false if any step throws.
	 */
	private boolean isDeviceAdminActive() {
		boolean adminActive=false;
		try{
			DevicePolicyManager devicePolicyManager=(DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
			devicePolicyManager.getActiveAdmins();
			if (adminComponent == null) {
				adminComponent = new ComponentName(getApplicationContext(), LockReceiver.class);
			}
			Logger.log("is cn active --- > "+devicePolicyManager.isAdminActive(adminComponent));
			adminActive=devicePolicyManager.isAdminActive(adminComponent);
		}catch (Exception e){
		}
		return adminActive;
	}
}
