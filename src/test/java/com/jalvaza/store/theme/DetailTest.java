package com.jalvaza.store.theme;

import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.AllCommentsActivity;
import com.jalvaza.store.context.LiveWallpaperDetail;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.model.UserInfoResource;
import com.jalvaza.store.view.ThemeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The detail screens: the server's detail, download with notification and install, applying a theme, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		Phone.start();
	}

	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * Opens a detail screen for the given id and waits until receive_view is visible, which these
	 * tests take as the detail being loaded.
	 */
	private static <T extends Activity> T open(Class<T> cls, int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("ResourceId", id);
		final T a = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return a.findViewById(R.id.receive_view).getVisibility() == android.view.View.VISIBLE;
			}
		});
		return a;
	}

	// the live-wallpaper detail shows the server's detail
	// download writes the package, raises the notification, then asks to install it
	@Test
	public void liveWallpaperDownloadsAndInstalls() throws Exception {
		final LiveWallpaperDetail a = open(LiveWallpaperDetail.class, 3001);
		assertEquals("飘雪", ((TextView) a.findViewById(R.id.tv_resource_title)).getText().toString());
		tap(a.findViewById(R.id.download));
		// the download thread raises the progress notification; it is taken down on the main thread once done
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// This polls with Thread.sleep and runs no main-thread tasks, so the notification cannot
		// be taken down before it is counted. After 10 s the assert below fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// Peeked, not taken, so getNextStartedActivity below still returns the install
				// intent.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the written package file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	// the theme detail shows its screenshots; after the download it applies the theme:
	// without the 3D launcher ThemeDialog offers it, with it the launcher gets the theme file
	@Test
	public void themeDownloadsAndApplies() throws Exception {
		final ResourceDetail a = open(ResourceDetail.class, 2001);
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.theme_screenshots)).getChildCount());
		final Button download = (Button) a.findViewById(R.id.download);
		tap(download);
		// Once the download is done, the same button turns into the apply button.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return download.getVisibility() == android.view.View.VISIBLE
						&& a.getString(R.string.apply_theme).equals(download.getText().toString());
			}
		});
		tap(download);
		// Without the launcher installed, applying offers ThemeDialog instead.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThemeDialog);
		// its OK downloads the 3D launcher and offers it for install
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("launcher3D.apk"));

		// With com.jalvaza.launcher2 installed, the same tap starts the launcher with the theme
		// file instead of the dialog.
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.jalvaza.launcher2";
		launcher.versionCode = 80;
		shadowOf(a.getPackageManager()).installPackage(launcher);
		tap(download);
		// The install intent was already taken at 505, so this is the apply intent.
		Intent apply = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvaza.launcher3d.Launcher", apply.getComponent().getClassName());
		assertTrue(new File(apply.getStringExtra("themeFile")).exists());
	}

	// an app removed from the phone before the detail could load leaves the detail screen open
	@Test
	public void appRemovedBeforeTheDetailLoaded() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The old port is put back in finally so later tests reach the server again.
		System.setProperty("http.proxyPort", "9"); // nothing listens there: the server is out of reach
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveWallpaperDetail.class).putExtra("ResourceId", 3001);
			LiveWallpaperDetail a = Robolectric.buildActivity(LiveWallpaperDetail.class, intent).setup().get();
			// Gives the failing request a second to end before the detail is checked.
			Phone.run(1000);
			// The download button's tag stays null until the detail is loaded.
			assertNull(a.findViewById(R.id.download).getTag()); // the detail is not loaded
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
			Phone.run(300);
			assertFalse(a.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	// share sends the theme's link through the chooser
	@Test
	public void shareOpensTheChooser() throws Exception {
		LiveWallpaperDetail a = open(LiveWallpaperDetail.class, 3003);
		tap(a.findViewById(R.id.iv_share));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the download path with the resource's id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/store/zhuti/down/id/3003"));
	}

	// a comment and a reply are posted and appear in AllCommentsActivity
	@Test
	public void commentAndReplyAppearInAllComments() throws Exception {
		UserInfoResource user = new UserInfoResource();
		user.id = 2;
		user.name = "星河设计";
		// Set before the detail opens, so the comment is posted as this signed-in user.
		LocalResourceCache.userInfo = user;
		final LiveWallpaperDetail detail = open(LiveWallpaperDetail.class, 3002);
		tap(detail.findViewById(R.id.suggest_theme));
		post("雪花好看");
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The comment count shows "(1)" once the server has taken the comment.
				return ((TextView) detail.findViewById(R.id.comments)).getText().toString().contains("(1)");
			}
		});
		Intent all = new Intent(RuntimeEnvironment.getApplication(), AllCommentsActivity.class).putExtra("ResourceId", 3002);
		final AllCommentsActivity comments = Robolectric.buildActivity(AllCommentsActivity.class, all).setup().get();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return comments.comments.size() == 1;
			}
		});
		tap(comments.findViewById(R.id.btn_reply));
		post("谢谢");
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return comments.comments.size() == 2;
			}
		});
		// the writer's name opens the writer's page: here the signed-in user's own
		tap(Phone.row((ListView) comments.findViewById(R.id.commentslist), 0).findViewById(R.id.user_name));
		Intent writer = shadowOf(comments).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), writer.getComponent().getClassName());
		// The writer's page is opened with "type" 2 for the signed-in user's own name.
		assertEquals(2, writer.getIntExtra("type", 0));
	}

	// with no server to reach, all comments stops loading and shows its empty list
	@Test
	public void allCommentsStopLoadingWhenNoServerAnswers() throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9"); // nothing listens there: the server is out of reach
		try {
			Intent all = new Intent(RuntimeEnvironment.getApplication(), AllCommentsActivity.class).putExtra("ResourceId", 3002);
			final AllCommentsActivity comments = Robolectric.buildActivity(AllCommentsActivity.class, all).setup().get();
			waitFor(new Phone.Condition() {
				public boolean holds() {
					// With no server to reach, loading must still end, with the list shown and
					// empty.
					return comments.findViewById(R.id.loading_layout).getVisibility() == android.view.View.GONE;
				}
			});
			assertTrue(comments.findViewById(R.id.commentslist).isShown());
			assertEquals(0, comments.comments.size());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	// signed out, the server refuses the comment: the dialog stays with the server's msg, nothing is added
	@Test
	public void signedOutCommentIsRefused() throws Exception {
		final LiveWallpaperDetail detail = open(LiveWallpaperDetail.class, 3004);
		final TextView count = (TextView) detail.findViewById(R.id.comments);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The loaded count is awaited first, so the check after the refusal compares
				// against the server's count.
				return count.getText().toString().contains("(0)");
			}
		});
		tap(detail.findViewById(R.id.suggest_theme));
		android.app.Dialog dialog = post("游客的评论");
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(dialog.isShowing());
		// Gives a wrongly added comment time to show before the count is checked again.
		Phone.run(300);
		assertTrue(count.getText().toString().contains("(0)"));
	}

	/**
	 * Uses the latest dialog, so it must be called right after the tap that opened the reply
	 * dialog.
	 */
	private static android.app.Dialog post(String text) throws Exception {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_input)).setText(text);
		tap(dialog.findViewById(R.id.reply_send));
		return dialog;
	}
}
