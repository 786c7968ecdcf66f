package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.DiyMakeActivity;
import com.jalvaza.store.main.MainScreenCase;
import com.jalvaza.store.model.SlidMenuResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: the left menu's "DIY theme" needs a signed-in user; once signed in it opens the DIY maker (without a user
 * it opens the login screen: LeftMenuTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DiyMenuTest extends MainScreenCase {

	@Test
	public void diyThemeOpensTheMakerOnceSignedIn() throws Exception {
		home();
		Phone.signIn(app, "13800000017", "小林");
		// Drops activities started by home() and the sign-in, so nextStarted() returns the menu's.
		clearStarted();
		ListView menu = (ListView) activity.findViewById(R.id.left_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Matched by icon rather than by index, so the test holds wherever the entry sits in
			// the list.
			if (((SlidMenuResource) menu.getAdapter().getItem(i)).bitmap == R.drawable.menu_diy_new) {
				tapMenu(i);
			}
		}
		assertEquals(DiyMakeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
