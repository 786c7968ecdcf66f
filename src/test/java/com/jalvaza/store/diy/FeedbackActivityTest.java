/*
 * Two checks of the feedback screen: filling in the text and contact fields and pressing send must
 * bring the success toast and clear the text; destroying the screen right after send must not lead
 * to any uncaught exception on any thread while the answer is still outstanding.
 */
package com.jalvaza.store.diy;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.context.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 79: feedback is posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@After
	public void tearDown() {
		// Runs after each test, even a failing one, so the state Phone.start set up is not carried
		// over.
		Phone.stop();
	}

	@Test
	public void feedbackIsPosted() throws Exception {
		Phone.start();
		final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.context_text)).setText("壁纸加载太慢了");
		((EditText) activity.findViewById(R.id.context_qq)).setText("10001");
		activity.findViewById(R.id.send).performClick();

		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The toast comes when the server's answer arrives, so it is polled rather than
				// checked right after the click.
				return "发送成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(((EditText) activity.findViewById(R.id.context_text)).getText().length() == 0);
	}

	@Test
	public void leavingWhileFeedbackIsSentEndsQuietly() throws Exception {
		Phone.start();
		// The list is synchronized because the handler may run on background threads while the
		// test thread reads it.
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// Replacing the default handler catches exceptions thrown on threads other than the test
		// thread, which a normal failure would miss.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.context_text)).setText("壁纸加载太慢了");
		screen.get().findViewById(R.id.send).performClick();
		screen.pause().stop().destroy(); // the screen is left before the server answers
		// Lets 1500 ms of run time pass, so the answer reaches a screen that is already destroyed.
		Phone.run(1500);
		// The list is the failure message, so a failing run shows the exceptions themselves.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}
}
