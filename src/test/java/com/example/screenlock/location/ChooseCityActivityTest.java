package com.example.screenlock.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.screenlock.util.AppPrefs;
import com.example.zzb.screenlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @Test
    public void listsTheCitiesAndSavesTheChosenOne() {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        GridView hot = activity.findViewById(R.id.gv_city);
        // "自动定位" then the first district of each province in assets/city.json
        assertEquals(6, hot.getAdapter().getCount());
        assertEquals("北京", hot.getAdapter().getItem(1));

        ((EditText) activity.findViewById(R.id.et_city)).setText("海淀");
        ListView results = activity.findViewById(R.id.lv_city);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("海淀-北京", results.getAdapter().getItem(0));

        shadowOf(results).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海淀", AppPrefs.getWeatherCity(activity));
        assertEquals("101010200", AppPrefs.getWeatherId(activity));
        assertTrue(activity.isFinishing());
    }
}
