/*
 * Presses check_update and waits for the update dialog, then checks that its title holds the
 * server's version name and that the server's version code is higher than the app's. Confirming
 * must leave a non-empty APK, named after updateInfo.resourceName, in StorageConfig.otherDir.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 80: the manual update check finds a newer version code on the server and downloads its APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@After
	public void tearDown() {
		// Runs after the test, even when it fails, so Phone's state is not carried over.
		Phone.stop();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		Phone.start();
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		activity.findViewById(R.id.check_update).performClick();

		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The dialog only appears once the server has answered, so it is polled instead of
				// read at once.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.welcome)).getText().toString();
		assertTrue(title, title.contains(LocalResourceCache.updateInfo.version));
		// Codes are compared as integers, because as strings "10" would sort below "9".
		assertTrue(Integer.parseInt(LocalResourceCache.updateInfo.code) > Integer.parseInt(StorageConfig.versionCode));

		dialog.findViewById(R.id.confirm).performClick();
		final File apk = new File(StorageConfig.otherDir, LocalResourceCache.updateInfo.resourceName + ".apk");
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// length() is 0 both for a missing file and for an empty one, so the wait lasts
				// until bytes have been written.
				return apk.length() > 0;
			}
		});
	}
}
