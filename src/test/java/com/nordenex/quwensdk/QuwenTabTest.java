/*
 * Covers the main screen's feed tab: its categories and first feed, the red packet badge and
 * dialog, and a moment's detail page with its link, comment paging and footer. It also holds the
 * static helpers the other feed tests import. openQuwen boots to the tab, openTab and card move to
 * a category and a laid-out card, drag scrolls with synthetic touches, and hasText checks visible
 * text. The helpers poll with waitFor or idle the main looper, because loads and layout finish
 * asynchronously under Robolectric.
 */
package com.nordenex.quwensdk;

import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.act.AppDownLoadActivity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.DetailActivity;
import com.nordenex.quwensdk.ui.adapter.DynamicListAdapter;
import com.nordenex.quwensdk.ui.frg.DynamicDetailFragment;
import com.nordenex.quwensdk.ui.frg.DynamicWebFragment;
import com.nordenex.quwensdk.ui.frg.QuWenSDKMainFragment;
import com.nordenex.quwensdk.ui.frg.RedPackageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** The "趣闻" tab of the main screen against the stand-in server: SDK home, red packet, category tabs, a moment's detail. */
@RunWith(RobolectricTestRunner.class)
public class QuwenTabTest {

    private ShowWallpaperFragmentActivty main;
    private View root;

    @Before
    public void start() throws Exception {
        Phone.start();
        main = openQuwen();
        root = main.getWindow().getDecorView();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** The main screen as a new user starts it (its guide passed), its 趣闻 tab tapped; the categories loaded. */
    static ShowWallpaperFragmentActivty openQuwen() throws Exception {
        // Phone.home returns the launched home activity; child 3 of its tab indicator is the feed
        // tab.
        ShowWallpaperFragmentActivty main = (ShowWallpaperFragmentActivty) Phone.home();
        tap(main.tabIndicator.getChildAt(3));
        final ViewPager pager = main.findViewById(R.id.vpNewsChosen);
        // An adapter with at least one page means the category list has arrived.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return main;
    }

    /** A finger dragged up or down the middle of the view's window. */
    static void drag(View view, float fromY, float toY) {
        // Events go to the root view so the child under the finger handles them as it would on a
        // device.
        View window = view.getRootView();
        float x = window.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Twenty MOVE events 20 ms apart spread the drag evenly. For example, from 500 to 100 each
        // step moves 20 px up, reaching 100 at step 20.
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, toY, 0)); // held: no fling
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 720, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab titled {@code title} in the category bar. */
    static void openTab(View root, String title) throws Exception {
        // Taps each TextView in the category bar whose text equals the title.
        for (TextView t : find(root.findViewById(R.id.stlNewsChosen), TextView.class)) {
            if (title.contentEquals(t.getText())) {
                tap(t);
            }
        }
        // Forty 25 ms steps cover a second of scrolling. Calling computeScroll each step advances
        // the pager's scroller, and the last 300 ms lets the new page start loading.
        for (int i = 0; i < 40; i++) { // let the pager's smooth scroll settle, as frames would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            find(root, ViewPager.class).get(0).computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits until a shown feed lists moment {@code id} and returns its card, scrolled to the top of the list (or into view). */
    static View card(final View root, final int id) throws Exception {
        final View[] card = new View[1];
        waitFor(() -> {
            for (RecyclerView list : find(root, RecyclerView.class)) {
                if (list.getAdapter() instanceof DynamicListAdapter && list.isShown()) {
                    DynamicListAdapter a = (DynamicListAdapter) list.getAdapter();
                    for (int p = 0; p < a.getDataList().size(); p++) {
                        if (a.getDataList().get(p).getId() == id) {
                            // A header takes adapter position 0, so with a header, data index 2
                            // maps to position 3.
                            int pos = a.hasHeader() ? p + 1 : p;
                            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
                            // A card is accepted only once layout is done and its top lies inside
                            // the list. It must also fit fully or sit at the top, so a card taller
                            // than the list still counts when its top is 0.
                            if (h != null && !list.isLayoutRequested() && h.itemView.getTop() >= 0
                                    && (h.itemView.getTop() == 0 || h.itemView.getBottom() <= list.getHeight())) {
                                card[0] = h.itemView;
                                return true;
                            }
                            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                            return false;
                        }
                    }
                }
            }
            // Also false while no shown feed lists the moment yet.
            return false;
        });
        return card[0];
    }

    /** Taps moment {@code id}'s text in the feed; its detail page, loaded. */
    private ContentActivity openDetail(int id) throws Exception {
        tap(card(root, id).findViewById(R.id.txv_circle_dynamic_list_content));
        // peekNextStartedActivity reads the intent without removing it from Robolectric's queue.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(DynamicDetailFragment.class.getName(), next.getStringExtra("FRG_NAME"));
        final ContentActivity detail = Phone.next(main, ContentActivity.class);
        // A non-empty nickname marks the detail response as arrived and bound.
        waitFor(() -> {
            TextView nickname = detail.findViewById(R.id.txv_circle_dynamic_list_nickname);
            return nickname != null && nickname.getText().length() > 0;
        });
        return detail;
    }

    @Test
    public void tabShowsTheServersCategoriesAndTheFirstCategorysFeed() throws Exception {
        ViewPager pager = root.findViewById(R.id.vpNewsChosen);
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        assertTrue(find(root.findViewById(R.id.stlNewsChosen), TextView.class).size() >= 3);
        card(root, 1);
    }

    private RedPackageDialogFragment redPacket() {
        // The dialog sits two fragment managers down: below the main screen's tab content fragment
        // is the SDK main fragment, found by its class-name tag, and below that the dialog, found
        // by its own class-name tag.
        Fragment sdk = main.getSupportFragmentManager().findFragmentById(com.jalvaza.picturestore.R.id.realtabcontent)
                .getChildFragmentManager().findFragmentByTag(QuWenSDKMainFragment.class.getName());
        return (RedPackageDialogFragment) sdk.getChildFragmentManager().findFragmentByTag(RedPackageDialogFragment.class.getName());
    }

    @Test
    public void redPacketBadgeOpensTheRedPacketWhoseOpenButtonStartsTheAppDownload() throws Exception {
        View badge = root.findViewById(R.id.imv_ad_red_package);
        tap(badge);
        // The badge hides itself once tapped.
        assertEquals(View.GONE, badge.getVisibility());
        DialogFragment packet = redPacket();
        tap(packet.getDialog().findViewById(R.id.imv_btn_open));
        // After dismissal getDialog may be null, so a null dialog and a hidden one both count as
        // closed.
        assertTrue(packet.getDialog() == null || !packet.getDialog().isShowing());
        waitFor(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast())); // the partner app's APK
    }

    @Test
    public void redPacketClosesWithItsCloseButton() throws Exception {
        tap(root.findViewById(R.id.imv_ad_red_package));
        DialogFragment packet = redPacket();
        assertTrue(packet.getDialog().isShowing());
        tap(packet.getDialog().findViewById(R.id.imv_btn_close));
        assertTrue(packet.getDialog() == null || !packet.getDialog().isShowing());
        // Closing the packet must start no activity.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void tappingACardOpensTheMomentDetailWhichLoadsFromTheServer() throws Exception {
        ContentActivity detail = openDetail(1);
        assertEquals("阿乐", ((TextView) detail.findViewById(R.id.txv_circle_dynamic_list_nickname)).getText().toString());
        tap(detail.findViewById(R.id.imb_toolbar_left)); // back
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailOfALinkMomentShowsItsLinkWhichOpensThePage() throws Exception {
        openTab(root, "搞笑");
        ContentActivity detail = openDetail(5);
        View link = null;
        // Keeps the last view under the frame that is tagged with a LinkInfoRespEntity.
        for (View v : find(detail.findViewById(R.id.frl_circle_dynamic_list), View.class)) {
            link = v.getTag() instanceof LinkInfoRespEntity ? v : link;
        }
        assertNotNull(link);
        assertTrue(hasText(link, "会跳舞的狗"));
        tap(link);
        final Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = shadowOf(detail).getNextStartedActivity()) != null); // after the link's check
        assertEquals(DetailActivity.class.getName(), web[0].getComponent().getClassName());
        assertEquals(DynamicWebFragment.class.getName(), web[0].getStringExtra("FRG_NAME"));
        assertEquals("http://m.quwen.example/moment/5", web[0].getBundleExtra("FRG_BUNDLE").getString("WEB_PAGE_URL"));
    }

