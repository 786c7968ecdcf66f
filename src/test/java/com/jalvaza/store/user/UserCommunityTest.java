/*
 * Exercises the user centre screens through real taps: claiming a registered phone with an SMS
 * code, the personal centre's DIY theme actions, nickname edits, messages and replies,
 * achievements, and another user's profile. Server state is checked directly by calling
 * UserInfoApi or StoreApi with a callback from keep(), then blocking in await() until that
 * callback fires. keep() must come before each such request because it clears the shared answer.
 * openClaim and openCentre hold the navigation several tests share, and Phone.stop runs after each
 * test.
 */
package com.jalvaza.store.user;

import static com.jalvaza.start.Phone.next;
import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.OtherUserInfoActivity;
import com.jalvaza.store.context.SunAchievementActivity;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.context.UserMessageListActivity;
import com.jalvaza.store.context.fragment.LoginFragment;
import com.jalvaza.store.context.fragment.PersonalCenterFragment;
import com.jalvaza.store.context.fragment.PhoneClaimFragment;
import com.jalvaza.store.model.DiyResourceList;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.model.UserMessageResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.view.PopularityEmptyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The user centre and the community screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCommunityTest {

	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * Holds the last callback's outcome wrapped in a one-element array, so null means still
	 * waiting while a null success value can still be stored. It is static and single, so only one
	 * request can be awaited at a time.
	 */
	private static Object[] answer;

	/**
	 * Clears answer before handing out the callback, so await() cannot return the previous
	 * request's result. A success object and a VolleyError both land in answer[0].
	 */
	private static UserInfoApi.ResultCallback keep() {
		answer = null;
		return new UserInfoApi.ResultCallback() {
			public void onSuccess(Object object) {
				answer = new Object[] {object};
			}

			public void onError(VolleyError error) {
				answer = new Object[] {error};
			}
		};
	}

	private static Object await() throws Exception {
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return answer != null;
			}
		});
		// Returns either the answer or the VolleyError. Callers cast to the type they expect, so a
		// failed request shows up as a ClassCastException rather than an assertion failure.
		return answer[0];
	}

	/** The user's own DIY themes as the server has them now (the personal centre's diylist call). */
	private static DiyResourceList diyList(int userId) throws Exception {
		// Reads the list from the server through the test's own callback, independently of what
		// the centre shows on screen.
		UserInfoApi.fetchPagedList(userId, 8, 1, DiyResourceList.class, keep());
		return (DiyResourceList) await();
	}

	private static PersonalCenterFragment openCentre(ShowWallpaperFragmentActivty main) throws Exception {
		UserTestSupport.tapUserEntry(main);
		// Tapping the user entry while signed in leads to UserActivity, whose content container
		// holds the personal centre fragment.
		final UserActivity user = next(main, UserActivity.class);
		final PersonalCenterFragment centre = (PersonalCenterFragment) user.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The centre counts as ready once its DIY list's loading indicator is gone; rows
				// are read only after that.
				return centre.getView().findViewById(R.id.diylist_laoding).getVisibility() == View.GONE;
			}
		});
		return centre;
	}

	private static View row(PersonalCenterFragment centre, int position) throws InterruptedException {
		return Phone.row((ListView) centre.getView().findViewById(R.id.pull_refresh_list_diy_theme), position);
	}

	// a phone registered on another device is claimed back with the SMS code
	@Test
	public void phoneClaimWithSmsCode() throws Exception {
		final UserActivity user = openClaim();
		assertEquals("13800000001", ((TextView) user.findViewById(R.id.claim_phone)).getText().toString());

		// the server "sends" the code to its log: read it there, as the user reads the SMS
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The server prints the code to standard output, so System.out is swapped for a buffer
		// while the code is requested. The finally block restores it even if the wait fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		final Button send = (Button) user.findViewById(R.id.send);
		try {
			tap(send);
			waitFor(new Phone.Condition() {
				public boolean holds() {
					// The button's label moving away from send_code shows that the request was
					// answered and the countdown has started.
					return !send.getText().toString().equals(user.getString(R.string.send_code));
				}
			});
		} finally {
			System.setOut(out);
		}
		// Takes the first line matching the pattern; group 1 is the code's digits, typed into the
		// code field as the user would.
		Matcher m = Pattern.compile("SMS code for 13800000001: (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue(m.find());
		((EditText) user.findViewById(R.id.code_et)).setText(m.group(1));
		tap(user.findViewById(R.id.ok));
		// Accepting a correct code replaces the claim fragment with the personal centre.
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PersonalCenterFragment;
			}
		});
		// The claimed account's id, 1, must now be the signed-in user's, and the app must report a
		// login.
		assertEquals(1, LocalResourceCache.userInfo.id);
		assertTrue(UserInfoApi.isLoggedIn());
	}

	/** Registers the phone another device registered (13800000001) and agrees to claim it: the claim screen. */
	private static UserActivity openClaim() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		UserTestSupport.tapUserEntry(main);
		final UserActivity user = next(main, UserActivity.class);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The register button exists only once the login form has been laid out.
				return user.findViewById(R.id.register) != null;
			}
		});
		((EditText) user.findViewById(R.id.phone_et)).setText("13800000001");
		((EditText) user.findViewById(R.id.user_name_et)).setText("小秀");
		tap(user.findViewById(R.id.register));
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// Registering a number that is already taken raises an alert. Tapping its positive
				// button agrees to the claim and brings up the claim fragment.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PhoneClaimFragment;
			}
		});
		return user;
	}

	// the code request reaches no server: the send button can be tapped again
	@Test
	public void sendCodeAgainAfterTheRequestFailed() throws Exception {
		UserActivity user = openClaim();
		Button send = (Button) user.findViewById(R.id.send);
		// Counting toasts before the tap means only a toast raised by this request can satisfy the
		// wait.
		final int toasts = ShadowToast.shownToastCount();
		// The old port is restored in finally. System.setProperty rejects a null value, so this
		// needs http.proxyPort already set when the test runs.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9"); // nothing listens there: the server is out of reach
		try {
			tap(send);
			waitFor(new Phone.Condition() { // the error's toast
				public boolean holds() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failure the send button must be enabled again, which is what lets the user
		// retry.
		assertTrue(send.isEnabled());
	}

	// leaving the claim screen while the code's countdown runs: the countdown ends with the screen
	@Test
	public void countdownEndsWhenTheClaimScreenIsLeft() throws Exception {
		final UserActivity user = openClaim();
		final Button send = (Button) user.findViewById(R.id.send);
		tap(send);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return !send.getText().toString().equals(user.getString(R.string.send_code));
			}
		});
		tap(user.findViewById(R.id.back));
		// Back on the claim screen returns the content container to the login fragment.
		assertTrue(user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
		// The label is captured after leaving. Phone.run(1500) then lets queued work run, and an
		// unchanged label shows no countdown tick reached the button.
		String shown = send.getText().toString();
		Phone.run(1500);
		assertEquals(shown, send.getText().toString());
	}

	// the personal centre lists the user's DIY themes; publish, share and delete one
	@Test
	public void personalCentreDiyThemes() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		int me = Phone.signIn(main, "13912340001", "主题作者");
		// makeDiyTheme returns the new theme's id; the last assertion checks it is positive.
		int theme = UserTestSupport.makeDiyTheme(main, me, "我的第一套主题");
		PersonalCenterFragment centre = openCentre(main);
		View row = row(centre, 0);
		assertEquals("我的第一套主题", ((TextView) row.findViewById(R.id.diy_theme_name)).getText().toString());

		// Tapping sold_out changes the theme's status on the server, which must then report status
		// 1 for it.
		tap(row.findViewById(R.id.sold_out));
		// Phone.run(500) gives the request time to land before the server is asked directly.
		Phone.run(500);
		assertEquals(1, diyList(me).list.get(0).status);

		tap(row.findViewById(R.id.share));
		// Sharing goes through a chooser. The wrapped intent's text must end with the theme's
		// package URL as the server now reports it.
		Intent share = shadowOf(centre.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(diyList(me).list.get(0).packageUrl));

		tap(row.findViewById(R.id.delete));
		// Deleting asks for confirmation first; the positive button confirms.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Phone.run(500);
		assertEquals(0, diyList(me).total);
		// The theme must be gone in two places: on the server (total 0) and in the on-screen list.
		// That list's adapter count includes header and footer views, so they are subtracted to
		// leave the real rows.
		assertEquals(0, ((ListView) centre.getView().findViewById(R.id.pull_refresh_list_diy_theme)).getAdapter().getCount()
				- ((ListView) centre.getView().findViewById(R.id.pull_refresh_list_diy_theme)).getHeaderViewsCount()
				- ((ListView) centre.getView().findViewById(R.id.pull_refresh_list_diy_theme)).getFooterViewsCount());
		assertTrue(theme > 0);
	}

	// the nickname is edited in the personal centre and saved on the server (reviseinfo)
	@Test
	public void editNickname() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		int me = Phone.signIn(main, "13912340002", "旧昵称");
		PersonalCenterFragment centre = openCentre(main);
		// The name row lies outside the fragment's own view, so it is found from the root view.
		tap(centre.getView().getRootView().findViewById(R.id.user_name_layout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_name_input)).setText("新昵称");
		tap(dialog.findViewById(R.id.dialog_ok));
		// The new name must show at once, before the server has answered.
		assertEquals("新昵称", ((TextView) centre.getView().getRootView().findViewById(R.id.user_name)).getText().toString());
		// the save (reviseinfo) and this look-up go out on different Volley threads: ask until the save has landed
		String saved = null;
		// Keeps asking for up to 10 seconds, each time with a fresh keep() so await() waits for
		// that look-up's own answer. The loop stops as soon as the stored name matches.
		for (long end = System.currentTimeMillis() + 10000; !"新昵称".equals(saved) && System.currentTimeMillis() < end;) {
			StoreApi.fetchById(ShowWallpaperFragmentActivty.requestQueue, me, UserInfoResourceList.class, keep());
			saved = ((UserInfoResourceList) await()).userInfoResource.name;
		}
		assertEquals("新昵称", saved);
	}

	// the message list shows what others wrote on the user's theme, and the user replies
	@Test
	public void messagesAndReply() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		int me = Phone.signIn(main, "13912340003", "被评论的人");
		int theme = UserTestSupport.makeDiyTheme(main, me, "有评论的主题");
		// A comment is posted on the new theme directly through StoreApi, so the message list has
		// something to show.
		StoreApi.postComment(main, me, theme, 1, "2", 5, "很好看的主题", 0, 0);
		PersonalCenterFragment centre = openCentre(main);
		tap(centre.getView().findViewById(R.id.message_list));
		// peek leaves the started intent in place for next() to consume, while keeping it to hand
		// back with the result later.
		Intent opened = shadowOf(centre.getActivity()).peekNextStartedActivityForResult().intent;
		final UserMessageListActivity messages = next(centre.getActivity(), UserMessageListActivity.class);
		final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_message_list)).getRefreshableView();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The list is filled once it holds more rows than its header views.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		View row = Phone.row(list, 0);
		assertEquals("很好看的主题", ((TextView) row.findViewById(R.id.context)).getText().toString());

		tap(row);
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.reply_input)).setText("谢谢");
		tap(reply.findViewById(R.id.reply_send));
		final TextView text = (TextView) row.findViewById(R.id.context);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// A reply that went through is shown as the row's text prefixed with 回复.
				return text.getText().toString().startsWith("回复 ");
			}
		});
		StoreApi.fetchPagedByClassAlt(ShowWallpaperFragmentActivty.requestQueue, 2, 1, 50, UserMessageResourceList.class, keep());
		// Reads the messages back from the server: the first entry must be the reply's text.
		assertEquals("谢谢", ((UserMessageResourceList) await()).list.get(0).message);

		// back to the centre (reached without opening the left menu): the menu's new-message mark is cleared
		messages.finish();
		// Robolectric does not deliver the result by itself, so a cancelled result is handed to
		// the centre's activity as on return. new_comment_count must be 0 after that.
		shadowOf(centre.getActivity()).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals(0, LocalResourceCache.userInfo.new_comment_count);
	}

	// achievements (diyranking) of a user with one theme
	@Test
	public void achievements() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		int me = Phone.signIn(main, "13912340004", "有成就的人");
		UserTestSupport.makeDiyTheme(main, me, "成就主题");
		PersonalCenterFragment centre = openCentre(main);
		tap(centre.getView().findViewById(R.id.myAchievement));
		final SunAchievementActivity sun = next(centre.getActivity(), SunAchievementActivity.class);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// The count label is filled asynchronously; empty text means it is still loading.
				return ((TextView) sun.findViewById(R.id.theme_count)).getText().length() > 0;
			}
		});
		// The single theme made above must give a total of 1, next to the user's name and a
		// visible stamp.
		assertEquals("主题总数 ：1", ((TextView) sun.findViewById(R.id.theme_count)).getText().toString());
		assertEquals("有成就的人", ((TextView) sun.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, sun.findViewById(R.id.stamp).getVisibility());
	}

	// a user without themes leaves the achievements while they load: no dialog opens over the closed screen
	@Test
	public void achievementsLeftWhileTheyLoad() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		Phone.signIn(main, "13912340005", "还没有主题");
		PersonalCenterFragment centre = openCentre(main);
		tap(centre.getView().findViewById(R.id.myAchievement));
		// started as next() starts it, but left before its window is shown (next() would run until the answer came)
		ActivityController<SunAchievementActivity> sun = Robolectric.buildActivity(SunAchievementActivity.class,
				shadowOf(centre.getActivity()).getNextStartedActivity()).create().start().resume();
		// The latest dialog at this point is the loading one shown while the achievements request
		// is out.
		ShadowDialog.getLatestDialog().onBackPressed(); // back: the loading dialog goes
		sun.get().onBackPressed(); // back again: the screen closes
		// The lifecycle is driven to destroy by hand, the way the system would end it after back.
		sun.pause().stop().destroy();
		// Phone.run(1500) lets the request's answer arrive after the screen is gone. The
		// empty-result dialog must not be the latest dialog then.
		Phone.run(1500);
		assertFalse(ShadowDialog.getLatestDialog() instanceof PopularityEmptyDialog);
	}

	// another user's profile with his published DIY themes
	@Test
	public void otherUserProfile() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		// Opens the profile of the user with id 3, whose published themes are expected below.
		ShowWallpaperFragmentActivty.openUserProfile(main, 3);
		final OtherUserInfoActivity other = next(main, OtherUserInfoActivity.class);
		final ListView list = (ListView) other.findViewById(R.id.pull_refresh_list_diy_theme);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// Rows have arrived once the adapter holds more than its header and footer views.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		assertEquals("喵小姐", ((TextView) other.getWindow().getDecorView().findViewById(R.id.user_name)).getText().toString());
		// The first real row comes after the header views, so its position is offset by
		// getHeaderViewsCount.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("我的猫咪桌面", ((TextView) row.findViewById(R.id.other_diy_theme_name)).getText().toString());
	}
}
