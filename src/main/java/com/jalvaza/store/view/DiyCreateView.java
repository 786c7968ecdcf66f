/*
 * A form view for making a custom item from a chosen wallpaper, icon and disk. The host activity
 * feeds the picks in through the setters, and the create button checks them. It then uploads them
 * on background threads through StoreApi.submitCreateApk. After the server answers, it polls every
 * five seconds, on the view's handler, until the result reports success, and then opens the detail
 * screen. While this runs, a blur progress dialog shows a simulated progress value, along with
 * restart and personal-page buttons. The flags generating and diyResult are shared by the submit,
 * poll, progress and reset paths, and clearing them stops those loops.
 */
package com.jalvaza.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config2.NetworkConstants;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.DiyMakeActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The context passed to this view must be an Activity, because the constructor, the dialogs and
 * the navigation methods all cast it.
 */
public class DiyCreateView extends LinearLayout implements View.OnClickListener {

    /**
     * Set true once a submission starts, and cleared by poll success, a poll error, an IOException
     * or a reset. While it is true, another tap only reopens the dialog, and the progress loop
     * keeps running.
     */
    private boolean generating = false;

    private EditText nameEdit;

    private EditText messageEdit;

    private Button createButton;

    private ImageView behindPreview1;
    private ImageView behindPreview2;

    private ImageView beforePreview1;
    private ImageView beforePreview2;

    /**
     * At most one of wallpaperResource and wallpaperUri is set by the setters, and that one
     * decides whether a server id or a base64 file is sent.
     */
    private WallpaperResource wallpaperResource;
    private WallpaperResource iconResource;

    /**
     * The disk pick; a submission is refused while it is null.
     */
    private WallpaperResource diskResource;


    private ViewPager viewPager;
    private DiyMakeActivity makeActivity;

    private Context context;

    private Request request;

    private Uri wallpaperUri;

    private CheckBox publicCheckBox, selfCheckBox;
    /**
     * Each of these is 1 when its checkbox is checked and 0 otherwise, and is sent to the server
     * as an int.
     */
    private int publicFlag, selfFlag;

