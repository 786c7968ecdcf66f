/*
 * Shows a prompt that asks the user to download or open a companion app, decorated with the user
 * passed in the intent when one is present. onCreate reads the extras, then initView builds the
 * layout, picks from type which package to check, and labels the button by whether that package is
 * installed. initData then sets the tip text for that source type and reports a show event. The
 * button launches the installed app, forwards uri to it, or reports and opens the download page,
 * and then finishes the screen in every branch.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.android.utils.Helper;
import com.nordenex.base.util.DebugLog;
import com.nordenex.quwensdk.AppDownloadHelper;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.beans.UserInfo;
import com.nordenex.quwensdk.ui.base.BaseActivity;
import com.nordenex.quwensdk.ui.widgets.SexAgeView;
import com.nordenex.quwensdk.utils.ImageLoader;

public class AppDownLoadActivity extends BaseActivity {


    /**
     * Event codes for reportAlog: ALOG_SHOW once the screen's data is set up, ALOG_INSTALL_OPEN
     * when the button falls through to the download page.
     */
    private static final int ALOG_SHOW = 1200;
    private static final int ALOG_INSTALL_OPEN = 1201;
    private UserInfo mUserInfo;
    private SexAgeView mIvSexAge;
    private ImageView mImvIcon;
    private TextView mTvName;
    /**
     * A missing extra makes getStringExtra return null, and TextUtils.isEmpty treats that like "",
     * so the forwarding branch is skipped either way.
     */
    private String uri = "";
    private int openMethod = 0;
    private boolean isApk;
    private TextView tvAppName;
    private TextView tvTips;
    /**
     * Read from "from" with default 6. Values 5 and 10 select the hasQuwen package and texts, and
     * 3, 7, 8 and 9 select other tips. Any other value keeps the layout's own tip text.
     */
    int type;
    /**
     * Assigned in initView and read by initData and the button listener, so it must be set before
     * either runs.
     */
    String checkPkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getStringExtra("extra_uri");
        openMethod = getIntent().getIntExtra("open_method", 0);
        isApk = getIntent().getBooleanExtra("is_apk", false);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        // type must be read before initView, because hasQuwen is derived from it there.
        this.type = getIntent().getIntExtra("from", 6);

        // The order matters: initView assigns tvTips and checkPkg, and initData dereferences both.
        initView();
        initData();
    }


    private void initData() {
        String msg = null;
        // Only these types change the tip. Types 5 and 10 share one two-line text, split by
        // "\r\n".
        if (type == 3) {
            msg = "\u60F3\u8BA4\u8BC6 Ta\uFF1F\u5FEB\u6765\u5408\u62CD\u5427~";
        } else if (type == 7) {
            msg = "\u4E3A Ta \u70B9\u8D5E\uFF1F\u5FEB\u6765\u5408\u62CD\u5427~";
        } else if (type == 8) {
            msg = "\u4E3A Ta \u8BC4\u8BBA\uFF1F\u5FEB\u6765\u5408\u62CD\u5427~";
        } else if (type == 9) {
            msg = "\u5206\u4EAB\u66F4\u591A\u4F18\u8D28\u5185\u5BB9\uFF1F\u5FEB\u6765\u5408\u62CD\u5427~";
        } else if (type == 5 || type == 10) {
            msg = "\u53D1\u73B0\u8EAB\u8FB9\u65B0\u5947\u3001\u6709\u8DA3\u7684\u4E8B\u7269\r\n\u4E0E\u65B0\u670B\u65E7\u53CB\u4E00\u540C\u5206\u4EAB";
        }
        if (msg != null) {
            tvTips.setText(msg);
        }
        // The last argument records whether checkPkg is installed at the moment the screen is
        // shown.
        AppDownloadHelper.getInstance().reportAlog(this, ALOG_SHOW, type, hasPackage(this, checkPkg));

    }

    @Override
    protected int setContainerViewId() {
        return 0;
    }

    private void initView() {
        setContentView(R.layout.fragment_app_down_load);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvSexAge = (SexAgeView) findViewById(R.id.iv_sex_age);
        mImvIcon = (ImageView) findViewById(R.id.imv_icon);
        // The empty listener makes content clickable, so taps on it are consumed instead of
        // reaching a parent's listener, such as the one on lin_root that closes the screen.
        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        boolean hasQuwen = type == 5 || type == 10;
        // Without user info, the name and age views are hidden and an app icon stands in for the
        // avatar. The non-hasQuwen icon is set as a background rather than as the image.
        if (Helper.isNotNull(mUserInfo)) {
            mTvName.setText(mUserInfo.getUser_nickname());
            mIvSexAge.setAge(mUserInfo.getAge());
            mIvSexAge.setSex(mUserInfo.getSex());
            ImageLoader.loadImage(this, mUserInfo.getUser_pic(), mImvIcon);

        } else {
            mTvName.setVisibility(View.GONE);
            mIvSexAge.setVisibility(View.GONE);
            if (hasQuwen) {
                mImvIcon.setImageResource(R.mipmap.ic_quwen);

            } else {
                mImvIcon.setBackgroundResource(R.mipmap.ic_nordenex);

            }
        }
        findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txvDownload = (TextView) findViewById(R.id.txv_download);
        // For example, type 10 gives hasQuwen true, so the first package and the first pair of
        // button labels are used. Type 3 gives the second package and the second pair.
        checkPkg = hasQuwen ? "com.nordenex.quwen" : "com.nordenex.hepaiandroid";
        String msg = hasQuwen ? "\u7ACB\u5373\u4E0B\u8F7D" : "\u4E0B\u8F7D\u5408\u62CD";
        String msgOpen = hasQuwen ? "\u7ACB\u5373\u6253\u5F00" : "\u6253\u5F00\u5408\u62CD";
        // mTvName is reused for a fixed title and shown again even if it was hidden in the else
        // branch above.
        if (hasQuwen) {
            mTvName.setText("\u8DA3\u95FB\u5929\u4E0B");
            mTvName.setTextColor(getResources().getColor(R.color.color_989898));
            mTvName.setVisibility(View.VISIBLE);
            tvAppName.setVisibility(View.GONE);
        }
        // The label is chosen once at creation and is not refreshed if the package is installed
        // while the screen is open.
        if (!hasPackage(this, checkPkg)) {
            txvDownload.setText(msg);
        } else {
            txvDownload.setText(msgOpen);
        }
        txvDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // First branch: the hasQuwen package is installed, so it is started through its
                // launch intent. Any exception from starting it is logged, and the screen still
                // finishes.
                if (checkPkg.equals("com.nordenex.quwen") && hasPackage(AppDownLoadActivity.this, checkPkg)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(checkPkg);
                    DebugLog.log("download app url --- > " + intent);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        DebugLog.log("download app url --- > " + e + " " + checkPkg);
                        e.printStackTrace();
                    }
                } else {
                    // Second branch: uri is non-empty and checkPkg is installed, so uri is sent as
                    // ACTION_VIEW in a new task.
                    if (!TextUtils.isEmpty(uri) && hasPackage(AppDownLoadActivity.this, checkPkg)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Custom-scheme URIs are pinned to the named SchemaActivity. A
                            // user-detail URI gets this user's id, for example "...detail?id=42"
                            // with user id 7 becomes "...detail?id=7".
                            if (uri.startsWith("nordenex://")) {
                                if (uri.startsWith("nordenex://user/detail?id=")) {
                                    uri = "nordenex://user/detail?id=" + mUserInfo.getUser_id();
                                }
                                intent.addCategory("android.intent.category.VIEW");
                                intent.setClassName("com.nordenex.hepaiandroid", "com.nordenex.hepaiandroidnew.ui.act.SchemaActivity");
                            }
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Fallback, reached when no uri is given or the package is missing: report
                        // the event, then open the download page with "from" read again using
                        // default 0.
                        AppDownloadHelper.getInstance().reportAlog(AppDownLoadActivity.this, ALOG_INSTALL_OPEN, type, hasPackage(AppDownLoadActivity.this, checkPkg));
                        AppDownloadHelper.getInstance().openDownloadPage(AppDownLoadActivity.this, getIntent().getIntExtra("from", 0));
                    }

                }

                // Runs after every branch, including failed launches, so the prompt never stays
                // open after a tap.
                finish();
            }
        });
        // Looked up through BaseActivity's findView. initData runs later and relies on this
        // assignment.
        tvTips = (TextView) findView(R.id.tv_tips_download);
        findViewById(R.id.lin_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * 是否存在
     */
    public boolean hasPackage(Context context, String packageName) {
        // Returns true only when PackageManager finds the package. A null or empty name skips the
        // query and returns false, and NameNotFoundException also yields false.
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
        }
        return packageInfo != null;
    }


}
