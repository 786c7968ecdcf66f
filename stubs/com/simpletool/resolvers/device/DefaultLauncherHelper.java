// Stand-in for the launcher utility com.simpletool.resolvers.device.DefaultLauncherHelper (no registry serves it):
// reads the default HOME app, resets the HOME choice, opens the system's home settings.
package com.simpletool.resolvers.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.List;

public class DefaultLauncherHelper {

	private static Intent homeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}

	/** Package of the HOME app the system opens, or null when none is chosen. */
	public static String getDefaultLauncherPackage(Context context) {
		ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null || info.activityInfo == null) {
			return null;
		}
		return info.activityInfo.packageName;
	}

	/**
	 * Drops the remembered HOME choice so the chooser shows again at the next HOME press: switching one of this
	 * app's HOME activities off and on makes the system forget the preferred launcher.
	 */
	public static void clearOtherLauncher(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> homes = pm.queryIntentActivities(homeIntent(), 0);
		for (ResolveInfo info : homes) {
			if (activity.getPackageName().equals(info.activityInfo.packageName)) {
				ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				return;
			}
		}
	}

	/** True on ColorOS (OPPO) 3 or later, read from the ro.build.version.opporom property ("V3.0.0"). */
	public static boolean isOppoRomAtLeast3() {
		String version;
		try {
			Class<?> props = Class.forName("android.os.SystemProperties");
			version = (String) props.getMethod("get", String.class).invoke(null, "ro.build.version.opporom");
		} catch (Exception e) {
			return false;
		}
		if (version == null || version.length() < 2) {
			return false;
		}
		char major = version.charAt(0) == 'V' || version.charAt(0) == 'v' ? version.charAt(1) : version.charAt(0);
		return major >= '3' && major <= '9';
	}

	/** Opens the system's home-app settings; throws ActivityNotFoundException where there are none. */
	public static void setDefaultLauncher(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
	}

	/** Hisense ROMs lack the home settings page: opens the general settings where the default apps are chosen. */
	public static void showHisenseGuide(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}
}
