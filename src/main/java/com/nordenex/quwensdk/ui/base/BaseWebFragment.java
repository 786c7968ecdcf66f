/*
 * Hosts a bridge-enabled web view inside a pull-to-refresh layout and ties the web view's life to
 * the fragment's. onCreate reads the URL, title and force-refresh flag from the arguments.
 * onContentViewCreated finds the views, configures the web view, installs the page client,
 * progress client and download listener, lets the subclass register its JS handlers, and then
 * loads the URL. Page outcomes come back through BaseWebViewClient, which shares the mIsLoadError
 * flag with the retry button: errors set it, the retry clears it, and a finished page changes the
 * fragment status only while it is false. Downloads the page starts are saved to a timestamped
 * .apk file and tracked in one notification.
 */
package com.nordenex.quwensdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.github.quwen.jsbridge.BridgeCallback;
import com.github.quwen.jsbridge.BridgeWebView;
import com.github.quwen.jsbridge.BridgeWebViewClient;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.widgets.DisableRefreshWebView;
import com.nordenex.quwensdk.utils.ApkInstaller;
import com.nordenex.quwensdk.utils.DateFormatter;
import com.nordenex.quwensdk.utils.Downloader;
import com.nordenex.quwensdk.utils.FileUtils;

import java.io.File;
import java.util.Date;

public abstract class BaseWebFragment extends BaseFragment {

    private final static String TAG = BaseWebFragment.class.getSimpleName();
    /**
     * Protected so subclasses can reach the layout; it only gets a refresh listener when
     * isEnableRefresh() returns true.
     */
    protected PullToRefreshLayout mPrtRefresh;
    private ProgressBar mProgressBarWeb;
    /**
     * Stays empty unless the arguments supply a title; while empty, onPageFinished shows the
     * loaded page's own title instead.
     */
    private String mTitle = "";
    protected String mUrl;
    /**
     * Defaults to true and is overwritten from the arguments, which also fall back to true when
     * the key is absent.
     */
    private boolean mIsForceRefresh = true;
    /**
     * Set to null in destoryWebView, so the resume, pause and load helpers all become no-ops after
     * destruction.
     */
    private BridgeWebView mWebView;

    /**
     * Set by main-frame load errors or by a page whose title matches the page_not_found string;
     * only the retry button clears it, so until then finished pages leave the title and status
     * untouched.
     */
    private boolean mIsLoadError = false;

