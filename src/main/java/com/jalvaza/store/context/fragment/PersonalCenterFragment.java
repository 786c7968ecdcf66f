/*
 * Shows the signed-in user's profile screen: a zoomable header with avatar, background, name, sex
 * and signature, and below it a paged list of the user's own themes. Pages are fetched through
 * UserInfoApi, and the network callbacks post them to a Handler that updates the list on the main
 * thread. The page counter, the `loading` flag and `pendingCallback` tie refresh, load-more and
 * result handling together. Profile images go through a chain of activity results: the source
 * picker, then the system crop, then a save to a local file and a base64 upload. Clicks from the
 * header and from the adapter's rows all land in one onClick.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.adapter.DiyThemeAdapter2;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.context.SunAchievementActivity;
import com.jalvaza.store.context.UserMessageListActivity;
import com.jalvaza.store.download.BitmapLoader;
import com.jalvaza.store.model.DiyResourceList;
import com.jalvaza.store.model.DiyThemeResource;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.thread.TaskExecutor;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.ModifyUserNameDialog;
import com.jalvaza.store.view.PullToZoomListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own header views and, because it is passed to
 * DiyThemeAdapter2, for each list row's buttons too.
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private PullToZoomListView pullListView;
    private ListView listView;

    private ImageView backButton;


    private ImageView messageButton;
    private TextView redPointView;

    private ImageView userIconView;
    private ImageView backgroundView;

    private ImageView sexView;
    private TextView nameView;
    private TextView signatureView;

    private View emptyView;
    private View loadingView;
    private View loadFailView;
    private View listLoadingView;


    private ProgressBar loadingProgress;

    /**
     * The crop activity writes its output here; handleCropResult later reads it back through
     * cropUri.
     */
    private String cropFilePath = StorageConfig.userDir + "image_crop.jpg";
    private Uri cropUri;
    /**
     * Selects which image the picker and crop flow edits: 0 is the avatar, 1 is the background. It
     * is set in onClick before the source dialog opens and is read again when results come back.
     */
    private int cropTarget = 0;

    private View quickMakeView;

    private View nameLayout;

    /**
     * The total item count reported by the server on the last successful page. Load-more stops
     * once `resources.size()` reaches it.
     */
    private int total;
    /**
     * The number of the last page requested. loadPage increments it before sending, so the first
     * request asks for page 1.
     */
    private int page = 0;
    /**
     * Guards against overlapping requests. It is set before every loadPage and cleared only in the
     * Handler once a result or an error arrives.
     */
    private boolean loading = false;
    /**
     * Set in onDestroy so that late network results are dropped before they touch views or the
     * list, which has been nulled by then.
     */
    private boolean destroyed = false;
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * Holds the refresh callback until the success message is handled, so the old list is cleared
     * just before the new page is appended.
     */
    private Callback pendingCallback;
    private DiyThemeAdapter2 adapter;

    private Button achievementButton;

    /**
     * Runs network results on the main thread. arg1 == 1 carries a DiyResourceList in obj, and
     * arg1 == 2 marks a failed request.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                switch (msg.arg1) {
                    case 1:
                        // The pending callback has to run before addAll. For a refresh it clears
                        // the old items; running it after the append would wipe the page that just
                        // arrived.
                        if (pendingCallback != null) {
                            pendingCallback.onDone();
                            pendingCallback = null;
                        }
                        loadFailView.setVisibility(View.GONE);
                        // total is overwritten on every page, so the load-more limit follows the
                        // server's latest count.
                        total = ((DiyResourceList) msg.obj).total;
                        if (((DiyResourceList) msg.obj).list != null) {
                            resources.addAll(((DiyResourceList) msg.obj).list);
                        }
                        // The empty view depends on the accumulated list, not on this page alone.
                        // A later empty page therefore does not hide items already shown.
                        if (resources != null && resources.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingProgress.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Toast.makeText(getActivity(), "服务器打小差了！", Toast.LENGTH_SHORT).show();
                        loadFailView.setVisibility(View.VISIBLE);
                        // The retry and settings listeners are attached again on every failure.
                        // Retry shows the full-screen loader and starts a fresh load from page 1.
                        loadFailView.findViewById(R.id.reflash).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        refresh();
                                    }
                                });
                        loadFailView.findViewById(R.id.set_net).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        SystemUtils.openSettings(getActivity());
                                    }
                                });
                        break;
                }
                // This runs for both success and failure, so `loading` is always released and the
                // next scroll or pull can start a request.
                loading = false;
                pullListView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                listLoadingView.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews needs rootView, so it can only run after the inflate.
        rootView = inflater.inflate(R.layout.user_layout_two, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Sizes a spacer view to the status bar height so the content begins below the system bar.
        ImageView image = (ImageView) (rootView.findViewById(R.id.image_padding_my_xiubizi));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(getActivity()));
        image.setLayoutParams(params);
        listLoadingView = rootView.findViewById(R.id.diylist_laoding);
        listLoadingView.setVisibility(View.VISIBLE);
        messageButton = (ImageView) (rootView.findViewById(R.id.message_list));
        redPointView = (TextView) (rootView.findViewById(R.id.red_point));
        emptyView = rootView.findViewById(R.id.empty);
        loadingView = rootView.findViewById(R.id.loading);
        loadFailView = rootView.findViewById(R.id.load_false);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_diy_loading);

        quickMakeView = rootView.findViewById(R.id.quick_make_theme);
        achievementButton = (Button) (rootView.findViewById(R.id.myAchievement));
        pullListView = (PullToZoomListView) rootView.findViewById(R.id.pull_refresh_list_diy_theme);
        listView = pullListView;
        backButton = (ImageView) rootView.findViewById(R.id.back);
        // A fully transparent selector, so tapping a row draws no highlight.
        listView.setSelector(new ColorDrawable(0));

        backButton.setOnClickListener(this);
        quickMakeView.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        achievementButton.setOnClickListener(this);
        // The unread-comment badge starts from the cached count and is shown only when that count
        // is positive. hideRedPoint clears it later.
        if (LocalResourceCache.userInfo != null) {
            if (LocalResourceCache.userInfo.new_comment_count > 0) {
                redPointView.setVisibility(View.VISIBLE);
                redPointView.setText(LocalResourceCache.userInfo.new_comment_count + "");
            }
        }


        // The user info block is inflated on its own and handed to the pull-to-zoom list with
        // setShadow, so the name, sex, signature and avatar sit on top of the zooming header
        // image.
        View shadowView = LayoutInflater.from(getActivity()).inflate(R.layout.user_info_layout, null);
        nameLayout = shadowView.findViewById(R.id.user_name_layout);
        nameView = (TextView) shadowView.findViewById(R.id.user_name);
        sexView = (ImageView) shadowView.findViewById(R.id.user_sex);
        signatureView = (TextView) shadowView.findViewById(R.id.phone_number);
        userIconView = (ImageView) shadowView.findViewById(R.id.user_icon);
        // The background image is the list's own header view, which is why onClick identifies it
        // by reference rather than by id.
        backgroundView = pullListView.getHeaderView();
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pullListView.setRefreshImageBackground(R.drawable.preview_anim);

        nameLayout.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        pullListView.setShadow(shadowView);

        setupList();
        loadUserImages();
        showUserInfo();
        // `loading` is raised before the first request, so the scroll listener cannot start a
        // second load of the same page while the list is still empty.
        loading = true;
        loadPage(null);

    }

    private void setupList() {
        // The adapter holds the same list instance that the Handler appends to, so
        // notifyDataSetChanged is enough to show new pages.
        adapter = new DiyThemeAdapter2(getActivity(), resources, this, 0);
        adapter.setListView(listView);
        adapter.setLoader(TaskExecutor.getInstance());
        listView.setAdapter(adapter);

        pullListView.setOnRefreshListener(new PullToZoomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Shows a "no more" toast at most once every 2000 ms, and only when the last row is
        // visible and every item the server reported is already loaded.
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private long toastInterval = 2000;
            private long lastToastTime;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                long now = System.currentTimeMillis();
                if (now - lastToastTime > toastInterval
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (resources.size() >= total) {
                        lastToastTime = now;
                        Toast.makeText(view.getContext(), R.string.no_more_res, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onScroll(
                    AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Starts a load when the last visible position comes within two of the list's end.
                // For example, with 8 items loaded, reaching position 6 triggers it. A value of -1
                // means nothing is laid out yet, so it is skipped.
                if (view.getLastVisiblePosition() >= resources.size() - 2 && view.getLastVisiblePosition() != -1) {
                    loadMoreIfNeeded();
                }

            }
        });
    }

    private void loadMoreIfNeeded() {
        // Loads only while items remain and no request is running. For example, with 16 of 20
        // loaded and page 2 fetched, the next call asks for page 3.
        if (resources.size() < total && !loading) {
            loadingProgress.setVisibility(View.VISIBLE);
            loading = true;
            loadPage(null);
        }
    }

    /**
     * Resets to page 1. Old items are not cleared here but only when the new first page succeeds,
     * so a failed refresh keeps the current list on screen.
     */
    private void refresh() {
        if (!loading) {
            loading = true;
            page = 0;
            loadPage(new Callback() {
                @Override
                public void onDone() {
                    resources.clear();
                }
            });
        }
    }

    private void loadPage(final Callback callback) {
        // The callback only forwards results to the Handler. pendingCallback is set just on
        // success, so on an error the refresh callback is discarded and the list is left alone.
        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (!destroyed && handler != null) {
                    Message message = new Message();
                    message.obj = data;
                    message.arg1 = 1;
                    if (callback != null) {
                        pendingCallback = callback;
                    }
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!destroyed && handler != null) {
                    Message message = new Message();
                    message.arg1 = 2;
                    handler.sendMessage(message);
                }
            }
        };
        // Increments before the call, so the page number sent matches the page now being loaded.
        // Each request asks for 8 items of the user's list.
        page++;
        UserInfoApi.fetchPagedList(LocalResourceCache.userInfo.id, 8, page, DiyResourceList.class, resultCallback);

    }

    /**
     * For each image, a file already saved under the user directory as `<id>_icon.jpg` or
     * `<id>_background.jpg` is used first. Only if that file is missing and a non-empty URL exists
     * is a download started.
     */
    private void loadUserImages() {
        if (LocalResourceCache.userInfo != null) {
            if (new File(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg").exists()) {
                userIconView.setImageBitmap(BitmapFactory.decodeFile(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg"));
            } else {
                if (LocalResourceCache.userInfo.icon_url != null && !LocalResourceCache.userInfo.icon_url.equals("")) {
                    BitmapLoader.BitmapCallback userIconCallBack = new BitmapLoader.BitmapCallback() {
                        @Override
                        public Bitmap process(Bitmap bitmap, int id) {
                            userIconView.setImageBitmap(bitmap);
                            return null;
                        }
                    };
                    loadImage(getActivity(), LocalResourceCache.userInfo.icon_url, LocalResourceCache.userInfo.id, "_icon.jpg", userIconCallBack);

                }

            }
            if (new File(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_background.jpg").exists()) {
                backgroundView.setImageBitmap(BitmapFactory.decodeFile(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_background.jpg"));
            } else {
                // The background gets a bundled default right away, so the header is not blank
                // while the download runs. The avatar gets no such placeholder.
                backgroundView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_diy_background));
                if (LocalResourceCache.userInfo.background_url != null && !LocalResourceCache.userInfo.background_url.equals("")) {
                    BitmapLoader.BitmapCallback backgroundCallBack = new BitmapLoader.BitmapCallback() {
                        @Override
                        public Bitmap process(Bitmap bitmap, int id) {
                            backgroundView.setImageBitmap(bitmap);
                            return null;
                        }
                    };
                    loadImage(getActivity(), LocalResourceCache.userInfo.background_url, LocalResourceCache.userInfo.id, "_background.jpg", backgroundCallBack);
                }
            }

        }
    }

    /**
     * Redraws the header from the cached user info. A null or empty name falls back to a string
     * resource, and a sex other than 0 or 1 leaves the icon unchanged.
     */
    private void showUserInfo() {
        if (LocalResourceCache.userInfo != null) {
            if (LocalResourceCache.userInfo.signature != null) {
                signatureView.setText(LocalResourceCache.userInfo.signature);
            }
            if (LocalResourceCache.userInfo.name != null && !LocalResourceCache.userInfo.name.equals("")) {
                nameView.setText(LocalResourceCache.userInfo.name);
            } else {
                nameView.setText(R.string.user_name);
            }

            //用户性别
            if (LocalResourceCache.userInfo.user_sex == 0) {
                sexView.setBackgroundResource(R.drawable.user_man);
            } else if (LocalResourceCache.userInfo.user_sex == 1) {
                sexView.setBackgroundResource(R.drawable.user_female);
            }
            // Also tells the hosting activity, through its static instance, to update the name it
            // shows.
            ShowWallpaperFragmentActivty.getInstance().refreshUserName();
        }
    }

    private void loadImage(Context context, String url, int id, String name, BitmapLoader.BitmapCallback callback) {
        // The download runs on the shared TaskExecutor, and the callback receives the decoded
        // bitmap.
        BitmapLoader loader = new BitmapLoader(context, url, callback, id, name, 5, true);
        TaskExecutor.getInstance().execute(loader);
    }

    private void showImageSourceDialog() {
        // The first item opens the gallery and the second opens the camera. Both send their result
        // back to onActivityResult with request code 100 or 101.
        final CharSequence[] items = {"相册", "相机"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择图片来源");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    Intent intent;
                    // On SDK 19 and newer the picker uses ACTION_PICK on the external images
                    // store. Older versions use ACTION_GET_CONTENT, limited to openable image
                    // types.
                    if (StorageConfig.sdkVersion >= 19) {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                    }
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), 100);

                } else if (item == 1) {
                    String path = "";
                    // The camera photo goes to a fixed file per target. cropFromResult looks for
                    // the same name, so the two must match.
                    if (cropTarget == 0) {
                        path = StorageConfig.storageRoot + "/camera_Photo.jpg";
                    } else if (cropTarget == 1) {
                        path = StorageConfig.storageRoot + "/camera_background.jpg";
                    }
                    File file = new File(path);
                    // An older photo is deleted first, so the existence check in cropFromResult
                    // cannot pick up a stale capture when the camera returns no data.
                    if (file.exists()) {
                        file.delete();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 101);

                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void showNameDialog() {

        // Once the dialog reports a change, the header is redrawn from LocalResourceCache.userInfo
        // and the same fields are sent to the server through saveUserInfo.
        ModifyUserNameDialog.OnUserInfoChangedListener listener = new ModifyUserNameDialog.OnUserInfoChangedListener() {
            @Override
            public void onUserInfoChanged() {
                showUserInfo();
                saveUserInfo();
            }
        };
        ModifyUserNameDialog nameDialog = new ModifyUserNameDialog(getActivity(), R.style.dialog);
        nameDialog.setOnUserInfoChangedListener(listener);
        nameDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 is gallery, 101 is camera, 102 is crop output, and 103 is returning
        // from the message list. Gallery and camera results both go to the crop step.
        switch (requestCode) {
            case 100:
            case 101:
                if (cropTarget == 0) {
                    // The avatar is cropped to a 150 by 150 square. The background crop uses the
                    // header view's current width and height as both the aspect ratio and the
                    // output size.
                    cropFromResult(data, "camera_Photo.jpg", 150, 150);
                } else if (cropTarget == 1) {
                    cropFromResult(data, "camera_background.jpg",
                            backgroundView.getWidth(), backgroundView.getHeight());
                }
                break;
            case 102:
                handleCropResult(data);
                break;
            case 103:
                hideRedPoint();
                break;
        }
    }

    private void handleCropResult(Intent data) {
        // The crop was started with return-data false, so the image is read from cropUri and not
        // from the result intent.
        Bitmap cropBitmap = decodeUri(cropUri);
        if (cropBitmap != null && cropTarget == 0) {
            userIconView.setImageBitmap(cropBitmap);
            // The crop is saved under the name loadUserImages checks first, so the new avatar is
            // also shown on later visits before any download.
            SystemUtils.saveBitmapToFile(cropBitmap, StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg");
            //对bitmap进行保存，并上传
            uploadImage(new File(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_icon.jpg"), cropTarget);
            // Only an avatar change tells the hosting activity to update its user menu.
            ShowWallpaperFragmentActivty.getInstance().refreshUserMenu();
        } else if (cropBitmap != null && cropTarget == 1) {
            backgroundView.setImageBitmap(cropBitmap);
            SystemUtils.saveBitmapToFile(cropBitmap, StorageConfig.userDir + LocalResourceCache.userInfo.id + "_background.jpg");
            uploadImage(new File(StorageConfig.userDir + LocalResourceCache.userInfo.id + "_background.jpg"), cropTarget);
        } else {
            Toast.makeText(getActivity(), "图片获取失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns null when the crop file cannot be opened, and handleCropResult then shows the
     * failure toast.
     */
    private Bitmap decodeUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void uploadImage(File file, int flag) {
        boolean exists = file.exists();
        try {
            if (exists) {
                // The saved file is sent as base64. With flag 0 it goes in the avatar slot of
                // reviseUserInfo, and with flag 1 in the background slot; the other slot is null.
                String image_base64 = SystemUtils.readFileBase64(file);
                UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        System.out.println();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        System.out.println();
                    }
                };
                if (flag == 0) {
                    UserInfoApi.reviseUserInfo(LocalResourceCache.userInfo.id, LocalResourceCache.userInfo.name, LocalResourceCache.userInfo.signature,
                            0, image_base64, null, resultCallback);
                } else if (flag == 1) {
                    UserInfoApi.reviseUserInfo(LocalResourceCache.userInfo.id, LocalResourceCache.userInfo.name, LocalResourceCache.userInfo.signature,
                            0, null, image_base64, resultCallback);
                }


            }
        } catch (Exception e) {
        }
    }

    private void saveUserInfo() {
        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                System.out.println();
            }

            @Override
            public void onError(VolleyError volleyError) {
                System.out.println();
            }
        };
        // Sends the cached name, signature and sex, with null for both image slots.
        UserInfoApi.reviseUserInfo(LocalResourceCache.userInfo.id, LocalResourceCache.userInfo.name, LocalResourceCache.userInfo.signature,
                LocalResourceCache.userInfo.user_sex, null, null, resultCallback);
    }

    /**
     * A gallery result carries the image URI in getData. A camera result with EXTRA_OUTPUT may
     * return a null intent or no URI, and then the photo file written by the camera is cropped
     * instead.
     */
    private void cropFromResult(Intent data, String fileName, int width, int height) {
        if (data != null) {
            Uri imageUri = data.getData();
            if (imageUri == null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Uri fileUri = Uri.fromFile(new File(StorageConfig.storageRoot + "/" + fileName));
                    startCrop(fileUri, width, height);
                }
            } else {
                startCrop(imageUri, width, height);
            }
        } else {
            File file = new File(StorageConfig.storageRoot + "/" + fileName);
            if (file.exists()) {
                startCrop(Uri.fromFile(file), width, height);
            }

        }
    }

    /**
     * Makes sure the user directory exists and removes the previous crop file. It then stores
     * cropUri so the 102 result can find the output.
     */
    public void startCrop(Uri uri, int width, int height) {
        File path = new File(StorageConfig.userDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(cropFilePath);
        if (file.exists()) {
            file.delete();
        }
        cropUri = Uri.fromFile(new File(cropFilePath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect extras match the output size, so the crop box keeps the target's proportions.
        // For example, 150 and 150 gives a square.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    private void startQuickMake() {
        // Marks that the list should reload when this fragment resumes after the theme maker, so a
        // newly made theme shows up.
        needsRefresh = true;
        SystemUtils.openDiyMake(getActivity());
    }

    private boolean needsRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refresh, so the reload happens only once per return.
        if (needsRefresh) {
            needsRefresh = false;
            refresh();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Row views from the adapter carry their DiyThemeResource as the tag. For header views the
        // tag may be null, and only the row branches below use it.
        final DiyThemeResource resource = (DiyThemeResource) v.getTag();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.message_list) {
            Intent intent = new Intent(getActivity(), UserMessageListActivity.class);
            startActivityForResult(intent, 103);
        } else if (id == R.id.user_icon) {
            cropTarget = 0;
            showImageSourceDialog();
        } else if (v == backgroundView) {
            cropTarget = 1;
            showImageSourceDialog();
        } else if (id == R.id.user_name_layout) {
            showNameDialog();
        } else if (id == R.id.quick_make_theme) {
            startQuickMake();
        } else if (id == R.id.share) {
            SystemUtils.shareWithFile(getActivity(), "选择", "分享", "这是我个人主题，下载地址：" + resource.packageUrl, "");
        } else if (id == R.id.delete) {
            AlertDialog.Builder builder;
            try {
                // Uses the Holo Light dialog theme where the two-argument constructor exists, and
                // falls back to the default builder on platforms where it throws
                // NoSuchMethodError.
                builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            } catch (NoSuchMethodError e) {
                builder = new AlertDialog.Builder(getActivity());
            }
            builder.setTitle("提示：");
            builder.setMessage("确定删除主题?");
            builder.setNeutralButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteResource(resource);
                }
            });
            builder.show();
        } else if (id == R.id.sold_out) {
            toggleStatus(resource, (Button) v);
        } else if (id == R.id.diy_theme_icon) {
            // Any open detail screen is closed first, so only one ResourceDetail instance exists.
            // The new one is told this resource comes from the user's own list.
            if (ResourceDetail.getInstance() != null) {
                ResourceDetail.getInstance().finish();
            }
            Intent detailIntent = new Intent(getActivity(), ResourceDetail.class);
            detailIntent.putExtra("ResourceId", resource.id);
            detailIntent.putExtra("diy_recourse", 1);
            getActivity().startActivity(detailIntent);
        } else if (id == R.id.message_list) {
            Intent intent = new Intent(getActivity(), UserMessageListActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.myAchievement) {
            Intent intent = new Intent(getActivity(), SunAchievementActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Runs when the message list returns with code 103. It hides the badge and has the hosting
     * activity reset its new-comment count.
     */
    private void hideRedPoint() {
        if (redPointView.getVisibility() == View.VISIBLE) {
            redPointView.setVisibility(View.GONE);
        }
        ShowWallpaperFragmentActivty.getInstance().clearNewCommentCount();
    }

    private void toggleStatus(DiyThemeResource resource, Button button) {
        // Flips the status between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
        resource.status = (resource.status + 1) % 2;
        // The state label is looked up two parents above the button, so this depends on the row
        // layout nesting the button at that depth.
        TextView currentStateView = (TextView) ((View) button.getParent().getParent()).findViewById(R.id.current_state);
        // The row is updated before the request is sent, and the empty callbacks leave it that way
        // whatever the server answers.
        adapter.bindStatus(resource, currentStateView, button);
        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };
        UserInfoApi.fetchPagedListByStatus(resource.usid, resource.id, resource.status, UserInfoResourceList.class, resultCallback);
    }

    private void deleteResource(DiyThemeResource resource) {
        // The item is removed from the shared list and the adapter is notified before the server
        // request, so the row disappears immediately.
        resources.remove(resource);
        adapter.notifyDataSetChanged();
        UserInfoApi.ResultCallback resultCallback = new UserInfoApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                System.out.println();
            }

            @Override
            public void onError(VolleyError volleyError) {
                System.out.println();
            }
        };
        UserInfoApi.fetchListByUserStatus(LocalResourceCache.userInfo.id, resource.id, UserInfoResourceList.class, resultCallback);
    }

    @Override
    public void onDestroy() {
        // Set first so any Handler message or network callback arriving during teardown is
        // ignored.
        destroyed = true;
        SystemUtils.recycleImageViewBitmap(userIconView);
        SystemUtils.recycleImageViewBitmap(backgroundView);
        resources.clear();
        // The list is nulled after clearing. Handler and load paths stay away from it because
        // `destroyed` is already true.
        resources = null;
        // Pending adapter tasks are cancelled before the adapter is dropped, so they do not
        // deliver into a destroyed fragment.
        adapter.cancelAllTasks();
        adapter = null;
        super.onDestroy();
    }

}
