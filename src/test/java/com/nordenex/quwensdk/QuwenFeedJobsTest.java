/*
 * Checks the feed tab's category handling end to end. It covers tab taps and TabChangeEvent
 * switching pages, a sub-category tag reloading a feed, single and multi-choice votes reaching the
 * server and surviving a restart, a second press not voting twice, and a saved category order
 * being submitted, cached and shown. Feeds are found through the DynamicListAdapter instances
 * under the decor view, and waitFor polls because loads finish asynchronously. start() opens the
 * tab. restoreServerOrder submits the order 1,2,3,4 before stopping, since these tests change
 * state the server keeps.
 */
package com.nordenex.quwensdk;

import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.frames;
import static com.jalvaza.start.Phone.waitFor;
import static com.nordenex.quwensdk.QuwenTabTest.card;
import static com.nordenex.quwensdk.QuwenTabTest.openQuwen;
import static com.nordenex.quwensdk.QuwenTabTest.openTab;
import static com.jalvaza.start.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicCategoryItemRespEntity;
import com.nordenex.quwensdk.ui.adapter.DynamicListAdapter;
import com.nordenex.base.model.ApiResult;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.base.network.JsonHelper2;
import com.jalvaza.android.utils.PreferencesHelper;
import com.nordenex.quwensdk.entity.json.resp.SquareInterestBoutiqueChoiceRespEntity;
import com.nordenex.quwensdk.utils.CategoryHelper;
import com.nordenex.quwensdk.utils.TopicApi;
import com.nordenex.quwensdk.utils.bus.EventBus;
import com.nordenex.quwensdk.utils.bus.event.CategoryRefreshEvent;
import com.nordenex.quwensdk.utils.bus.event.TabChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The "趣闻" tab's category jobs against the stand-in server: switching tabs, the sub-category bar, votes, custom order. */
@RunWith(RobolectricTestRunner.class)
public class QuwenFeedJobsTest {

    private View root;

    @Before
    public void start() throws Exception {
        Phone.start();
        root = openQuwen().getWindow().getDecorView();
    }

    /**
     * Looked up on every call because customCategoryOrderIsSubmittedAndShown replaces root with a
     * new activity's decor view.
     */
    private ViewPager pager() {
        return root.findViewById(R.id.vpNewsChosen);
    }

