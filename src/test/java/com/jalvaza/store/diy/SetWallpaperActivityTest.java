/*
 * Starts SetWallpaperActivity with no setup from Phone and checks that it only starts
 * ShowWallpaperFragmentActivty and finishes itself during setup.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalvaza.store.context.SetWallpaperActivity;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SetWallpaperActivity only forwards to the store's main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

	@Test
	public void forwardsToTheMainScreen() {
		SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
		assertEquals(ShowWallpaperFragmentActivty.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Finishing here keeps the forwarding screen off the back stack behind the main screen.
		assertTrue(activity.isFinishing());
	}
}