    /**
     * Both fields are replaced on each download, and the download callbacks read them through the
     * fields, not through copies captured at start.
     */
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before any view exists, so mUrl and mTitle are ready when
        // onContentViewCreated runs.
        obtainParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the base class tears down the rest of the fragment.
        destoryWebView();
        super.onDestroy();
    }

    @Override
    protected View onCreateEmptyView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        View emptyView = super.onCreateEmptyView(inflater, contentView, savedInstanceState);
        TextView txvEmpty = (TextView) emptyView.findViewById(R.id.txv_empty);
        // The base empty view may lack this text view; then it is returned unchanged.
        if (Helper.isNotNull(txvEmpty)) {
            txvEmpty.setText("哎呀,您访问的网页出错了");
        }
        return emptyView;
    }

    @Override
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        View invalidNetworkView = super.onCreateInvalidNetworkView(inflater, contentView, savedInstanceState);
        invalidNetworkView.findViewById(R.id.btn_invalid_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the next finished page can reach the status change in
                // onPageFinished again.
                mIsLoadError = false;
                // 切换到加载中状态
                setStatus(10001);
                // onPageFinished ignores about:blank, so this load blanks the old page without
                // touching state before refresh reloads mUrl.
                mWebView.loadUrl("about:blank");
                refresh();
            }
        });
        return invalidNetworkView;
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_webview, contentView, false);
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        mToolbarAction.setTitle(mTitle);
        mToolbarAction.setToolbarLeftImbVisibily(View.VISIBLE);
        initViews(contentView);
        // Must follow initViews, because loadUrl needs mWebView to be non-null.
        initDatas();
        // Subclasses opt in to the initial status switch; the default returns false.
        if (isDefaultLoading()) {
            setStatus(10001);
        }

    }

    /**
     * Null before onContentViewCreated and again after onDestroy.
     */
    protected BridgeWebView getWebView() {
        return mWebView;
    }

    private void obtainParams() {
        Bundle bundle = getArguments();
        // Without arguments, mUrl stays null and loadUrl later does nothing.
        if (Helper.isNull(bundle) == false) {
            mUrl = bundle.getString("WEB_PAGE_URL");
            mTitle = bundle.getString("WEB_PAGE_TITLE");
            mIsForceRefresh = bundle.getBoolean("WEB_IS_FORCE_REFRESH", true);
        }
    }

    private void initViews(View rootView) {
        mProgressBarWeb = (ProgressBar) findView(rootView, R.id.progress_bar_web);
        mPrtRefresh = (PullToRefreshLayout) findView(rootView, R.id.ptr_layout_web_base);
        mWebView = (BridgeWebView) findView(rootView, R.id.web_base);

        // initRefreshView runs second because it inspects the web view's runtime type.
        initWebView();
        initRefreshView();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false); // 隐藏原生的缩放控件
        settings.setJavaScriptEnabled(true);    // 支持Js脚本.
        settings.setPluginState(WebSettings.PluginState.ON);    // 支持插件.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);  // 设置可以使用file协议访问本地文件
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportMultipleWindows(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String userAgent = settings.getUserAgentString();
        // Appends a space, a fixed token and the app's version name to the platform's default user
        // agent.
        userAgent += " Kestrel/" + ActivityHelper.getCurrentVersionName();
        settings.setUserAgentString(userAgent);

        BaseWebViewClient baseWebViewClient = obtainWebViewClient();
        // Subclasses may return null to accept the default client bound to this fragment's web
        // view.
        if (Helper.isNull(baseWebViewClient)) {
            baseWebViewClient = new BaseWebViewClient(mWebView);
        }
        mWebView.setWebViewClient(baseWebViewClient);  // 禁止使用webview内置的浏览器
        mWebView.setWebChromeClient(new NewWebChromeClient());
        mWebView.setDownloadListener(new WebVeiwDownloadListner());

        // Returning true consumes the long press, so the web view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Runs last so the subclass registers handlers on a fully configured web view.
        setupWebViewJsEvent(mWebView);
    }

    private void initRefreshView() {
        // The custom web view's pull-down gesture follows the same isEnableRefresh() result that
        // decides whether a listener is set.
        if (mWebView instanceof DisableRefreshWebView) {
            ((DisableRefreshWebView) mWebView).setEnablePullDown(isEnableRefresh());
        }
        if (isEnableRefresh()) {
            mPrtRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    refresh();
                }

                // Load-more does nothing here; only pull-down triggers a reload.
                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                }
            });
        }

    }

    private void resumeWebView() {
        if (Helper.isNull(mWebView) == false) {
            mWebView.onResume();
            try {
                // Reflection looks up the public no-argument onResume on the runtime class; any
                // lookup or invocation failure is printed and swallowed so the fragment still
                // resumes.
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pauseWebView() {
        if (Helper.isNull(mWebView) == false) {
            try {
                // Pausing goes only through the reflective call; failures are printed and ignored.
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void destoryWebView() {
        if (Helper.isNull(mWebView) == false) {
            // Destroy is called once, then the field is cleared so later lifecycle calls skip the
            // view.
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Overridable hooks follow; each default here gives the base behaviour.
     */
    protected boolean isEnableRefresh() {
        return true;
    }

    protected abstract BaseWebViewClient obtainWebViewClient();

    protected boolean isDefaultLoading() {
        return false;
    }

    protected boolean isForceRefresh() {
        return mIsForceRefresh;
    }

    /**
     * Returning true hands link handling to the bridge client; false makes BaseWebViewClient load
     * http(s) links itself.
     */
    protected boolean isUrl() {
        return false;
    }

    protected void initDatas() {
        loadUrl(mUrl);
    }

    protected void loadUrl(String url) {
        // Null or empty URLs and a destroyed web view are both ignored silently.
        if (TextUtils.isEmpty(url) == false && Helper.isNull(mWebView) == false) {
            if (mIsForceRefresh) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(url);
            }
        }
    }

    public void refresh() {
        // Always reloads the original mUrl, not whatever page the user navigated to.
        loadUrl(mUrl);
    }

    private boolean isHttp(String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return true;
        } else {
            return false;
        }
    }

    protected abstract void setupWebViewJsEvent(BridgeWebView webView);

    protected abstract void onJsHandlerBack(int id, String data, BridgeCallback function);

    private class WebVeiwDownloadListner implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // An empty URL from the page starts nothing and shows no toast.
            if (TextUtils.isEmpty(url) == false) {
                ActivityHelper.showToast("下载中");
                // getActivity() is null once the fragment is detached; downloadApkNew then does
                // nothing.
                downloadApkNew(getActivity(), url);
            }
        }
    }

    private void downloadApkNew(final Context context, String url) {
        if (Helper.isNull(context) == false) {
            mNotificationManager = NotificationManagerCompat.from(context);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Kestrel")
                    .setContentText("连接中")
                    .setProgress(100, 0, false);
            updateNotification();
            // The timestamp gives fourteen digits to the second, so two downloads in the same
            // second share one file name.
            String fileName = "kestrel_" + DateFormatter.formatDate(new Date(), "yyyyMMddHHmmss") + ".apk";
            final File file = new File(FileUtils.getDownloadDir(context), fileName);
            Downloader.getInstance().download(file, url, new Downloader.DownloadCallback() {
                @Override
                public void onCompleted() {
                    // The APK is installed only if the file exists and ApkInstaller accepts it as
                    // an APK.
                    if (Helper.isNull(file) == false) {
                        if (file.exists()) {
                            final Uri uri = Uri.fromFile(file);
                            if (ApkInstaller.isApkFile(context, file)) {
                                ApkInstaller.installApk(context, uri);
                            }
                        }

                        // The finished state is posted and then notification 1001 is cancelled
                        // right away, removing it from the shade.
                        if (Helper.isNotNull(mBuilder)) {
                            mBuilder.setContentText("完成");
                            mBuilder.setProgress(100, 100, false);
                            updateNotification();
                            mNotificationManager.cancel(1001);
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {

                }

                @Override
                public void onProgress(int progress) {
                    if (Helper.isNotNull(mBuilder)) {
                        mBuilder.setContentText("下载中");
                        // The progress value is set against a maximum of 100, so it is treated as
                        // a percentage.
                        mBuilder.setProgress(100, progress, false);
                        updateNotification();
                    }
                }
            });
        }
    }

    /**
     * Every download shares notification id 1001; before the first download the manager is null
     * and this does nothing.
     */
    private void updateNotification() {
        if (Helper.isNotNull(mNotificationManager)) {
            mNotificationManager.notify(1001, mBuilder.build());
        }
    }

    private class NewWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; any other value, say 30, re-shows the bar if hidden and sets
            // it to 30.
            if (newProgress == 100) {
                mProgressBarWeb.setVisibility(View.GONE);
            } else {
                if (mProgressBarWeb.getVisibility() == View.GONE) {
                    mProgressBarWeb.setVisibility(View.VISIBLE);
                }
                mProgressBarWeb.setProgress(newProgress);
            }
        }
    }

    public class BaseWebViewClient extends BridgeWebViewClient {

        /**
         * Reads mWebView when constructed, so it only binds correctly after initViews has assigned
         * the field.
         */
        public BaseWebViewClient() {
            super(mWebView);
        }

        public BaseWebViewClient(BridgeWebView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stays true when isUrl() is false, so the web view never navigates by itself: http(s)
            // links are reloaded in this view and any other scheme is consumed without loading.
            boolean shouldOverrideUrlLoading = true;
            if (isUrl()) {
                shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            } else {
                if (isHttp(url)) {
                    view.loadUrl(url);
                }
            }

            return shouldOverrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page can finish after the fragment is detached, when getActivity() returns null.
            final Activity activity = getActivity();
            if (Helper.isNull(activity) == false) {
                // Skips the blank page loaded by the retry button so it cannot change refresh or
                // error state.
                if (!"about:blank".equals(url)) {
                    if (isEnableRefresh()) {
                        // The layout state is only set when refresh is enabled, matching the
                        // listener registration.
                        mPrtRefresh.setState(5);
                    }
                    String viewTitle = view.getTitle();
                    // Sticky OR: an earlier main-frame error keeps the flag set even if this
                    // page's title looks normal.
                    mIsLoadError = (mIsLoadError || getString(R.string.page_not_found).equals(viewTitle));
                    if (mIsLoadError == false) {
                        if (TextUtils.isEmpty(mTitle)) {
                            mToolbarAction.setTitle(view.getTitle());
                        }
                        // The status change waits 2000 ms, and the activity is checked again
                        // because it may finish during the delay.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Helper.isNull(activity) == false && activity.isFinishing() == false) {
                                    // BaseWebFragment.super calls BaseFragment's setStatus
                                    // directly, bypassing any subclass override.
                                    BaseWebFragment.super.setStatus(10006);
                                }
                            }
                        }, 2000);
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures mark the page as failed; a broken image or script is
            // ignored.
            if (request.isForMainFrame()) {
                mIsLoadError = true;
                view.stopLoading();
            }
        }
    }
}
