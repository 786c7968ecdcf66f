package com.jalvaza.store.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.jalvaza.start.Phone;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.DIYActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 77: the web DIY page lists the shared DIY themes; a theme link downloads its APK. */
@RunWith(RobolectricTestRunner.class)
public class DIYActivityTest {

	@After
	public void tearDown() {
		Phone.stop();
	}

	@Test
	public void sharedThemeIsDownloadedFromThePage() throws Exception {
		Context context = Phone.start();
		// The returned user id goes into the DIY page's URL and into the shared theme's record.
		int user = Phone.signIn(context, "13800000077", "阿杰");
		// a theme this user made and shared
		StoreApi.submitCreateApk(context, 1, 4101, 4201, "", user, "分享的主题", "", 0, 1);

		DIYActivity activity = Robolectric.buildActivity(DIYActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.diy_view);
		String home = shadowOf(web).getLastLoadedUrl();
		// The home URL carries the signed-in user's id as userid.
		assertEquals("http://m.diy-wallpaper.example?userid=" + user, home);

		// the page as the web view asks for it (path "/"), and a tap on the theme's link
		URI uri = URI.create(home);
		// The path is replaced by "/" and the fragment dropped, matching the web view's request.
		// Scheme, authority and query are kept.
		InputStream in = new URI(uri.getScheme(), uri.getAuthority(), "/", uri.getQuery(), null).toURL().openStream();
		// The "\A" delimiter makes next() return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Only an href ending in .apk whose link text is the shared theme's name matches. Other
		// links are skipped.
		Matcher link = Pattern.compile("href=\"([^\"]+\\.apk)\">分享的主题<").matcher(page);
		assertTrue(page, link.find());
		String url = link.group(1);
		// The download listener is called directly, as the web view does when a link is tapped.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);

		// the theme is downloaded into the themes folder (kept as <id><name>.brt)
		final String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
		// The file is matched by suffix because only the name is known here. For example,
		// ".../abc.apk" gives name "abc", and any file ending "abc.brt" passes.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				String[] files = new File(StorageConfig.themesDir).list();
				// list() is null until the themes folder exists, so the wait keeps polling instead
				// of failing.
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].endsWith(name + ".brt")) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
