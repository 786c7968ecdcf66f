package com.nordenex.quwensdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.nordenex.quwensdk.ui.act.PhotoViewActivityNew;
import com.nordenex.quwensdk.ui.widgets.photoview.ImageInfo;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The photo viewer as the cards open it: the pictures in a pager, at the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void opensAtTheTappedPicture() {
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (int i = 0; i < 3; i++) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl("http://static.media.example/p" + i + ".jpg!V9");
            info.setOriginalUrl("http://static.media.example/p" + i + ".jpg");
            info.setPlaybackRate(i == 2 ? 0.2f : 1f);
            PhotoInfo photo = new PhotoInfo();
            photo.setImageInfo(info);
            photos.add(photo);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivityNew.class);
        intent.putExtra(PhotoViewActivityNew.EXTRA_PHOTO_INFO, photos);
        intent.putExtra(PhotoViewActivityNew.EXTRA_POSITION, 2);
        PhotoViewActivityNew activity = Robolectric.buildActivity(PhotoViewActivityNew.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_photo_view);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
