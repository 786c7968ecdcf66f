/*
 * Robolectric tests for the cards in the "趣闻" tab: each test starts the simulated phone, opens
 * that screen with the shared helpers in `QuwenTabTest`, and keeps its decor view as the root for
 * finding tabs and cards. The tests tap parts of a card and follow the activity that is started,
 * via `Phone.next`. A link card leads to a web page with the JS bridge, a video card to the
 * mobile-data prompt and full screen, the detail prompt must survive a recreate, and share leads
 * to an app download whose APK reaches the installer through FileDownloader. The last test
 * round-trips the download answer through a Parcel.
 */
package com.nordenex.quwensdk;

import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.waitFor;
import static com.nordenex.quwensdk.QuwenTabTest.card;
import static com.nordenex.quwensdk.QuwenTabTest.openQuwen;
import static com.nordenex.quwensdk.QuwenTabTest.openTab;
import static com.jalvaza.start.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.nordenex.base.network.JsonHelper2;
import com.nordenex.quwensdk.entity.json.resp.AppDownLoadRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.act.AppDownLoadActivity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;
import com.nordenex.quwensdk.ui.frg.DynamicWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;


/** The "趣闻" tab's card jobs against the stand-in server: link -> web page with the JS bridge, video, share -> app download. */
@RunWith(RobolectricTestRunner.class)
public class QuwenCardJobsTest {

    private ShowWallpaperFragmentActivty main;
    private View root;

