package com.nordenex.quwensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvaza.start.Phone;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.adapter.DynamicListAdapter;
import com.nordenex.quwensdk.ui.frg.DynamicDetailFragment;
import com.nordenex.quwensdk.ui.frg.QuWenSDKMainFragment;
import com.nordenex.quwensdk.ui.frg.RedPackageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;


/** The "趣闻" tab against the stand-in server: SDK home, category tabs, a category's feed. */
@RunWith(RobolectricTestRunner.class)
public class QuwenTabTest {

    private QuwenTabHost host;

    @Before
    public void start() throws Exception {
        Phone.start();
        host = Robolectric.buildActivity(QuwenTabHost.class).setup().get();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void tabShowsTheServersCategoriesAndTheFirstCategorysFeed() throws Exception {
        final View root = host.getWindow().getDecorView();
        waitFor(new Phone.Condition() {
            public boolean holds() {
                List<ViewPager> pagers = find(root, ViewPager.class);
                return !pagers.isEmpty() && pagers.get(0).getAdapter() != null && pagers.get(0).getAdapter().getCount() > 0;
            }
        });
        ViewPager pager = find(root, ViewPager.class).get(0);
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        View tab = root.findViewById(R.id.stlNewsChosen);
        assertTrue(find(tab, TextView.class).size() >= 3);

        waitFor(new Phone.Condition() {
            public boolean holds() {
                for (RecyclerView list : find(root, RecyclerView.class)) {
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Taps the tab titled {@code title} in the category bar. */
    static void openTab(View root, String title) throws Exception {
        for (TextView t : find(root.findViewById(R.id.stlNewsChosen), TextView.class)) {
            if (title.contentEquals(t.getText())) {
                ((View) t.getParent()).performClick();
            }
        }
        for (int i = 0; i < 40; i++) { // let the pager's smooth scroll settle, as frames would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            find(root, ViewPager.class).get(0).computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits until a feed lists moment {@code id} and returns its card (laid out). */
    static View card(final View root, final int id) throws Exception {
        final View[] card = new View[1];
        waitFor(new Phone.Condition() {
            public boolean holds() {
                for (RecyclerView list : find(root, RecyclerView.class)) {
                    if (list.getAdapter() instanceof DynamicListAdapter) {
                        DynamicListAdapter a = (DynamicListAdapter) list.getAdapter();
                        for (int p = 0; p < a.getDataList().size(); p++) {
                            if (a.getDataList().get(p).getId() == id) {
                                int pos = a.hasHeader() ? p + 1 : p;
                                list.scrollToPosition(pos);
                                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
                                card[0] = h == null ? null : h.itemView;
                                return card[0] != null;
                            }
                        }
                    }
                }
                return false;
            }
        });
        return card[0];
    }

    private RecyclerView waitForFeed(final View root) throws Exception {
        final RecyclerView[] feed = new RecyclerView[1];
        waitFor(new Phone.Condition() {
            public boolean holds() {
                for (RecyclerView list : find(root, RecyclerView.class)) {
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0) {
                        feed[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        return feed[0];
    }

    @Test
    public void redPacketBadgeOpensTheRedPacketDialog() throws Exception {
        View badge = host.findViewById(R.id.imv_ad_red_package);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        Fragment main = host.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(QuWenSDKMainFragment.class.getName());
        assertNotNull(main.getChildFragmentManager().findFragmentByTag(RedPackageDialogFragment.class.getName()));
    }

    @Test
    public void tappingACardOpensTheMomentDetailWhichLoadsFromTheServer() throws Exception {
        RecyclerView feed = waitForFeed(host.getWindow().getDecorView());
        feed.getChildAt(feed.getChildCount() - 1).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DynamicDetailFragment.class.getName(), next.getStringExtra("FRG_NAME"));

        ContentActivity detail = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        final View root = detail.getWindow().getDecorView();
        waitFor(new Phone.Condition() {
            public boolean holds() {
                TextView nickname = root.findViewById(R.id.txv_circle_dynamic_list_nickname);
                return nickname != null && nickname.getText().length() > 0;
            }
        });
    }

    @Test
    public void detailPagesTheCommentsOnPullUp() throws Exception {
        card(host.getWindow().getDecorView(), 2).performClick();
        ContentActivity detail = Robolectric.buildActivity(ContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final PullToRefreshLayout ptr = find(detail.getWindow().getDecorView(), PullToRefreshLayout.class).get(0);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return hasText(ptr, "上拉加载更多"); // the server has a second page of comments
            }
        });
        long t = SystemClock.uptimeMillis();
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return hasText(ptr, "没有更多了");
            }
        });
    }

    static boolean hasText(View root, String text) {
        for (TextView v : find(root, TextView.class)) {
            if (text.contentEquals(v.getText())) {
                return true;
            }
        }
        return false;
    }
}
