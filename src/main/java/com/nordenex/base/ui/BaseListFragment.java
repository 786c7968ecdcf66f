/*
 * Base fragment that shows a pull-to-refresh list and leaves the refresh listener, layout manager
 * and adapter to subclasses. onCreateContentView inflates the shared list layout.
 * onContentViewCreated then runs initUI, which picks the refresh layout and recycler view, either
 * from subclass hooks or from the inflated layout. It then attaches whatever the three abstract
 * factories return, skipping any null result. The getters return the resolved objects only after
 * initUI has run; before that they return null.
 */
package com.nordenex.base.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.android.utils.Helper;
import com.nordenex.base.R;
import com.nordenex.base.ui.presenter.Presenter;
import com.nordenex.base.ui.presenter.PresenterFragment;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.hepaiandroid.libpulltorefresh.pullableview.PullableRecycleView;

public abstract class BaseListFragment<P extends Presenter> extends PresenterFragment<P> {
    private PullToRefreshLayout mPtrLayout;                 // 刷新Layout
    private PullableRecycleView mPtrRecyclerView;           // 列表视图
    private RecyclerAdapter mAdapter;                       // 列表Adapter

    /**
     * 创建PullToRefresh的刷新监听
     */
    protected abstract PullToRefreshLayout.OnRefreshListener createOnRefreshListener();

    /**
     * 创建PullableRecycleView的布局管理器
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * 创建列表适配器
     */
    protected abstract RecyclerAdapter createAdapter();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, so the container only supplies layout
        // parameters.
        return inflater.inflate(R.layout.fragment_base_app_pull_to_refresh_list, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
    }

    protected PullableRecycleView getRecyclerView(){
        return mPtrRecyclerView;
    }

    protected PullToRefreshLayout getPullToRefreshLayout(){
        return mPtrLayout;
    }

    protected RecyclerAdapter getRecyclerViewAdapter(){
        return mAdapter;
    }

    /**
     * Returns the same field as getRecyclerViewAdapter.
     */
    protected RecyclerAdapter getAdapter(){
        return mAdapter;
    }

    /**
     * 子类可返回自定义的PullToRefreshLayout,返回null则使用布局中的ptr_layout
     */
    protected PullToRefreshLayout setPullToRefreshLayout(PullToRefreshLayout layout){
        return layout;
    }

    /**
     * 子类可返回自定义的PullableRecycleView,返回null则使用布局中的ptr_rcv
     */
    protected PullableRecycleView setRecyclerView(PullableRecycleView recyclerView){
        return recyclerView;
    }

    private void initUI(View view){
        // The hook is passed null, so the base version returns null and the layout's ptr_layout is
        // used; a subclass override can return its own instance instead.
        PullToRefreshLayout layout = setPullToRefreshLayout(null);
        if(Helper.isNotNull(layout)){
            mPtrLayout = layout;
        }else{
            mPtrLayout =  findView(view, R.id.ptr_layout);
        }
        PullableRecycleView recyclerView = setRecyclerView(null);
        if(Helper.isNotNull(recyclerView)){
            mPtrRecyclerView = recyclerView;
        }else{
            mPtrRecyclerView = findView(view, R.id.ptr_rcv);
        }
        // Both views are resolved first because the steps below call methods on them.
        RecyclerView.LayoutManager manager = createLayoutManager();
        if(Helper.isNotNull(manager)) {
            mPtrRecyclerView.setLayoutManager(manager);
        }
        PullToRefreshLayout.OnRefreshListener listener = createOnRefreshListener();
        if(Helper.isNotNull(listener)) {
            mPtrLayout.setOnRefreshListener(listener);
        }
        // The field is stored even when null, so the adapter getters then return null and no
        // adapter is set.
        mAdapter = createAdapter();
        if(Helper.isNotNull(mAdapter)) {
            mPtrRecyclerView.setAdapter(mAdapter);
        }
    }
}