    /**
     * Scans every DynamicListAdapter under root, shown or not, and returns the first moment with
     * this id. It returns null while no list holds it yet, which lets polling callers wait on it.
     */
    private static DynamicListItemRespEntity moment(View root, int id) {
        for (RecyclerView list : find(root, RecyclerView.class)) {
            if (list.getAdapter() instanceof DynamicListAdapter) {
                for (DynamicListItemRespEntity e : ((DynamicListAdapter) list.getAdapter()).getDataList()) {
                    if (e.getId() == id) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void tappingATabOrAModuleTitleSwitchesTheCategory() throws Exception {
        openTab(root, "美图");
        assertEquals("美图", pager().getAdapter().getPageTitle(pager().getCurrentItem()));
        // Waiting for moment 6's card makes sure the 美图 feed has loaded before the event is
        // posted.
        card(root, 6);

        // This tagClass matches none of the existing pages, so the posted event is expected to add
        // a page at the end titled by event.name and move the pager there.
        TabChangeEvent event = new TabChangeEvent();
        event.tagClass = "9";
        event.name = "新频道";
        EventBus.getInstance().post(event);
        // The event's handling is queued on the main looper, and idling runs it before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pager().getAdapter().getCount() - 1, pager().getCurrentItem());
        assertEquals("新频道", pager().getAdapter().getPageTitle(pager().getCurrentItem()));
    }

    @Test
    public void subCategoryTagReloadsTheFeedWithIt() throws Exception {
        openTab(root, "美图");
        final RecyclerView[] shown = new RecyclerView[1];
        // More than one feed may carry a sub-category bar, so only a bar that is visible and
        // already has children is taken.
        waitFor(() -> {
            for (RecyclerView list : find(root, RecyclerView.class)) {
                if (list.getId() == R.id.rcv_interest_boutique_header && list.isShown() && list.getChildCount() > 0) {
                    shown[0] = list;
                }
            }
            return shown[0] != null;
        });
        RecyclerView bar = shown[0];
        for (TextView tag : find(bar, TextView.class)) {
            if ("摄影".contentEquals(tag.getText())) {
                tap(tag);
            }
        }
        // The bar is a header inside the feed, so climbing parents up to the first RecyclerView
        // gives the feed that the tag filters.
        View up = (View) bar.getParent();
        while (!(up instanceof RecyclerView)) {
            up = (View) up.getParent();
        }
        final RecyclerView feed = (RecyclerView) up;
        waitFor(new Phone.Condition() {
            public boolean holds() {
                List<DynamicListItemRespEntity> l = ((DynamicListAdapter) feed.getAdapter()).getDataList();
                // After the reload the filtered feed must hold exactly one moment, id 2.
                return l.size() == 1 && l.get(0).getId() == 2;
            }
        });
    }

    @Test
    public void votesAreCountedOnTheServer() throws Exception {
        openTab(root, "投票");
        View two = card(root, 3).findViewById(R.id.vtv_dynamic);
        // Read before voting so that, after the restart, the server's count can be compared
        // against agree + 1.
        final int agree = moment(root, 3).getVoteInfo().getAgreeCount();
        int[] at = new int[2];
        two.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis(); // held on the left side until the vote is counted
        // DOWN and UP share the down time t. The UP at t + 2000 makes a 2 s hold, matching the 2 s
        // the looper idles between them. The point sits 2 px in from the view's left and bottom
        // edges.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + two.getHeight() - 2, 0));
        // Math.max(1, ...) keeps createBitmap from failing on a zero-size view; the bitmap only
        // serves as a draw target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, two.getWidth()), Math.max(1, two.getHeight()), Bitmap.Config.ARGB_8888));
        // Sixty draw passes drive the view's hold progress, since nothing else draws frames here.
        for (int i = 0; i < 60; i++) {
            two.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, at[0] + 2, at[1] + two.getHeight() - 2, 0));

        // Moment 4 is a multi-choice vote: two options are ticked, then its 投票 button submits
        // them.
        View multi = card(root, 4);
        for (CheckBox box : find(multi, CheckBox.class)) {
            if ("风景".contentEquals(box.getText()) || "萌宠".contentEquals(box.getText())) {
                tap(box);
            }
        }
        for (Button b : find(multi, Button.class)) {
            if ("投票".contentEquals(b.getText())) {
                tap(b);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the main screen started again shows the server's counts
        final View again = openQuwen().getWindow().getDecorView();
        openTab(again, "投票");
        // Polls the restarted feed until both moments are listed with the server's values: one
        // more agree, my choice 1, and the list vote marked done.
        waitFor(new Phone.Condition() {
            public boolean holds() {
                DynamicListItemRespEntity v = moment(again, 3), l = moment(again, 4);
                return v != null && l != null && v.getVoteInfo().getAgreeCount() == agree + 1
                        && v.getVoteInfo().getMyChoice() == 1 && l.getListVoteInfo().getVoteDone() == 1;
            }
        });
        // Both ticked options come back as chosen, and the first option's count is 1.
        assertEquals(2, moment(again, 4).getListVoteInfo().getChooseOptions().size());
        assertEquals(1, moment(again, 4).getListVoteInfo().getListVoteOptions().get(0).getOptionCount());
    }

    @Test
    public void aSecondPressWhileThePlusOneShowsDoesNotVoteAgain() throws Exception {
        // voted from a phone of its own: the server takes one vote a phone, votesAreCountedOnTheServer uses the default one
        shadowOf((TelephonyManager) root.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        openTab(root, "投票");
        View two = card(root, 3).findViewById(R.id.vtv_dynamic);
        final int agree = moment(root, 3).getVoteInfo().getAgreeCount();
        int[] at = new int[2];
        two.getLocationInWindow(at);
        // The point is fixed once so both presses land on the same spot of the left side.
        float x = at[0] + 2, y = at[1] + two.getHeight() - 2;
        Canvas canvas = new Canvas(Bitmap.createBitmap(two.getWidth(), two.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis(); // held on the left side until the ring is full and "+1" rises
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 60; i++) {
            two.draw(canvas);
        }
        // The first UP at t + 1200 comes after the ring has filled. The second DOWN at t + 1300 is
        // 100 ms after that release.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
        // pressed again before the 1 s "+1" animation has ended
        root.dispatchTouchEvent(MotionEvent.obtain(t + 1300, t + 1300, MotionEvent.ACTION_DOWN, x, y, 0));
        two.draw(canvas);
        root.dispatchTouchEvent(MotionEvent.obtain(t + 1300, t + 1400, MotionEvent.ACTION_UP, x, y, 0));
        // Plays 2 s of frames so a second vote, had one been sent, would have time to reach the
        // list.
        frames(two, 2000);
        // Exactly one more agree means the second press was ignored.
        assertEquals(agree + 1, moment(root, 3).getVoteInfo().getAgreeCount());
    }

    /** The user's category order: 投票, then 美图. */
    private static void saveOrderVoteThenPictures() {
        // Each pair is a tag class and its title, and they are saved in this order as the user's
        // category list.
        List<SquareTopicCategoryItemRespEntity> order = new ArrayList<SquareTopicCategoryItemRespEntity>();
        for (String[] c : new String[][]{{"4", "投票"}, {"3", "美图"}}) {
            SquareTopicCategoryItemRespEntity item = new SquareTopicCategoryItemRespEntity();
            item.setTagClass(c[0]);
            item.setName(c[1]);
            order.add(item);
        }
        CategoryHelper.CategoryCache.saveCategories(order);
    }

    @Test
    public void customCategoryOrderIsSubmittedAndShown() throws Exception {
        saveOrderVoteThenPictures();
        // Posted after the save so the tab picks up the new order from the saved categories.
        EventBus.getInstance().post(new CategoryRefreshEvent());
        // the tab shows its cached categories first; the server's new order is cached for the next time it opens
        waitFor(new Phone.Condition() {
            public boolean holds() {
                // Polls the cached response until its first custom category has tag class 4, the
                // first one saved.
                String cache = PreferencesHelper.getInstance("CHACHE_DISCOVER_MAIN").getString("CHACHE_DISCOVER_MAIN", "");
                return "4".equals(JsonHelper2.fromJson(cache, SquareInterestBoutiqueChoiceRespEntity.class)
                        .getCustomCategoryList().get(0).getTagClass());
            }
        });
        // A fresh main screen builds its pages from that cache, so the titles now follow the saved
        // order.
        root = openQuwen().getWindow().getDecorView();
        assertEquals("投票", pager().getAdapter().getPageTitle(0));
        assertEquals("美图", pager().getAdapter().getPageTitle(1));
    }

    @Test
    public void editedCategoriesShowTheirPagesOnTheOpenTab() throws Exception {
        saveOrderVoteThenPictures(); // as the category editor saves them, then tells the tab
        // The tab is told through a local broadcast, and frames then gives it 600 ms to rebuild
        // its pages.
        LocalBroadcastManager.getInstance(root.getContext()).sendBroadcast(new Intent("ACTION_EDIT_TOPIC_CHANGE"));
        frames(root, 600);
        assertEquals("投票", pager().getAdapter().getPageTitle(2)); // after 精选 and 搞笑, which stay first
        Fragment shown = ((FragmentPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem());
        // The current page's fragment must be attached and have its view parented by this very
        // pager, not just exist.
        assertTrue("the new page is in the pager", shown.isAdded() && shown.getView() != null && shown.getView().getParent() == pager());
        assertTrue(card(root, 2).getGlobalVisibleRect(new Rect())); // 精选's feed on the screen
        openTab(root, "投票");
        assertTrue(card(root, 4).getGlobalVisibleRect(new Rect()));
    }

    @After
    public void restoreServerOrder() throws Exception {
        // Submits the order 1,2,3,4 and waits for either reply, data or an error code, so the wait
        // ends even when the submit fails.
        final boolean[] done = new boolean[1];
        TopicApi.submitCustomCategories("", "1,2,3,4", new ResponseCallback<ApiResult>(ApiResult.class) {
            public boolean onData(ApiResult data) {
                return done[0] = true;
            }

            public boolean onErrorCode(int code) {
                return done[0] = true;
            }
        });
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return done[0];
            }
        });
        // Stopped only after the reply, so the request finishes while the app is still running.
        Phone.stop();
    }
}
