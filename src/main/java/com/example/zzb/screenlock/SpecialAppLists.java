/*
 * Lists clock and calculator activities as "package/class" strings. A class part starting with a
 * dot, as in "com.yunos.calculator/.Calculator", is written relative to its package. Entries for
 * the same package can name different classes; com.android.deskclock appears three times.
 */
package com.example.zzb.screenlock;

public class SpecialAppLists
{
  public static String[] clockActivities = { "com.android.deskclock/com.android.deskclock.DeskClock", 
  "com.sec.android.app.clockpackage/com.sec.android.app.clockpackage.ClockPackage",
   "com.htc.android.worldclock/com.htc.android.worldclock.WorldClockTabControl",
    "com.yulong.android.xtime/yulong.xtime.ui.main.XTimeActivity",
     "com.android.deskclock/com.android.deskclock.DeskClockTabActivity",
      "com.ontim.clock/com.ontim.clock.ClockApp",
       "com.baidu.baiduclock/com.baidu.baiduclock.BaiduClock",
        "com.android.BBKClock/com.android.BBKClock.Timer",
         "com.google.android.deskclock/com.android.deskclock.DeskClock",
          "com.android.alarmclock/com.meizu.flyme.alarmclock.AlarmClock",
           "com.android.deskclock/.AlarmsMainActivity" };

  /**
   * com.android.calculator2/com.android.calculator2.Calculator appears twice in this array.
   */
  public static String[] calculatorActivities = { "jp.ne.kutu.Panecal/jp.ne.kutu.Panecal.Panecal", "longbin.helloworld/longbin.helloworld.HelloWorldActivity", "uk.co.nickfines.RealCalc/uk.co.nickfines.RealCalc.Calculator", "com.sec.android.app.popupcalculator/com.sec.android.app.popupcalculator.Calculator", "com.android.calculator2/com.android.calculator2.Calculator", "com.sec.android.app.calculator/com.sec.android.app.calculator.Calculator", "com.android.calculator2/com.android.calculator2.Calculator", "com.baidu.calculator2/com.baidu.calculator2.Calculator", "com.meizu.flyme.calculator/.Calculator", "com.yunos.calculator/.Calculator" };
}
