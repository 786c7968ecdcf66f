package com.jalvaza.store.diy;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.context.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Job 79: feedback is posted to the server, which keeps it and shows it on the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void feedbackIsPostedAndKept() throws Exception {
		Phone.start();
		final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.context_text)).setText("壁纸加载太慢了");
		((EditText) activity.findViewById(R.id.context_qq)).setText("10001");
		activity.findViewById(R.id.send).performClick();

		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return "发送成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(((EditText) activity.findViewById(R.id.context_text)).getText().length() == 0);
		// the feedback page (the one the help screen shows) lists it
		InputStream in = new URL(StoreApi.feedbackUrl()).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("壁纸加载太慢了"));
	}
}
