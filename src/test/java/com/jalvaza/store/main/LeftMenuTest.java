/*
 * Covers every row of the left slide menu, starting from the main screen that
 * MainScreenCase.home() opens. The constants are the rows' positions in left_list, and tapMenu
 * opens the drawer and taps a row by position, so reordering the menu breaks these indexes. Tests
 * that check a started activity first call clearStarted, so nextStarted returns the intent the tap
 * produced. The other tests check broadcasts, dialogs, toasts, files or the saved tab.
 */
package com.jalvaza.store.main;

import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.example.zzb.screenlock.LockSettingActivity;
import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.LauncherPrefs;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.DiyWallpaperActivity;
import com.jalvaza.store.context.HelpAnswerOlActivity;
import com.jalvaza.store.context.OneKeyWallpaperActivity;
import com.jalvaza.store.context.UpdateActivity;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.view.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The left slide menu's entries, from the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest extends MainScreenCase {

	/**
	 * Row positions 0 to 9 in the menu adapter, and they must follow its order.
	 */
	static final int USER = 0, LOCK = 1, ONE_KEY = 2, DIY_THEME = 3, DIY_WALLPAPER = 4, FEEDBACK = 5, SHARE = 6,
			CACHE = 7, UPDATE = 8, EXIT = 9;

	@Test
	public void userEntryOpensLoginWhenNotLoggedIn() throws Exception {
		home();
		clearStarted();
		tapMenu(USER);
		Intent login = nextStarted();
		assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
		// The DIY theme entry is expected to send the same type value, so both routes open the
		// same screen in the same way.
		assertEquals(1, login.getIntExtra("type", 0));
	}

	@Test
	public void lockEntryOpensOwnLockSettingsWhenTheLockAppIsNotInstalled() throws Exception {
		home();
		// With checkActivities(true), startActivity throws ActivityNotFoundException for intents
		// no activity resolves, so the entry falls back to its own lock settings.
		shadowOf(app).checkActivities(true); // the phone has no com.jalvaza.launcher2
		clearStarted();
		tapMenu(LOCK);
		assertEquals(LockSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void oneKeyEntryPutsTheOneKeyWallpaperShortcutOnTheHomeScreen() throws Exception {
		home();
		tapMenu(ONE_KEY);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Start-up may also broadcast, so only the latest broadcast, the one the tap sent, is
		// checked.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("一键换壁纸", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(OneKeyWallpaperActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("一键换壁纸快捷键创建成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void diyThemeEntryAsksToLogInFirst() throws Exception {
		home();
		clearStarted();
		tapMenu(DIY_THEME);
		Intent user = nextStarted();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(1, user.getIntExtra("type", 0));
	}

	@Test
	public void diyWallpaperEntryOpensThePicturePicker() throws Exception {
		home();
		clearStarted();
		tapMenu(DIY_WALLPAPER);
		Intent diy = nextStarted();
		assertEquals(DiyWallpaperActivity.class.getName(), diy.getComponent().getClassName());
		assertTrue(diy.getBooleanExtra("to_picture", false));
	}

	@Test
	public void feedbackEntryOpensHelpAndFeedback() throws Exception {
		home();
		clearStarted();
		tapMenu(FEEDBACK);
		assertEquals(HelpAnswerOlActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shareEntrySendsTheAppsLink() throws Exception {
		home();
		clearStarted();
		tapMenu(SHARE);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=com.jalvaza.picturestore"));
	}

	@Test
	public void clearCacheEntryEmptiesTheCaches() throws Exception {
		home();
		// A file is seeded in the wallpaper cache so that emptying it can be seen.
		final File cached = new File(StorageConfig.wallpaperCacheDir, "w101.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		tapMenu(CACHE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要清除缓存吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		Phone.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Clearing finishes after the tap, so the wait lasts until the file is gone and the
		// completion toast is the latest.
		waitFor(() -> !cached.exists() && "清理完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateEntryOpensTheUpdateScreen() throws Exception {
		home();
		clearStarted();
		tapMenu(UPDATE);
		assertEquals(UpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void exitEntryAsksThenClosesAndKeepsTheTab() throws Exception {
		home();
		// Switching to tab 1 before exiting lets the last assert prove the shown tab is saved on
		// exit.
		Phone.tap(activity.tabIndicator.getChildAt(1));
		tapMenu(EXIT);
		Dialog dialog = exitDialog();
		assertTrue(dialog instanceof ExitDialog);
		Phone.tap(dialog.findViewById(R.id.dialog_cancel));
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog, and the main screen keeps running.
		assertFalse(activity.isFinishing());
		tapMenu(EXIT);
		Phone.tap(exitDialog().findViewById(R.id.dialog_ok));
		assertTrue(activity.isFinishing());
		assertEquals(1, LauncherPrefs.getLastTimeTab(app));
	}

	/** The exit dialog on screen (the start-up's update offer may show over or under it). */
	private static Dialog exitDialog() {
		// Returns null when no ExitDialog is showing; if several are, the last one shown wins.
		Dialog exit = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ExitDialog && d.isShowing()) {
				exit = d;
			}
		}
		return exit;
	}
}
