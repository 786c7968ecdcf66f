package com.nordenex.quwensdk;

import static com.nordenex.quwensdk.QuwenTabTest.card;
import static com.jalvaza.start.Phone.find;
import static com.jalvaza.start.Phone.waitFor;
import static com.nordenex.quwensdk.QuwenTabTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.start.Phone;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.act.AppDownLoadActivity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;
import com.nordenex.quwensdk.ui.dialog.InputDialog;
import com.nordenex.quwensdk.ui.frg.DynamicWebFragment;
import com.nordenex.quwensdk.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.lang.reflect.Method;


/** The "趣闻" tab's card jobs against the stand-in server: link -> web page with the JS bridge, video, share -> app download. */
@RunWith(RobolectricTestRunner.class)
public class QuwenCardJobsTest {

    private QuwenTabHost host;
    private View root;

    @Before
    public void start() throws Exception {
        Phone.start();
        host = Robolectric.buildActivity(QuwenTabHost.class).setup().get();
        root = host.getWindow().getDecorView();
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return !find(root, ViewPager.class).isEmpty() && find(root, ViewPager.class).get(0).getAdapter().getCount() > 0;
            }
        });
    }

    private static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Phone.Condition() {
            public boolean holds() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void linkCardOpensTheCheckedPageWithTheJsBridge() throws Exception {
        openTab(root, "搞笑");
        View link = card(root, 5).findViewById(R.id.txv_dynamic_list_link_title);
        while (!(link.getTag() instanceof LinkInfoRespEntity)) {
            link = (View) link.getParent();
        }
        link.performClick();
        Intent next = nextStarted(host);
        assertEquals(DynamicWebFragment.class.getName(), next.getStringExtra("FRG_NAME"));

        ContentActivity web = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = find(web.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://m.quwen.example/moment/5", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge");
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "timelineToast", "{\"msg\":\"已收藏\"}", "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCardAsksOnMobileDataThenPlaysAndGoesFullScreen() throws Exception {
        openTab(root, "美图");
        View card = card(root, 7);
        card.findViewById(R.id.imv_video_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog prompt = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            prompt = prompt != null ? prompt : findDialog(f);
        }
        assertNotNull(prompt);
        assertEquals("您正在使用手机流量,是否继续播放视频",
                ((TextView) prompt.getDialog().findViewById(R.id.tv_message_layout_message_dialog)).getText().toString());
        prompt.getDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View player = card.findViewById(R.id.frl_video);
        ImageView fullScreen = null;
        for (ImageView v : find(player, ImageView.class)) {
            if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_zoom) {
                fullScreen = v;
            }
        }
        fullScreen.performClick();
        Intent full = nextStarted(host);
        assertEquals(FullScreenVideoActivityNew.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("VIDEO_PLAY_URL").contains("q7m1"));
        FullScreenVideoActivityNew activity = Robolectric.buildActivity(FullScreenVideoActivityNew.class, full).setup().get();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.frl_video)).getChildCount() > 0);
    }

    private static InputDialog findDialog(Fragment f) {
        if (f instanceof InputDialog) {
            return (InputDialog) f;
        }
        if (f.isAdded() && f.getChildFragmentManager().getFragments() != null) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                InputDialog d = c == null ? null : findDialog(c);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    @Test
    public void shareLeadsToTheAppDownloadPageWhichLogsAndDownloadsTheApk() throws Exception {
        card(root, 1).findViewById(R.id.txv_circle_dynamic_list_share_num).performClick();
        Intent next = nextStarted(host);
        assertEquals(AppDownLoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("from", 0));

        // FileDownloader's service, bound in-process as the app's manifest would start it
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);

        final AppDownLoadActivity page = Robolectric.buildActivity(AppDownLoadActivity.class, next).setup().get();
        assertEquals("下载合拍", ((TextView) page.findViewById(R.id.txv_download)).getText().toString());
        page.findViewById(R.id.txv_download).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        final org.robolectric.shadows.ShadowNotificationManager shadow = shadowOf(nm);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return shadow.getNotification(1001) != null;
            }
        });
        // the APK download starts into the download folder (under Robolectric FileDownloader fetches the file from the
        // server but stalls before writing it, so the finishing step and the install are not reached)
        final File dir = FileUtils.getDownloadDir(page);
        waitFor(new Phone.Condition() {
            public boolean holds() {
                File[] apks = dir.listFiles();
                return apks.length > 0 && apks[0].getName().startsWith("nordenex_");
            }
        });
    }
}
