/*
 * Provides an abstract support-library Fragment base that wraps a subclass's content view in a
 * RelativeLayout and stacks optional loading, empty and no-network overlays above it. The host
 * activity must implement both FragmentInteractionListener and ToolbarView; onAttach stores it
 * under both types and onDetach clears them. onCreateView builds the root and asks the subclass
 * for content, and onViewCreated then hands that content back for setup. setStatus creates each
 * overlay the first time it is needed and switches visibilities. The request helpers check
 * connectivity before calling ApiClient and show a toast when offline.
 */
package com.nordenex.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.NetworkHelper;
import com.nordenex.base.R;
import com.nordenex.base.util.LoadingViews;
import com.nordenex.base.network.ApiClient;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.base.toolbar.FragmentInteractionListener;
import com.nordenex.base.toolbar.ToolbarView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment2 extends Fragment {
    private static final String TAG = BaseFragment2.class.getSimpleName();

    /**
     * Holds the host activity from onAttach until onDetach, so it is null whenever the fragment is
     * detached.
     */
    protected FragmentInteractionListener mInteractionListener;         // 活动接口
    protected ToolbarView mToolbarAction;                               // 标题action

    private RelativeLayout mViewMain;                                   // 主视图
    /**
     * Null when onCreateContentView returns null; every later use checks for that.
     */
    private View mViewContent;                                          // 内容
    /**
     * These overlays are built lazily by setStatus and reset to null in onCreateView, so a
     * recreated view hierarchy gets fresh overlays instead of views attached to the old root.
     */
    private View mViewLoading;                                          // 加载视图
    private View mViewEmpty;                                            // 无数据视图
    private View mViewInvalidNetwork;                                   // 无网络视图
    /**
     * One LayoutParams instance is shared by every child added to the root, so each of them fills
     * the whole RelativeLayout.
     */
    private RelativeLayout.LayoutParams mParamsAddView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  // 主视图参数

    /**
     * 创建内容视图,即展示内容的Layout
     * @param inflater      LayoutInflater
     * @param container     ViewGroup
     * @param savedInstanceState    Bundle
     * @return              返回该Fragment的布局，若为null,表示之用该基类通用的处理
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 该页面的基本内容视图创建完成，在此对布局视图进行初始化工作
     * @param view      onCreateContentView()创建的视图
     */
    protected abstract void onContentViewCreated(View view, Bundle savedInstanceState);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is cast once per interface, so a host missing either one fails at attach
        // time with a ClassCastException that names the activity.
        try {
            mInteractionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        try {
            mToolbarAction = (ToolbarView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnToolbarAction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //主视图
        mViewMain = (RelativeLayout) inflater.inflate(R.layout.fragment_base_app, null);

        //00 填充内容视图
        mViewContent = onCreateContentView(inflater, container, savedInstanceState);
        if (Helper.isNotNull(mViewContent)) {
            // Index -1 appends the content as the last child, and overlays added later by
            // setStatus come after it, so they draw on top.
            mViewMain.addView(mViewContent, -1, mParamsAddView);
        }

        //01 填充其他视图
        mViewLoading = null;
        mViewEmpty = null;
        mViewInvalidNetwork = null;
        return mViewMain;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //视图创建完成，回调
        if (Helper.isNotNull(mViewContent)) {
            onContentViewCreated(mViewContent, savedInstanceState);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starts the activity through the host activity, so the result arrives in that activity's
        // onActivityResult with the request code unchanged. When the fragment is detached, only an
        // error is logged.
        Activity a = getActivity();
        if (Helper.isNotNull(a)) {
            a.startActivityForResult(intent, requestCode);
        } else {
            Log.e(TAG, "Fragment not attached to Activity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInteractionListener = null;
        mToolbarAction = null;
    }

    /**
     * 返回键事件
     * @return      false:无处理，则将由其父Activity处理
     */
    public boolean onBackPressed(){
        // Defaults to not consuming back presses, so the host activity keeps its normal back
        // behaviour unless a subclass overrides this.
        return false;
    }


    /**
     * 保持不变部分--------------------------------------------------------------------
     */

    protected <T extends View> T findView(View view, int id) {
        // The cast is unchecked, so a wrong target type only fails with ClassCastException where
        // the result is assigned.
        return (T) view.findViewById(id);
    }

    /**
     * 设置此fragment的展示状态
     * @param status    10001:加载中 10004:无网络 10005:无数据 10006:显示内容
     */
    protected void setStatus(int status) {
        // Does nothing while detached, because building overlays needs getActivity() as the
        // inflater's context. Example: 10005 hides loading, makes content INVISIBLE, shows the
        // empty view and hides the network view. Any unlisted code, such as 0, hides every overlay
        // and the content.
        if (!Helper.isNull(getActivity())) {
            if (10001 == status) {
                // The loading view is built and added only on the first 10001 call, then reused.
                if (Helper.isNull(mViewLoading)) {
                    mViewLoading = onCreateLoadingView(LayoutInflater.from(getActivity()), null, null);
                    mViewMain.addView(mViewLoading, -1, mParamsAddView);
                }
                if (Helper.isNotNull(mViewLoading)) {
                    mViewLoading.setVisibility(View.VISIBLE);
                }
            }else{
                if (Helper.isNotNull(mViewLoading)) {
                    mViewLoading.setVisibility(View.GONE);
                }
            }
            if (10006 == status) {
                if (Helper.isNotNull(mViewContent)) {
                    mViewContent.setVisibility(View.VISIBLE);
                }
            }else{
                // During loading (10001) the content is left as it was, so the loading overlay
                // simply covers it.
                if (Helper.isNotNull(mViewContent) && 10001 != status) {
                    // INVISIBLE rather than GONE keeps the content's layout space while another
                    // overlay shows.
                    mViewContent.setVisibility(View.INVISIBLE);
                }
            }
            if (10005 == status) {
                // If onCreateEmptyView returns null, nothing is added, and the next 10005 call
                // tries to create the view again.
                if (Helper.isNull(mViewEmpty)) {
                    mViewEmpty = onCreateEmptyView(LayoutInflater.from(getActivity()), null, null);
                    if (Helper.isNotNull(mViewEmpty)) {
                        mViewMain.addView(mViewEmpty, -1, mParamsAddView);
                    }
                }
                if (Helper.isNotNull(mViewEmpty)) {
                    mViewEmpty.setVisibility(View.VISIBLE);
                }
            }else{
                if (Helper.isNotNull(mViewEmpty)) {
                    mViewEmpty.setVisibility(View.GONE);
                }
            }
            if (10004 == status) {
                if (Helper.isNull(mViewInvalidNetwork)) {
                    mViewInvalidNetwork = onCreateInvalidNetworkView(LayoutInflater.from(getActivity()), null, null);
                    if (Helper.isNotNull(mViewInvalidNetwork)) {
                        mViewMain.addView(mViewInvalidNetwork, -1, mParamsAddView);
                    }
                }
                if (Helper.isNotNull(mViewInvalidNetwork)) {
                    mViewInvalidNetwork.setVisibility(View.VISIBLE);
                }
            }else{
                if (Helper.isNotNull(mViewInvalidNetwork)) {
                    mViewInvalidNetwork.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 为加载视图添加监听事件
     */
    protected void setLoadingViewOnClickListener(View.OnClickListener listener){
        // Takes effect only once setStatus(10001) has created the loading view; earlier calls are
        // silently ignored.
        if(Helper.isNotNull(mViewLoading)){
            mViewLoading.setOnClickListener(listener);
        }
    }

    /**
     * 加载网络数据
     */
    protected void getForResult(String url, String jsonString, ResponseCallback callback) {
        // When offline, the request is not sent and the callback is never invoked, so callers must
        // not wait on it to reset state.
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            ApiClient.get(url, jsonString, callback);
        } else {
            ActivityHelper.showToast("网络不给力，请检查网络！");
        }
    }

    protected void getForResult(String url, JSONObject params, ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            ApiClient.get(url, params, callback);
        } else {
            ActivityHelper.showToast("网络不给力，请检查网络！");
        }
    }

    protected void postForResult(String url, String jsonString, ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            ApiClient.post(url, jsonString, callback);
        } else {
            // This overload shows the string resource instead of the literal text used by the GET
            // variants.
            ActivityHelper.showToast(R.string.no_network_please_check);
        }
    }

    protected void postForResult(String url, JSONObject params, ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            ApiClient.post(url, params, callback);
        } else {
            ActivityHelper.showToast(R.string.no_network_please_check);
        }
    }

    protected void postForResult(final boolean showLoading, String url, String jsonString, ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            // A null callback only logs an error and sends nothing, so no loading state is left
            // stuck on screen.
            if (Helper.isNull(callback)) {
                Log.e(TAG, "callback is NULL");
            } else {
                // With showLoading, the loading view appears before the request. The finish
                // listener installed below switches back to content (10006) when the callback
                // reports completion.
                if(showLoading) {
                    setStatus(10001);
                }
                callback.setFinishListener(new ResponseCallback.OnFinishListener() {
                    @Override
                    public boolean onFinish() {
                        if(showLoading) {
                            setStatus(10006);
                        }
                        return false;
                    }
                });
                ApiClient.post(url, jsonString, callback);
            }

        } else {
            ActivityHelper.showToast(R.string.no_network_please_check);
        }
    }

    /**
     * Sends the file map together with the JSON body through ApiClient.upload, and has the same
     * offline and null-callback guards as the loading POST.
     */
    protected void uploadForResult(String url, String jsonString, Map<String, File> file, ResponseCallback callback) {
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            if (Helper.isNull(callback)) {
                Log.e(TAG, "callback is NULL");
            } else {
                ApiClient.upload(url, jsonString, file, callback);
            }
        } else {
            ActivityHelper.showToast(R.string.no_network_please_check);
        }
    }

    /**
     * 创建页面加载中的视图
     */
    protected View onCreateLoadingView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Overridable hook. setStatus passes null for the container and the Bundle, so overrides
        // must not rely on either.
        return LoadingViews.createLoadingView(inflater);
    }

    /**
     * 创建页面无数据的视图
     */
    protected View onCreateEmptyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return LoadingViews.createEmptyView(inflater);
    }

    /**
     * 创建页面无网络的视图
     */
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return LoadingViews.createInvalidNetworkView(inflater);
    }

    protected ToolbarView getToolbarAction() {
        return mToolbarAction;
    }

    protected FragmentInteractionListener getFragmentInteractionAction() {
        return mInteractionListener;
    }

    /**
     * Null until onCreateView has run.
     */
    public RelativeLayout getmViewMain() {
        return mViewMain;
    }
}
