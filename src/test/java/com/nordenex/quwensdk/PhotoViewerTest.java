/*
 * Boots the app under Robolectric, opens the feed tab and taps the second picture on moment 2's
 * three-picture card. It then checks that the viewer activity pages over all three pictures and
 * starts at index 1. Finally it binds the download service in-process, taps the save button and
 * waits for the saved-to-album toast. Phone.start and Phone.stop bracket the test, so it begins
 * from a freshly started app.
 */
package com.nordenex.quwensdk;

import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.waitFor;
import static com.nordenex.quwensdk.QuwenTabTest.card;
import static com.nordenex.quwensdk.QuwenTabTest.openQuwen;
import static com.jalvaza.start.Phone.tap;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvaza.start.Phone;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The photo viewer as a feed card opens it: the card's pictures in a pager, at the tapped one; its save button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the save hands the picture to the media store, which decodes it (ImageDecoder)
public class PhotoViewerTest {

    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void cardPictureOpensTheViewerWhoseSaveKeepsThePicture() throws Exception {
        ShowWallpaperFragmentActivty main = openQuwen();
        View card = card(main.getWindow().getDecorView(), 2); // three pictures
        // find lists the PhotoImageViews in the card's picture frame, and index 1 is the second
        // picture, which is why the pager must open at item 1.
        tap(find(card.findViewById(R.id.frl_circle_dynamic_list), PhotoImageView.class).get(1));
        PhotoViewActivityNew viewer = Phone.next(main, PhotoViewActivityNew.class);
        ViewPager pager = viewer.findViewById(R.id.vp_photo_view);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Bound before the tap, so the service is already registered when the save needs it.
        QuwenCardJobsTest.bindDownloader();
        tap(viewer.findViewById(R.id.imv_photo_view_download));
        // The save completes asynchronously, so waitFor polls the latest toast rather than
        // asserting right after the tap.
        waitFor(() -> "图片已保存到相册中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
