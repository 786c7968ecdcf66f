package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalvaza.start.StoreStart;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.DiyMakeActivity;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.model.SlidMenuResource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Job 17: the left menu's "DIY theme" needs a signed-in user; without one it opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class DiyMenuTest {

	private static Intent tapDiyTheme(ShowWallpaperFragmentActivty main) {
		ListView menu = (ListView) main.findViewById(R.id.left_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlidMenuResource) menu.getAdapter().getItem(i)).bitmap == R.drawable.menu_diy_new) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no DIY item in the menu");
	}

	@Test
	public void diyThemeAsksForLoginFirst() throws Exception {
		android.content.Context context = StoreStart.start();
		final ShowWallpaperFragmentActivty main = Robolectric.buildActivity(ShowWallpaperFragmentActivty.class).setup().get();
		StoreStart.waitFor(new StoreStart.Condition() {
			public boolean holds() {
				return ((ListView) main.findViewById(R.id.left_list)).getAdapter() != null;
			}
		});
		shadowOf(main).clearNextStartedActivities();

		Intent login = tapDiyTheme(main);
		assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));

		StoreStart.signIn(context, "13800000017", "小林");
		assertEquals(DiyMakeActivity.class.getName(), tapDiyTheme(main).getComponent().getClassName());
	}
}