    @Before
    public void start() throws Exception {
        Phone.start();
        main = openQuwen();
        // The decor view covers the whole window, so `openTab` and `card` can search every view on
        // the screen.
        root = main.getWindow().getDecorView();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** FileDownloader's service, bound in-process (the manifest runs it in a process of its own). */
    static void bindDownloader() {
        // Builds FileDownloader's service inside the test process, takes the binder from its
        // `onBind`, and registers that binder with the application shadow for the service's
        // component name. A later bind to that service then gets this binder, so it must be called
        // before the download is tapped.
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    @Test
    public void linkCardOpensTheCheckedPageWithTheJsBridge() throws Exception {
        openTab(root, "搞笑");
        View link = card(root, 5).findViewById(R.id.txv_dynamic_list_link_title);
        // Walks up the parents until it finds the view whose tag holds the link's data, which is
        // the view that takes the tap; the loop expects such an ancestor to exist.
        while (!(link.getTag() instanceof LinkInfoRespEntity)) {
            link = (View) link.getParent();
        }
        tap(link);
        // The activity starts only after the link's check finishes, so the test waits instead of
        // reading it at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null); // after the link's check
        assertEquals(DynamicWebFragment.class.getName(), shadowOf(main).peekNextStartedActivity().getStringExtra("FRG_NAME"));

        ContentActivity web = Phone.next(main, ContentActivity.class);
        // Idles the main looper so the fragment loads its URL and registers the bridge before the
        // WebView is searched.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = find(web.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://m.quwen.example/moment/5", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge");
        // Finds `callHandler` by reflection on the bridge's runtime class; `setAccessible` lets
        // the call go through even if that class is not public.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        // The arguments are the handler name, a JSON payload and a callback id; the handler must
        // show the payload's `msg` as a toast.
        call.invoke(bridge, "timelineToast", "{\"msg\":\"已收藏\"}", "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCardAsksOnMobileDataThenPlaysAndGoesFullScreen() throws Exception {
        openTab(root, "美图");
        View card = card(root, 7);
        tap(card.findViewById(R.id.imv_video_play));
        // On mobile data, tapping play shows a confirm dialog instead of starting playback, so the
        // latest dialog is that prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您正在使用手机流量,是否继续播放视频",
                ((TextView) prompt.findViewById(R.id.tv_message_layout_message_dialog)).getText().toString());
        tap(prompt.findViewById(R.id.btnOk));
        // Lets the player start and build its controls before they are searched.
        Phone.run(300);

        View player = card.findViewById(R.id.frl_video);
        ImageView fullScreen = null;
        // The full-screen button is recognised by its drawable resource, `ic_menu_zoom`; the loop
        // keeps the last match and leaves null if none is found.
        for (ImageView v : find(player, ImageView.class)) {
            if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_zoom) {
                fullScreen = v;
            }
        }
        QuwenTabTest.drag(card, 400, 250); // the playing video scrolled up, clear of the main screen's gift badge
        tap(fullScreen);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent full = shadowOf(main).peekNextStartedActivity();
        // The full-screen intent must carry the card video's URL.
        assertTrue(full.getStringExtra("VIDEO_PLAY_URL").contains("q7m1"));
        FullScreenVideoActivityNew activity = Phone.next(main, FullScreenVideoActivityNew.class);
        // The full-screen activity must have attached a player view to `frl_video`.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.frl_video)).getChildCount() > 0);
    }

    @Test
    public void theDetailsMobileDataPromptComesBackWithItsMessageWhenTheScreenIsRecreated() throws Exception {
        openTab(root, "美图");
        tap(card(root, 7).findViewById(R.id.txv_circle_dynamic_list_content));
        final ContentActivity detail = Phone.next(main, ContentActivity.class);
        // Waits until the play button exists and has been laid out with a width, so that the tap
        // hits it.
        waitFor(() -> detail.findViewById(R.id.imv_video_play) != null && detail.findViewById(R.id.imv_video_play).getWidth() > 0);
        tap(detail.findViewById(R.id.imv_video_play));
        Dialog prompt = ShadowDialog.getLatestDialog();
        detail.recreate(); // as on rotation
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // Recreation must build a new dialog object that still has its message, not an empty copy
        // of the old prompt.
        assertNotSame(prompt, again);
        assertEquals("您正在使用手机流量,是否继续播放视频",
                ((TextView) again.findViewById(R.id.tv_message_layout_message_dialog)).getText().toString());
    }

    @Test
    public void shareLeadsToTheAppDownloadPageWhoseApkReachesTheInstaller() throws Exception {
        tap(card(root, 1).findViewById(R.id.txv_circle_dynamic_list_share_num));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The download page is started with a `from` extra of 9; a missing extra would read as 0
        // and fail the test.
        assertEquals(9, shadowOf(main).peekNextStartedActivity().getIntExtra("from", 0));
        AppDownLoadActivity page = Phone.next(main, AppDownLoadActivity.class);
        assertEquals("阿乐", ((TextView) page.findViewById(R.id.tv_name)).getText().toString()); // the moment's writer

        bindDownloader();
        TextView download = page.findViewById(R.id.txv_download);
        assertEquals("下载合拍", download.getText().toString());
        tap(download);
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            // Each `getNextStartedActivity` call removes one started intent, so the condition
            // skips intents that are not VIEW and keeps the first VIEW intent it finds.
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.getName().startsWith("nordenex_"));
        // Parsing the file as an archive proves that the download is a real package and not just a
        // file with the right name.
        PackageInfo info = main.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertNotNull(info);
        assertEquals("com.nordenex.hepaiandroid", info.packageName);
    }

    @Test
    public void theAppDownloadAnswerKeepsItsUserAndApkFlagThroughAParcel() {
        AppDownLoadRespEntity answer = JsonHelper2.fromJson("{\"user\":{\"user_nickname\":\"阿乐\"},\"is_apk\":1,"
                + "\"open_method\":1,\"uri\":\"http://api.themehub.example/files/apk/hepai.apk\"}", AppDownLoadRespEntity.class);
        Parcel parcel = Parcel.obtain();
        answer.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start so that `createFromParcel` reads what was just written.
        parcel.setDataPosition(0);
        AppDownLoadRespEntity back = AppDownLoadRespEntity.CREATOR.createFromParcel(parcel);
        // The JSON's `is_apk` of 1 must come back as true, and the nested user's nickname must
        // survive the round trip.
        assertTrue(back.isApk());
        assertEquals("阿乐", back.getUser().getUser_nickname());
    }
}