    @Test
    public void detailPagesTheCommentsOnPullUp() throws Exception {
        ContentActivity detail = openDetail(2);
        final PullToRefreshLayout ptr = find(detail.getWindow().getDecorView(), PullToRefreshLayout.class).get(0);
        final RecyclerView list = find(ptr, RecyclerView.class).get(0);
        // Five items plus the pull-up hint mean the first comment page is loaded and the server
        // has more.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && hasText(ptr, "上拉加载更多")); // the server has more comments
        // At most four drags: each scrolls toward the end or pulls up, and the loop stops as soon
        // as loading starts or the end label shows.
        for (int i = 0; i < 4 && !hasText(ptr, "正在加载...") && !hasText(ptr, "没有更多了"); i++) { // scroll to the end, then pull it up
            drag(ptr, 500, 100);
        }
        waitFor(() -> hasText(ptr, "没有更多了"));
    }

    @Test
    public void detailFooterLeadsToTheQuwenApp() throws Exception {
        final ContentActivity detail = openDetail(2);
        final RecyclerView list = find(detail.getWindow().getDecorView(), RecyclerView.class).get(0);
        waitFor(() -> list.getAdapter().getItemCount() == 5); // the moment, its first three comments, the footer
        // Position 4 is the footer; it is scrolled into view so its recommended items are laid out
        // and can be tapped.
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();

        tap(detail.findViewById(R.id.rlNews1)); // a recommended news item
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(AppDownLoadActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10, next[0].getIntExtra("from", 0));

        // The footer's own tap opens the download page for the app named on it.
        tap(detail.findViewById(R.id.lin_dynamic_detail_footer));
        AppDownLoadActivity page = Phone.next(detail, AppDownLoadActivity.class);
        assertEquals("趣闻天下", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("立即下载", ((TextView) page.findViewById(R.id.txv_download)).getText().toString());
    }

    /**
     * Matches only TextViews with exactly this text whose isShown is true, so hidden labels, such
     * as idle footer states, are ignored.
     */
    static boolean hasText(View root, String text) {
        for (TextView v : find(root, TextView.class)) {
            if (text.contentEquals(v.getText()) && v.isShown()) {
                return true;
            }
        }
        return false;
    }
}