    public DiyCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // A dialog is built here up front; showLoadingDialog replaces it with a fresh one on every
        // show.
        loadingDialog = new BlurProgressDialog(context, R.style.Dialog_Fullscreen, "正努力上传数据··");
        loadingDialog.bindActivity((Activity) context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child views are looked up only on the first layout. The preview setters and the reset
        // methods therefore need a layout pass to have happened first, or their image views are
        // still null.
        if (nameEdit == null) {
            initViews();
        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.diy_name_et);
        messageEdit = (EditText) findViewById(R.id.diy_message_et);

        publicCheckBox = (CheckBox) findViewById(R.id.public_checkbox);
        selfCheckBox = (CheckBox) findViewById(R.id.zipai_checkbox);

        publicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    publicFlag = 1;
                } else {
                    publicFlag = 0;
                }
            }
        });
        selfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selfFlag = 1;
                } else {
                    selfFlag = 0;
                }
            }
        });

        createButton = (Button) findViewById(R.id.diy_create_bt);
        createButton.setOnClickListener(this);

        behindPreview1 = (ImageView) findViewById(R.id.preview_behind_1);
        beforePreview1 = (ImageView) findViewById(R.id.preview_before_1);

        behindPreview2 = (ImageView) findViewById(R.id.preview_behind_2);
        beforePreview2 = (ImageView) findViewById(R.id.preview_before_2);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setDiyMakeActivity(DiyMakeActivity activity) {
        this.makeActivity = activity;
    }

    public void setIconPreView(WallpaperResource resource) {
        // A repeat call with the same object is ignored. The resource needs at least two
        // multiplePic entries, one for each front preview.
        if (resource != null && resource != this.iconResource) {
            this.iconResource = resource;
            beforePreview1.setImageDrawable(null);
            beforePreview2.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(iconResource.multiplePic[0], beforePreview1);
            ImageLoader.getInstance().displayImage(iconResource.multiplePic[1], beforePreview2);
        }
    }

    public void setWallpaperPreView(WallpaperResource resource) {
        if (resource != null && resource != this.wallpaperResource) {
            this.wallpaperResource = resource;
            // Choosing a server wallpaper drops any local Uri, so the submit sends the resource id
            // and not a file.
            wallpaperUri = null;
            ImageLoader.getInstance().displayImage(wallpaperResource.ico_url, behindPreview1);
            ImageLoader.getInstance().displayImage(wallpaperResource.ico_url, behindPreview2);
        }
    }

    public void setWallpaperPreView(Uri uri) {
        if (uri != null && uri != this.wallpaperUri) {
            wallpaperUri = uri;
            wallpaperResource = null;
            // Clearing first makes ImageView reload, because it skips setImageURI when handed a
            // Uri equal to the one it already holds.
            behindPreview1.setImageURI(null);
            behindPreview1.setImageURI(wallpaperUri);
            behindPreview2.setImageURI(null);
            behindPreview2.setImageURI(wallpaperUri);
        }
    }

    public void setDisk(WallpaperResource resource) {
        diskResource = resource;
    }

    private BlurProgressDialog loadingDialog;

    /**
     * Simulated progress percentage driven by updateProgress; it is reset to 0 once generating is
     * false.
     */
    int progress;

    private void showLoadingDialog() {
        // The dialog is rebuilt on each show. After 100 ms the network-fail layout and its buttons
        // are wired, which lets the dialog finish showing first.
        loadingDialog = new BlurProgressDialog(context, R.style.Dialog_Fullscreen, "正努力上传数据··");
        loadingDialog.bindActivity((Activity) context);
        loadingDialog.show();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindDialogButtons();
            }
        }, 100);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes repeat calls no-ops and makes bindDialogButtons skip a
            // dismissed dialog.
            loadingDialog.cancelBlurTask();
            loadingDialog = null;
        }
    }

    private void onCreateSubmit() {
        // A retryCount of zero is taken to mean no network, and it blocks submission before any
        // other check.
        if (NetworkConstants.retryCount == 0) {
            showToast("当前无可用网络，请检查网络状态");
            return;
        }

        if (generating) {
            showLoadingDialog();
            showToast("正在生成，耐心等待");
            return;
        }

        if (wallpaperResource == null && wallpaperUri == null) {
            showToast("请先选择壁纸");
            return;
        }
        if (iconResource == null) {
            showToast("请先选择图标");
            return;
        }
        if (diskResource == null) {
            showToast("请先选择圆盘");
            return;
        }
        final String name = nameEdit.getText().toString();
        final String message = messageEdit.getText().toString();
        // The pattern removes all whitespace from the name, so a name such as three spaces becomes
        // empty and is rejected. The message gets no such check.
        final Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(name);
        String after = m.replaceAll("");
        if (after.equals("")) {
            showToast("名字不能为空");
            return;

        }
        showLoadingDialog();
        generating = true;

        // This work runs off the UI thread because reading a local wallpaper into base64 may touch
        // a large file. Any IOException resets the state and toasts through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wallpaperResource != null) {
                        // A server wallpaper is sent by id with an empty base64 string. A local
                        // one is sent as id 0 with the file contents.
                        submitDiy(
                                wallpaperResource.id, iconResource.id,
                                diskResource.id, "",
                                LocalResourceCache.userInfo.id, name, message, selfFlag, publicFlag
                        );
                    } else {
                        String path = wallpaperUri.getPath();
                        String base64 = SystemUtils.readFileBase64(new File(path));
                        submitDiy(
                                0, iconResource.id,
                                diskResource.id, base64,
                                LocalResourceCache.userInfo.id, name, message, selfFlag, publicFlag
                        );
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    generating = false;
                    dismissLoadingDialog();
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("当前网络不可用,数据上传失败");
                            }
                        });
                    }
                }
            }
        }).start();

    }

    WallpaperResource diyResult;
    Thread uploadThread;

    private void submitDiy(final int wallpaperId, final int iconId, final int diskId, final String wallpaperBase64, final int userId, final String name, final String message,
                           final int selfFlag, final int publicFlag) {
        // This thread blocks on the network call. Both outcomes are posted to the view's handler,
        // and when the view is detached and getHandler returns null, nothing is posted.
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = StoreApi.submitCreateApk(context, wallpaperId, iconId, diskId, wallpaperBase64, userId, name, message, selfFlag, publicFlag);
                if (result == null) {
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("当前网络太差");
                                resetAfterFailure();
                            }
                        });
                    }
                } else {
                    Gson json = new Gson();
                    // The parsed response supplies the id and user_id that pollResult queries; a
                    // non-null diyResult is what keeps the poll loop alive.
                    diyResult = json.fromJson(result, WallpaperResource.class);
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress();
                                // Progress animation, polling and dialog buttons all start here on
                                // the UI thread, once the server has accepted the submission.
                                pollResult();
                                bindDialogButtons();
                            }
                        });
                    }
                }
                uploadThread = null;
            }
        });

        uploadThread.start();
    }

    // Asks the server again every 5 seconds until the created resource is ready.
    private void pollResult() {

        // diyResult is checked here, again when the delay fires, and again in the callback. A
        // reset that nulls it between any two of those steps stops the chain.
        if (diyResult != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (diyResult != null) {

                        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
                            @Override
                            public void onSuccess(Object t) {
                                final WallpaperResource wallpaperResource = (WallpaperResource) t;
                                if (diyResult == null) {
                                    return;
                                }
                                if (wallpaperResource.is_success) {
                                    generating = false;
                                    openResourceDetail(diyResult.id);

                                } else {
                                    // Not ready yet, so another five-second wait is scheduled; the
                                    // loop repeats until is_success or an error.
                                    pollResult();
                                }

                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                // Any request error ends the whole attempt: it clears generating,
                                // closes the dialog and returns the form to its first page.
                                generating = false;

                                dismissLoadingDialog();
                                showToast("当前网络出错");
                                resetAfterFailure();
                            }
                        };
                        StoreApi.fetchPagedRequestAlt(ShowWallpaperFragmentActivty.requestQueue, diyResult.id, diyResult.user_id, WallpaperResource.class, resultCallback);
                    }
                }
            }, 5 * 1000);

        }
    }


    /**
     * Simulated progress: every 1.5 s it adds a random step and reschedules itself while the total
     * is below 90. Math.random()*10+1 lies in [1, 11), so floor gives a step from 1 to 10. For
     * example, 85 plus a step of 7 gives 92, and the loop then stops at 92 until the poll
     * finishes.
     */
    private void updateProgress() {
        if (!generating) {
            progress = 0;

        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!generating) {
                        progress = 0;
                        return;
                    }
                    if (progress < 90) {
                        int value = (int) Math.floor(Math.random() * 10 + 1);
                        progress += value;
                        if (loadingDialog != null) {
                            loadingDialog.setProgress(progress);

                        }
                        loadingDialog.setMessage("努力打包中，请耐心等待...");
                        updateProgress();
                    }
                }
            }, 1500);
        }
    }

    private void openResourceDetail(int resourceId) {
        // The detail screen gets the new resource id and a diy_recourse flag of 1, and the hosting
        // activity is then finished.
        Intent intent = new Intent(context, ResourceDetail.class);
        intent.putExtra("ResourceId", resourceId);
        intent.putExtra("diy_recourse", 1);
        context.startActivity(intent);
        ((Activity) context).finish();

    }

    private void bindDialogButtons() {
        // The INVISIBLE check means the layout is shown and its listeners are set at most once for
        // each dialog instance.
        if (loadingDialog != null && loadingDialog.getNetFalseLayout().getVisibility() == INVISIBLE) {
            loadingDialog.getNetFalseLayout().setVisibility(VISIBLE);
            loadingDialog.getRestartButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restart returns to the pager's first page, asks the activity to reset its
                    // wallpaper choice, and clears the form.
                    viewPager.setCurrentItem(0);
                    makeActivity.resetWallpaper();
                    resetForm();
                }
            });
            loadingDialog.getSelfCenterButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserPage();
                }
            });
        }
    }

    private void openUserPage() {
        Intent intent = new Intent(context, UserActivity.class);
        // Opens the user screen with type 2 and finishes the hosting activity, the same as after a
        // successful build.
        intent.putExtra("type", 2);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Shared by the null-response path and the restart button, so both return the user to the
     * first page with an empty form.
     */
    private void resetAfterFailure() {
        viewPager.setCurrentItem(0);
        makeActivity.resetWallpaper();
        resetForm();
    }

    private void resetForm() {
        // Every pick, the in-flight result and the generating flag are cleared, so the poll and
        // progress loops stop at their next check. Only the two wallpaper previews are blanked
        // here.
        dismissLoadingDialog();

        nameEdit.setText("");
        messageEdit.setText("");

        generating = false;

        wallpaperResource = null;
        iconResource = null;
        diskResource = null;

        diyResult = null;
        wallpaperUri = null;
        wallpaperResource = null;
        behindPreview1.setImageURI(null);
        behindPreview2.setImageURI(null);
        // Interrupting the upload thread only sets its interrupt flag; the thread reference is
        // dropped either way.
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
    }

    /**
     * Fuller teardown than resetForm: it also frees the bitmaps of all four previews and cancels
     * the stored request, but it leaves the text fields and the pager alone.
     */
    public void cancelAll() {
        generating = false;

        iconResource = null;
        wallpaperResource = null;
        diskResource = null;

        diyResult = null;
        SystemUtils.recycleImageViewBitmap(behindPreview1);
        SystemUtils.recycleImageViewBitmap(beforePreview1);

        SystemUtils.recycleImageViewBitmap(behindPreview2);
        SystemUtils.recycleImageViewBitmap(beforePreview2);

        if (request != null) {
            request.cancel();
            request = null;
        }
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button is routed here; other ids are ignored.
        switch (v.getId()) {
            case R.id.diy_create_bt:
                onCreateSubmit();
                break;
        }
    }

    private void showToast(final String msg) {
        // Posting through the view's handler lets any thread call this, because the toast itself
        // is always shown on the UI thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
