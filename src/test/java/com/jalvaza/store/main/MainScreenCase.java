package com.jalvaza.store.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvaza.picturestore.R;
import com.jalvaza.start.Phone;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Test support for the main screen's jobs: the app started from its launcher icon on the phone (com.jalvaza.start.Phone). */
public abstract class MainScreenCase {

	protected Application app;
	protected ActivityController<? extends Activity> controller;
	protected ShowWallpaperFragmentActivty activity;

	@Before
	public void phone() throws Exception {
		app = Phone.start();
	}

	@After
	public void end() {
		Phone.stop();
	}

	/** The launcher icon's intent, with the given extras (deep links, push), started as the phone would. */
	protected ShowWallpaperFragmentActivty launch(Intent extras) throws Exception {
		controller = Phone.launch(extras);
		activity = (ShowWallpaperFragmentActivty) controller.get();
		return activity;
	}

	/** The launcher icon tapped on a new phone and the first-run guide passed (Phone.home): the main screen. */
	protected ShowWallpaperFragmentActivty home() throws Exception {
		activity = (ShowWallpaperFragmentActivty) Phone.home();
		return activity;
	}

	/** Opens the left menu with the shown tab's menu button (if it is closed) and taps its entry at the given row. */
	protected void tapMenu(int row) throws InterruptedException {
		// An open menu is left as it is: the menu button is tapped only while the drawer is
		// hidden.
		if (!ShowWallpaperFragmentActivty.menuDrawer.isMenuVisible()) {
			// Each tab's page can hold its own menu button, so only a shown ImageView whose
			// resource entry name ends in "_top_title_menu" is tapped.
			for (View menu : Phone.find(activity.findViewById(R.id.realtabcontent), ImageView.class)) {
				// getResourceEntryName throws for View.NO_ID, so views without an id are skipped
				// before their name is read.
				if (menu.isShown() && menu.getId() != View.NO_ID
						&& activity.getResources().getResourceEntryName(menu.getId()).endsWith("_top_title_menu")) {
					Phone.tap(menu);
				}
			}
		}
		Phone.tap(Phone.row((ListView) activity.findViewById(R.id.left_list), row));
	}

	/** The next activity the app started, skipping none. */
	protected Intent nextStarted() {
		// Each call takes the intent it returns off the queue, so a second call gives the next
		// one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the app queued the download of the resource (it leaves the queue once done, with a broadcast). */
	protected boolean downloading(int resourceId) {
		// A resource still in itemCache is queued. Once it is done it leaves the cache, so any
		// broadcast whose action holds "DOWNLOAD_" and carries the same "resourceId" counts too.
		if (LocalResourceCache.itemCache.containsKey(resourceId)) {
			return true;
		}
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction() != null && sent.getAction().contains("DOWNLOAD_")
					&& sent.getIntExtra("resourceId", 0) == resourceId) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the activities started so far. */
	protected void clearStarted() {
		// getNextStartedActivity removes what it returns, so draining until null empties the
		// queue; the loop needs no body.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}
}
