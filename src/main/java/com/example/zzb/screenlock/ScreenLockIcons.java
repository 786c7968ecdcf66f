/*
 * Holds drawable names for the lock screen: digit i's password background and time image are at
 * index i of their arrays, plus two icon names.
 */
package com.example.zzb.screenlock;

public class ScreenLockIcons
{
  public static String[] passwordNumberBackgrounds = { "password_num_0_bg", "password_num_1_bg", "password_num_2_bg", "password_num_3_bg", "password_num_4_bg", "password_num_5_bg", "password_num_6_bg", "password_num_7_bg", "password_num_8_bg", "password_num_9_bg" };

  public static final String[] timeNumbers = { "time_num_0", "time_num_1", "time_num_2", "time_num_3", "time_num_4", "time_num_5", "time_num_6", "time_num_7", "time_num_8", "time_num_9" };
  public static String changeWallpaperIcon = "icon_change_wallpaper_screenlock";
  public static String cameraIcon = "icon_camera_screenlock";
}
