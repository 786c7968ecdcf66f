/*
 * Launches the app from its launcher intent through MainScreenCase.launch and checks start-up work
 * against the server Phone provides: the splash ad, first-run guide, home ad, the fetches after a
 * network change, the update offer, guide wallpaper, home shortcut, deep link, push message,
 * discover list, crash handling and lock service binding. Most results arrive asynchronously, so
 * they are polled with waitFor. Expected names, ids and counts are those that server answers with.
 * Some tests launch twice to show that a second start behaves differently from the first.
 */
package com.jalvaza.store.main;

import static com.jalvaza.start.Phone.run;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.FullscreenAdActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.fragment.WebAdFragment;
import com.jalvaza.store.crash.CrashHandler;
import com.jalvaza.store.crash.FileLogger;
import com.jalvaza.store.model.Msg;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.notify.PushMsgService;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.view.FullscreenAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The app's start and the main screen's first jobs, each from the launcher icon against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends MainScreenCase {

	@Test
	public void splashAdOpensWhenTheServerLastAnsweredAdModeAndCloses() throws Exception {
		// The ad mode is seeded before launch, so the start reads it from the preferences.
		LauncherPrefs.setGgMode(app, "1"); // the ggmode the server gave on an earlier start (islogin)
		launch(null);
		Intent splash = nextStarted();
		assertEquals(FullscreenAdActivity.class.getName(), splash.getComponent().getClassName());
		// the ad SDK has no ad to show: the splash closes itself
		FullscreenAdActivity ad = Robolectric.buildActivity(FullscreenAdActivity.class, splash).setup().get();
		// The splash finishes during setup, when there is no ad to show.
		assertTrue(ad.isFinishing());
	}

	@Test
	public void firstRunGuideShowsItsPagesAndHidesOnEnter() throws Exception {
		launch(null);
		final View guide = activity.findViewById(R.id.balloon_guide_layout);
		final ViewPager pages = (ViewPager) activity.findViewById(R.id.slide_guide_viewPager);
		// The guide's adapter is set only after the server answers.
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Three pages are expected, and page index 2 is the enter page.
		assertEquals(3, pages.getAdapter().getCount()); // welcome, the server's recommended app, enter
		pages.setCurrentItem(2);
		// Lets 200 ms run so the page change settles before enter is pressed.
		run(200);
		activity.findViewById(R.id.btn_guide_enter).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		waitFor(() -> downloading(5001)); // the recommended app downloads (xbzguide)

		launch(null); // the next start has no guide
		// The guide is checked right after the second launch, so it must start hidden, not hide
		// later.
		assertEquals(View.GONE, activity.findViewById(R.id.balloon_guide_layout).getVisibility());
	}

	@Test
	public void superGiftShowsTheServersHomeAd() throws Exception {
		launch(null);
		final View gift = activity.findViewById(R.id.super_gift);
		// The gift shows only once the home ad list has arrived.
		waitFor(() -> gift.getVisibility() == View.VISIBLE);
		gift.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FullscreenAdDialog);
		assertTrue(dialog.isShowing());
		// The dialog keeps its ad in a private field named resource, which ReflectionHelpers
		// reads.
		Resource ad = ReflectionHelpers.getField(dialog, "resource");
		assertEquals("3D桌面", ad.resourceName); // the first home ad that is not installed
		// The shown ad's id is appended to the stored id list, so it is the last entry.
		assertEquals("5001", LauncherPrefs.getAdIdList(app)[LauncherPrefs.getAdIdList(app).length - 1]);
	}

	@Test
	public void networkChangeFetchesUserInfoAndTheServersFoundTabAndReportsDailyActive() throws Exception {
		launch(null);
		// The connectivity broadcast sets off the user info request and the found-tab fetch.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Tab index 2 takes its title from the server's module.
		final TextView foundTab = (TextView) activity.tabIndicator.getChildAt(2).findViewById(R.id.tv_manage_tab_name);
		waitFor(() -> "铃声".equals(foundTab.getText().toString())); // module.title
		assertEquals("http://m.discover.example/ring", LocalResourceCache.module.url);
		// The network change's answer replaces the ad mode the app had with 0.
		assertEquals("0", LauncherPrefs.getGgMode(app));
		// The date is formatted in the default time zone, as yyyy-MM-dd, to match the stored send
		// date.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor(() -> LauncherPrefs.getActiveSend(app) && today.equals(LauncherPrefs.getDateActiveSend(app)));
	}

	@Test
	public void dailyUpdateCheckOffersTheServersNewerVersion() throws Exception {
		launch(null);
		// The offer dialog shows only after the server has answered the daily check.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("欢迎升级秀壁纸2.1.0版本!", ((TextView) dialog.findViewById(R.id.welcome)).getText().toString());
		assertEquals("新增动态壁纸排行，修复已知问题", ((TextView) dialog.findViewById(R.id.context)).getText().toString());
	}

	@Test
	public void guideWallpaperOfTheDayIsFetched() throws Exception {
		launch(null);
		waitFor(() -> LauncherPrefs.getCurrentGuideWallpaper(app) != null);
		// The guide folder's path is joined directly to the stored name plus .jpg, so it must end
		// with a separator.
		final File image = new File(StorageConfig.guideWallpaperDir + LauncherPrefs.getCurrentGuideWallpaper(app) + ".jpg");
		waitFor(() -> image.length() > 0);
	}

	@Test
	public void firstStartPutsTheAppOnTheHomeScreenOnce() throws Exception {
		launch(null);
		// Launching twice and counting one install broadcast shows the shortcut is only added on
		// the first start.
		launch(null);
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				shortcuts.add(i);
			}
		}
		// Other broadcasts are filtered out above, so only shortcut installs are counted.
		assertEquals(1, shortcuts.size());
		Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShowWallpaperFragmentActivty.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void deepLinkOpensTheThemeItNames() throws Exception {
		Intent extras = new Intent();
		// Type 2, class 1 and id 2001 are the deep link's extras, and the detail screen must
		// receive the same 2001.
		extras.putExtra("res_type", 2);
		extras.putExtra("class", 1);
		extras.putExtra("res_id", 2001);
		launch(extras);
		Intent detail = nextStarted();
		assertEquals(ResourceDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(2001, detail.getIntExtra("ResourceId", 0));
	}

	@Test
	public void serversPushMessageIsNotifiedAndItsTapDownloadsTheApp() throws Exception {
		// The stored device name selects the user the server holds a push message for.
		LauncherPrefs.setXiubizhiUn(app, "seed-device-3"); // the phone of the user the server has a push message for
		launch(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // islogin answers the msg
		final Intent[] started = new Intent[1];
		// A one-element array lets the lambda hand the service intent back, since lambdas can only
		// capture effectively final locals.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& "com.jalvaza.picturestore.ACTION_SHOW_MSG".equals(started[0].getAction()));
		// Resolving the intent checks that the manifest routes ACTION_SHOW_MSG to PushMsgService.
		ResolveInfo service = app.getPackageManager().resolveService(started[0], 0);
		assertEquals(PushMsgService.class.getName(), service.serviceInfo.name);
		// The service is run by hand with flags 0 and start id 1, because Robolectric does not
		// start it.
		Robolectric.buildService(PushMsgService.class, started[0]).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("秀锁屏", shadowOf(shown).getContentTitle().toString());
		// Sending the content intent acts as a tap on the notification.
		shown.contentIntent.send(); // tapped
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowWallpaperFragmentActivty.class.getName(), open.getComponent().getClassName());
		controller.newIntent(open); // the main screen (singleTask) is brought back with it
		final Msg msg = (Msg) open.getSerializableExtra("push_msg_info");
		assertEquals("http://api.themehub.example/files/apk/com.jalvaza.launcher2.apk", msg.down_url);
		// The download is queued under the hash code of its URL.
		waitFor(() -> downloading(msg.down_url.hashCode()));
		// before the test ends: the download is done, and the other islogin answer (the manifest's receiver and the
		// main screen's each asked) is in
		waitFor(() -> !LocalResourceCache.itemCache.containsKey(msg.down_url.hashCode()));
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& "com.jalvaza.picturestore.ACTION_SHOW_MSG".equals(started[0].getAction()));
	}

	@Test
	public void discoverListIsFetchedAtStart() throws Exception {
		launch(null);
		// The list is filled asynchronously, so the wait lasts until all four entries are in.
		waitFor(() -> WebAdFragment.adList.size() == 4);
		assertEquals("铃声", WebAdFragment.adList.get(0).getName());
		assertEquals("http://m.discover.example/comic", WebAdFragment.adList.get(3).getUrl());
	}

	@Test
	public void crashIsLoggedAndTheAppRestarts() throws Exception {
		launch(null);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// The handler is called directly on the test thread, so the test itself does not crash.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom at start"));
		// The log path is a private static field of FileLogger, read by reflection.
		File log = new File((String) ReflectionHelpers.getStaticField(FileLogger.class, "logPath"));
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("boom at start"));
		assertTrue(activity.isFinishing());
		// The main screen finishes and starts itself again, which is the restart.
		assertEquals(ShowWallpaperFragmentActivty.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void lockServiceIsKeptRunning() throws Exception {
		launch(null);
		// A bound connection after launch shows a service was bound during start-up.
		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
