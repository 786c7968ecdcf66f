/*
 * Drives the left menu's user entry through Robolectric. Each test starts the app as a new device,
 * taps the menu's first row, and waits until UserActivity shows LoginFragment. It then fills the
 * phone and nickname fields and taps register. The success path waits for PersonalCenterFragment,
 * then clears the cached user and reloads it to show the server kept the registration. The refusal
 * path checks each toast and that the login page stays.
 */
package com.jalvaza.store.user;

import static com.jalvaza.start.Phone.next;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.context.fragment.LoginFragment;
import com.jalvaza.store.context.fragment.PersonalCenterFragment;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The left menu's user entry: the logging-in wait, registration by nickname and phone, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	/**
	 * Runs after every test, failing or not, pairing with the Phone.start that
	 * UserTestSupport.startApp calls.
	 */
	@After
	public void tearDown() {
		Phone.stop();
	}

	/**
	 * Polls until the activity's content container holds a LoginFragment, so callers can look up
	 * phone_et, user_name_et and register directly on the returned activity.
	 */
	private static UserActivity openLogin(ShowWallpaperFragmentActivty main) throws Exception {
		UserTestSupport.tapUserEntry(main);
		final UserActivity user = next(main, UserActivity.class);
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment;
			}
		});
		return user;
	}

	/**
	 * Both fields are set before the tap, so validation sees both values at once; callers judge
	 * the outcome by the shown fragment or the latest toast.
	 */
	private static void fill(UserActivity user, String phone, String name) throws InterruptedException {
		((EditText) user.findViewById(R.id.phone_et)).setText(phone);
		((EditText) user.findViewById(R.id.user_name_et)).setText(name);
		Phone.tap(user.findViewById(R.id.register));
	}

	// a new device waits on islogin, gets the login page, registers; a later islogin knows the user
	@Test
	public void registerWithNicknameAndPhone() throws Exception {
		ShowWallpaperFragmentActivty main = UserTestSupport.startApp();
		final UserActivity user = openLogin(main);
		fill(user, "13912345678", "测试用户");
		waitFor(new Phone.Condition() {
			public boolean holds() {
				return user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PersonalCenterFragment;
			}
		});
		assertTrue(UserInfoApi.isLoggedIn());
		// The id the server assigned is kept for comparison after the reload; a positive value
		// shows one was assigned.
		final int id = LocalResourceCache.userInfo.id;
		assertTrue(id > 0);

		// Clearing the cache makes loadUserInfo look the user up again for the same device id, so
		// the equality below proves the server, not the cache, remembers the registration.
		LocalResourceCache.userInfo = null;
		main.loadUserInfo();
		waitFor(new Phone.Condition() {
			public boolean holds() {
				// Waits until userInfo is filled again and UserInfoApi.loading no longer reports a
				// request.
				return LocalResourceCache.userInfo != null && !UserInfoApi.loading;
			}
		});
		assertEquals(id, LocalResourceCache.userInfo.id);
		assertEquals("测试用户", LocalResourceCache.userInfo.name);
	}

	// a phone number that is not 11 digits, or an empty nickname, is refused before anything is sent
	@Test
	public void badPhoneOrEmptyNicknameIsRefused() throws Exception {
		UserActivity user = openLogin(UserTestSupport.startApp());
		// Seven digits fail the phone check while the nickname is valid, so only the phone toast
		// can appear.
		fill(user, "1391234", "测试用户");
		assertEquals("手机号格式不对,请重新输入！", ShadowToast.getTextOfLatestToast());
		// An 11-digit number with an empty nickname isolates the nickname check.
		fill(user, "13912345679", "");
		assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfoApi.isLoggedIn());
		assertTrue(user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
	}
}
