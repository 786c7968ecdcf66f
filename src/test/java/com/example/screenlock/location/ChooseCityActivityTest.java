/*
 * Drives the weather city chooser end to end under Robolectric: a screen-off opens the lock
 * screen, a tap on its weather line finishes the lock and starts ChooseCityActivity, and the
 * chooser's pick is saved to AppPrefs as a weather id. Each test then takes the following lock
 * screen with Phone.next and reads its weather line again, so the saved id decides the next lock's
 * text. runLockService runs after Phone.start because it asserts that a LockService start is
 * already queued.
 */
package com.example.screenlock.location;

import static com.example.zzb.screenlock.LockServiceTest.runLockService;
import static com.example.zzb.screenlock.LockServiceTest.screenOff;
import static com.example.zzb.screenlock.LockSettingActivityTest.idle;
import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.screenlock.util.AppPrefs;
import com.example.zzb.screenlock.R;
import com.example.zzb.screenlock.ScreenLockActivity;
import com.jalvaza.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Choosing the weather city from the lock screen's weather line; the next lock shows that city's weather. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    /**
     * The lock service must be running, or the screen-off broadcast in screenOff starts no lock
     * screen.
     */
    @Before
    public void phone() throws Exception {
        Phone.start();
        runLockService();
    }

    /**
     * Runs after every test, pass or fail, to undo Phone.start.
     */
    @After
    public void end() {
        Phone.stop();
    }

    /**
     * Waits until the weather line has any text before returning it, so callers never compare
     * against a line that is still empty.
     */
    private static TextView weatherOf(ScreenLockActivity lock) throws Exception {
        // the lock screen's window (the activity shows it over other apps)
        View screen = ReflectionHelpers.getField(lock, "mainLayout");
        final TextView weather = (TextView) screen.findViewById(R.id.tv_weather_screen_lock);
        // weather is final so the anonymous Condition can read it.
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return weather.getText().length() > 0;
            }
        });
        return weather;
    }

    @Test
    public void theCityFoundBySearchIsSavedAndTheNextLockShowsItsWeather() throws Exception {
        // screenOff asserts that the broadcast started ScreenLockActivity and returns it launched
        // from the activity given by Phone.launch(null).
        ScreenLockActivity lock = screenOff(Phone.launch(null).get());
        // no city known to the phone: the server's choice, named from the app's city list
        TextView weather = weatherOf(lock);
        // The line is city, condition and temperature separated by single spaces.
        assertEquals("北京 晴 12°", weather.getText().toString());

        // One tap both finishes the lock screen and queues the chooser's start;
        // getNextStartedActivity consumes that intent.
        tap(weather);
        assertTrue(lock.isFinishing());
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), open.getComponent().getClassName());
        // The chooser is built from the lock's own intent, so whatever the lock put in it reaches
        // the activity.
        ActivityController<ChooseCityActivity> choose = Robolectric.buildActivity(ChooseCityActivity.class, open).setup();
        ((EditText) choose.get().findViewById(R.id.et_city)).setText("杭州");
        ListView results = choose.get().findViewById(R.id.lv_city);
        // The search typed into et_city needs the main looper to run before its results are
        // counted.
        idle(100);
        // Exactly one row must match, labelled city, hyphen, province.
        assertEquals(1, results.getChildCount());
        assertEquals("杭州-浙江", ((TextView) results.getChildAt(0)).getText().toString());
        tap(results.getChildAt(0));
        assertTrue(choose.get().isFinishing());
        // Tapping the row finishes the chooser and stores the id expected for that result.
        assertEquals("101210101", AppPrefs.getWeatherId(choose.get()));
        // Robolectric does not move a finishing activity through its lifecycle by itself, so the
        // test destroys it before asking for the next lock.
        choose.pause().stop().destroy();

        // closing the chooser brings the lock back
        ScreenLockActivity next = Phone.next(choose.get(), ScreenLockActivity.class);
        // The next lock reads the new id, so its line names the chosen city.
        assertEquals("杭州 多云 15°", weatherOf(next).getText().toString());
    }

    @Test
    public void automaticLocationAfterASearchedCityNamesTheServersCityByItsOwnName() throws Exception {
        // A searched city is saved first, so the fallback checked at the end cannot come from an
        // empty preference that was never set.
        ScreenLockActivity lock = screenOff(Phone.launch(null).get());
        tap(weatherOf(lock));
        ActivityController<ChooseCityActivity> choose =
                Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(lock).getNextStartedActivity()).setup();
        ((EditText) choose.get().findViewById(R.id.et_city)).setText("深圳");
        idle(100);
        tap(((ListView) choose.get().findViewById(R.id.lv_city)).getChildAt(0));
        assertEquals("101280601", AppPrefs.getWeatherId(choose.get()));
        choose.pause().stop().destroy();

        // back to the automatic city: the first entry of the chooser's grid
        ScreenLockActivity next = Phone.next(choose.get(), ScreenLockActivity.class);
        // Each return to the chooser needs a fresh lock screen and a fresh tap, since the earlier
        // lock has finished.
        tap(weatherOf(next));
        choose = Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(next).getNextStartedActivity()).setup();
        idle(100);
        GridView grid = choose.get().findViewById(R.id.gv_city);
        // The grid's first cell is the automatic-location entry.
        assertEquals("自动定位", ((TextView) grid.getChildAt(0)).getText().toString());
        tap(grid.getChildAt(0));
        // The automatic choice is stored as an empty id, not as null.
        assertEquals("", AppPrefs.getWeatherId(choose.get()));
        choose.pause().stop().destroy();
        // no location: the server's city, named as the city list names it
        ScreenLockActivity after = Phone.next(choose.get(), ScreenLockActivity.class);
        // Same text as the first test with no id, so the earlier search leaves no trace.
        assertEquals("北京 晴 12°", weatherOf(after).getText().toString());
    }
}
