/*
 * Opens HelpAnswerOlActivity and checks that its WebView was asked to load StoreApi.feedbackUrl()
 * and that the no-internet view stays hidden, so the page is shown and not the offline
 * placeholder.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.context.HelpAnswerOlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the left menu's feedback item shows the online feedback page. */
@RunWith(RobolectricTestRunner.class)
public class HelpAnswerOlActivityTest {

	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void showsTheFeedbackPage() throws Exception {
		Phone.start();
		HelpAnswerOlActivity activity = Robolectric.buildActivity(HelpAnswerOlActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// getLastLoadedUrl returns the last URL passed to loadUrl, so no page has to load for
		// real.
		assertEquals(StoreApi.feedbackUrl(), shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
	}
}
